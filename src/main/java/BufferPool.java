/**
 * Static pools of byte arrays, with 1000 small, 250 medium and 50 large slots and each count
 * starting at zero; constructing it throws Error.
 */
public class BufferPool {
	static int smallCount;
	static int largeCount = 0;
	static byte[][] mediumBuffers;
	static byte[][] largeBuffers;
	static int mediumCount;
	static byte[][] smallBuffers;

	static {
		smallCount = 0;
		mediumCount = 0;
		smallBuffers = new byte[1000][];
		mediumBuffers = new byte[250][];
		largeBuffers = new byte[50][];
	}

	BufferPool() throws Throwable {
		throw new Error();
	}
}
