/**
 * Bare data holder: two byte arrays plus offset, length, index and size counters.
 */
public class ByteBuffer2 {

	byte[] data;
	int offset;
	byte[] scratch;
	int scratchOffset;
	int lengthA;
	int lengthB;
	int indexA;
	int indexB;
	int sizeA;


	ByteBuffer2() {
	}
}
