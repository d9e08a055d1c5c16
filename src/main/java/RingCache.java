/**
 * Fixed-size key-value cache that overwrites the oldest slot once full: put writes at writeIndex,
 * wrapping to 0 after capacity - 1, and clear empties all filled slots.
 */
public final class RingCache {
	private Object[] values;
	private String[] keys;
	private int capacity;
	private int count;
	private int writeIndex = -1;

	public RingCache(int capacity) {
		this.capacity = capacity;
		this.values = new Object[this.capacity];
		this.keys = new String[this.capacity];
		this.count = 0;
		this.writeIndex = -1;
	}

	/**
	 * 写入数据
	 */
	public final void put(Object value, String key) {
		writeIndex++;

		if (writeIndex >= capacity) {
			writeIndex = 0;
		}

		values[writeIndex] = value;
		keys[writeIndex] = key;

		if (count < capacity) {
			count++;
		}
	}

	public final void clear() {
		for (int i = 0; i < count; i++) {
			values[i] = null;
			keys[i] = null;
		}

		count = 0;
		writeIndex = -1;
		
		System.gc();
	}

	/**
	 * 按键值获取数据
	 */
	public final Object get(String key) {
		// Scans from slot 0, so a repeated key returns its lowest-slot entry, not necessarily the
		// newest.
		for (int i = 0; i < count; i++) {
			if (keys[i].equals(key)) {
				return values[i];
			}
		}

		return null;
	}

}
