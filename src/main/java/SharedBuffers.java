/**
 * Static scratch storage made of two 128 by 128 int grids and two 4096-int arrays; construction
 * throws Error.
 */
public class SharedBuffers {
	static int[][] gridA = new int[128][128];
	static int scratchIndex;
	static int[] scratchBuffer;
	static int[][] gridB = new int[128][128];
	static CacheEntry fontCache;
	static Node toolkit;
	static int[] pixelBuffer = new int[4096];

	static {
		scratchBuffer = new int[4096];
	}

	SharedBuffers() throws Throwable {
		throw new Error();
	}
}
