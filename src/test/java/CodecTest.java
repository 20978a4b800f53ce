/*
 * Round-trips bytes through HuffmanCoder and a gzip member through GzipInflater. The coder is
 * built from 256 code lengths and works on slices of both arrays, and decode must report the same
 * count that encode returned. The inflater starts at the Buffer's position, so filler bytes come
 * before the gzip data.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

class CodecTest {

	@Test
	void huffmanDecodesWhatItEncodes() {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 9);
		// Short codes for the commonest letters make the packed slice smaller than the input
		// slice, which the assertion on used checks; every other byte, 0xff included, gets 9 bits.
		lengths[' '] = 2;
		lengths['e'] = 3;
		lengths['t'] = 4;
		HuffmanCoder coder = new HuffmanCoder(lengths);
		byte[] text = "xx the tree test \u00ff".getBytes(Utilities.TEXT_CHARSET);
		byte[] packed = new byte[40];
		// Encodes from text offset 2 into packed from offset 1, and decode below reads from that
		// same offset.
		int used = coder.encode(text, 2, text.length - 2, packed, 1, 0);
		assertTrue(used < text.length - 2);

		byte[] unpacked = new byte[text.length - 2];
		int read = coder.decode(packed, 1, unpacked, 0, unpacked.length, 0);
		assertEquals(used, read);
		assertArrayEquals(java.util.Arrays.copyOfRange(text, 2, text.length), unpacked);
	}

	@Test
	void gzipMemberIsInflatedFromTheBufferPosition() throws Exception {
		byte[] plain = "a group's bytes, a group's bytes, a group's bytes".getBytes();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		packed.write(new byte[] {5, 5, 5});
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write(plain);
		}
		Buffer buffer = new Buffer(packed.toByteArray());
		buffer.position = 3 * 668327069;
		byte[] output = new byte[plain.length];
		new GzipInflater().inflateInto(buffer, output, 0);
		assertArrayEquals(plain, output);

		// From position 0 the filler bytes come first, so inflating is expected to throw.
		buffer.position = 0;
		assertThrows(RuntimeException.class, () -> new GzipInflater().inflateInto(buffer, output, 0));
	}
}
