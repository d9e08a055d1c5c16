/**
 * Debug output of the archive and animation code: each line goes to standard output.
 */
public final class Log {
	/**
	 * print and log write the same way, with no prefix.
	 */
	public static void print(String text) {
		System.out.println(text);
	}

	public static void log(String text) {
		System.out.println(text);
	}
}
