/*
 * Tests Buffer in four ways: each writer against the reader that undoes it, ending at the same
 * offset; length fields patched in front of a payload after it is written; a checksum footer that
 * matches java.util.zip.CRC32 over the data; and XTEA over the whole buffer or over a byte range,
 * decrypting back to the input.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class BufferTest {

	/**
	 * The byte offset that the assertions compare, read from the position field.
	 */
	static int offset(Buffer buffer) {
		return buffer.position * -516453963;
	}

	@Test
	void codecsReadBackWhatWasWritten() {
		Buffer out = new Buffer(200);
		out.writeByte(200, 0);
		out.writeShort(40000, 0);
		out.writeMedium(0x123456, 0);
		out.writeInt(-5, (byte) 0);
		out.writeLong(0x0102030405060708L);
		out.writeSmart(100, 0);
		out.writeSmart(20000, 0);
		out.writeVarInt(300000, 0);
		out.writeStringRaw("caf\u00e9 \u20ac", (byte) 0);
		out.writeCharSequence("\u00e9\u4e2d", 0);
		out.writeIntME(0x11223344, (byte) 0);
		// Kept so the reader can be checked to consume exactly the bytes written.
		int end = offset(out);

		Buffer in = new Buffer(out.data);
		// Writers and readers are paired as they round-trip: writeMedium with readMediumLE, both
		// smarts with readShortSmart, and writeIntME with readIntMixed3.
		assertEquals(200, in.readUnsignedByte(0));
		assertEquals(40000, in.readUnsignedShort(0));
		assertEquals(0x123456, in.readMediumLE(0));
		assertEquals(-5, in.readInt(0));
		assertEquals(0x0102030405060708L, in.readLong(0));
		assertEquals(100, in.readShortSmart((short) 0));
		assertEquals(20000, in.readShortSmart((short) 0));
		assertEquals(300000, in.readVarInt(0));
		assertEquals("caf\u00e9 \u20ac", in.readCString(0));
		assertEquals("\u00e9\u4e2d", in.readPrefixedString(0));
		assertEquals(0x11223344, in.readIntMixed3((byte) 0));
		assertEquals(end, offset(in));
	}

	@Test
	void lengthsArePatchedInFrontOfTheirPayload() {
		Buffer out = new Buffer(20);
		out.writeByte(0, 0);
		out.writeBytes(new byte[] {1, 2, 3}, 0, 3, 0);
		// Writes 3, the payload's length, into the byte reserved three bytes back; the short and
		// int below are patched the same way with 1 and 2.
		out.writeByteAtOffset(3, 0);
		out.writeShort(0, 0);
		out.writeByte(9, 0);
		out.writeShortAtOffset(1, (byte) 0);
		out.writeInt(0, (byte) 0);
		out.writeBytes(new byte[] {7, 7}, 0, 2, 0);
		out.writeIntAt(2, 0);

		Buffer in = new Buffer(out.data);
		assertEquals(3, in.readUnsignedByte(0));
		// Skips the three payload bytes.
		in.position += 3 * 668327069;
		assertEquals(1, in.readUnsignedShort(0));
		in.position += 668327069;
		assertEquals(2, in.readInt(0));
	}

	@Test
	void checksumFooterDetectsChangedBytes() {
		Buffer out = new Buffer(12);
		out.writeLong(0x0123456789abcdefL);
		int crc = out.writeChecksum(0, 0);
		CRC32 reference = new CRC32();
		reference.update(out.data, 0, 8);
		assertEquals((int) reference.getValue(), crc);
		assertTrue(out.verifyChecksum(0));

		out.data[3] ^= 1;
		// Puts the position back past the 8 data bytes and the 4-byte footer before checking
		// again.
		out.position = 12 * 668327069;
		assertFalse(out.verifyChecksum(0));
	}

	@Test
	void xteaMatchesTheCipherAndDecryptsBack() {
		int[] key = {0x00010203, 0x04050607, 0x08090a0b, 0x0c0d0e0f};
		Buffer buffer = new Buffer(12);
		buffer.writeInt(0x41424344, (byte) 0);
		buffer.writeInt(0x45464748, (byte) 0);
		buffer.xteaEncryptAll(key, 0);
		buffer.position = 0;
		assertEquals(0x497df3d0, buffer.readInt(0));
		assertEquals(0x72612cb5, buffer.readInt(0));

		buffer.xteaDecryptAll(key, 0);
		buffer.position = 0;
		assertEquals(0x41424344, buffer.readInt(0));

		// A range leaves the bytes around it alone and a part block at its end plain.
		buffer.data = new byte[] {9, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11};
		// Bytes 1 to 8 form one whole block, bytes 9 and 10 are too few for another and stay
		// plain, and byte 0 lies outside the range.
		buffer.xteaEncryptRange(key, 1, 11, 0);
		assertEquals(9, buffer.data[0]);
		assertArrayEquals(new byte[] {10, 11}, new byte[] {buffer.data[9], buffer.data[10]});
		buffer.xteaDecryptRange(key, 1, 11, 0);
		assertArrayEquals(new byte[] {9, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11}, buffer.data);
	}
}
