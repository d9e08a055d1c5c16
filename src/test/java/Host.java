import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the packaged suite in MicroEmulator's Headless host, as a phone user
 * would, and reads the running suite's state (its classes live in the host's MIDlet class loader,
 * so their fields are read by name).
 */
final class Host {
	/**
	 * Built artifacts: the package must be built before these tests run.
	 */
	static final File JAD = new File("target/dan-1.0.0.jad");

	static final File JAR = new File("target/dan-1.0.0.jar");

	interface Check {
		boolean holds() throws Exception;
	}

	/** Forgets every record store of earlier starts. */
	static void clearRecordStores() {
		// The file record stores live under this directory; the whole tree is deleted.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Starts the suite from a descriptor or JAR file, with file record stores; gives the MIDlet. */
	static MIDlet start(File suite) {
		// File record stores persist between starts in one test, which the restart tests rely on.
		Headless.main(new String[] { "--rms", "file", suite.getAbsolutePath() });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet.getClass().getName(), midlet.getClass().getName().equals("DanMidlet"));
		return midlet;
	}

	/** Starts the game behind the check, from the JAR alone (no TYPE), on fresh record stores. */
	static MIDlet startGame() throws Exception {
		clearRecordStores();
		MIDlet midlet = start(JAR);
		await(() -> current(midlet) == get(midlet, "canvas"));
		return midlet;
	}

	/** Runs the game's countdown to its last step and waits for the round to end; gives it. */
	static Object endRound(Object canvas) throws Exception {
		Object countdown = get(canvas, "countdown");
		set(countdown, "timer", (Integer) get(countdown, "delay") - 20);
		await(() -> (Boolean) get(countdown, "done"));
		return countdown;
	}

	/** Writes a descriptor for the built JAR holding the given application properties. */
	static File descriptor(String... properties) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(JAD.toPath())) {
			// Keeps only the suite's own attributes; the shipped application properties are
			// dropped, so only those given apply.
			if (line.startsWith("MIDlet-") || line.startsWith("MicroEdition-")) {
				lines.add(line);
			}
		}
		for (String property : properties) {
			lines.add(property);
		}
		// Every call overwrites this same file.
		File jad = new File("target/test.jad");
		Files.write(jad.toPath(), lines);
		return jad;
	}

	static DisplayAccess display(MIDlet midlet) {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current(MIDlet midlet) {
		return display(midlet).getCurrent();
	}

	static boolean running(MIDlet midlet) {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** The key of a game action on the game screen. */
	static int key(MIDlet midlet, int gameAction) throws Exception {
		return ((Canvas) get(midlet, "canvas")).getKeyCode(gameAction);
	}

	static void pressKey(MIDlet midlet, int keyCode) {
		display(midlet).keyPressed(keyCode);
	}

	static void releaseKey(MIDlet midlet, int keyCode) {
		display(midlet).keyReleased(keyCode);
	}

	static void await(Check check) throws Exception {
		// Polls every 20 ms and fails by assertion after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!check.holds()) {
			assertTrue("condition not reached in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static boolean hasCommand(Displayable d, Object command) throws Exception {
		// getCommands is not public, so it is called by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return ((Vector<?>) commands.invoke(d)).contains(command);
	}

	/** The first record of a record store of the suite's, or null. */
	static byte[] record(String store) throws Exception {
		// Opening with create set makes an empty store if none exists, which then gives null;
		// record ID 1 is the first one added.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** The colour the game screen's paint draws at x, y. */
	static int pixel(MIDlet midlet, int x, int y) throws Exception {
		Canvas canvas = (Canvas) get(midlet, "canvas");
		// Paints into a fresh offscreen image, so the result does not depend on what the screen
		// last showed.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha so results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}
}
