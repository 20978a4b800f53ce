/**
 * Static-only store of packet tables: seven 2048-slot int and Buffer arrays, two 2048-byte arrays
 * and a scratch Buffer over 5000 bytes, set up once in the static block; checksums and tables are
 * left null there, and the constructor throws Error.
 */
public class PacketBuffers {

	static Buffer scratch;
	static int[] limits;
	static byte[] outBuffer;
	static int generation;
	static int[] checksums;
	static byte[] inBuffer;
	static int[] keys;
	static int[] offsets;
	static int readCount;
	static int[] dataIds;
	static Buffer[] buffers;
	static int sendCount;
	static int[] lengths;
	static int[] pending;
	static int bufferIndex;
	static int[][] tables;
	static int pendingSize;


	PacketBuffers() throws Throwable {
		throw new Error();
	}

	static {
		buffers = new Buffer[2048];
		readCount = 0;
		lengths = new int[2048];
		sendCount = 0;
		dataIds = new int[2048];
		limits = new int[2048];
		keys = new int[2048];
		pending = new int[2048];
		bufferIndex = 0;
		offsets = new int[2048];
		generation = 0;
		scratch = new Buffer(new byte[5000]);
		outBuffer = new byte[2048];
		inBuffer = new byte[2048];
	}
}
