/*
 * Keeps one byte array and one cursor, and writes or parses integers in several byte orders and
 * byte offsets, varints, smart values and terminated or length-prefixed strings. It also applies
 * XTEA, RSA and checksum passes over the array's contents. Every accessor works at the cursor and
 * moves it forward, so a message must be read back with the same calls, in the same order, that
 * wrote it. Writers and readers come in inverse pairs, such as writeVarInt/readVarInt,
 * writeSmart/readShortSmart and writeIntME/readIntMixed3. The cursor is stored scaled and
 * converted on each use. Reads and writes index the array directly, so running past its end throws
 * ArrayIndexOutOfBoundsException.
 */
import java.math.BigInteger;

public class Buffer extends Node {

	// CRC-32 lookup table (reflected polynomial 0xEDB88320)
	static int[] crc32Table = new int[256];
	// CRC-64 lookup table (reflected polynomial 0xC96C5795D7870F42)
	static long[] crc64Table;
	static int[] tempInts;
	// stored multiplied by 668327069; multiplying by -516453963 gives the real offset
	public int position;
	public byte[] data;

	static {
		// Builds the reflected CRC-32 table: each byte value is shifted right eight times, xoring
		// in the polynomial whenever the bit shifted out is 1.
		for (int index = 0; index < 256; index++) {
			int value = index;
			for (int bit = 0; bit < 8; bit++) {
				if (1 == (value & 1)) {
					value = value >>> 1 ^ 0xedb88320;
				} else {
					value >>>= 1;
				}
			}
			crc32Table[index] = value;
		}
		crc64Table = new long[256];
		// Same construction using 64-bit arithmetic and the CRC-64 polynomial.
		for (int index = 0; index < 256; index++) {
			long value = index;
			for (int bit = 0; bit < 8; bit++) {
				if ((value & 1L) == 1L) {
					value = value >>> 1 ^ 0xc96c5795d7870f42L;
				} else {
					value >>>= 1;
				}
			}
			crc64Table[index] = value;
		}
	}

	/**
	 * The cursor starts at offset 0, and the array never grows, so size bounds everything written
	 * later.
	 */
	public Buffer(int size) {
		this.data = Utilities.allocateBytes(size, 1070252327);
		this.position = 0;
	}

	public int readVarInt(int dummy) {
		// Takes 7 bits per byte, most significant group first, while the byte's sign bit is set;
		// the final byte (0..127) is ORed in unshifted. Example: bytes 0x81 0x00 give (0|1)<<7 =
		// 128, then 128|0 = 128, matching writeVarInt(128).
		byte current = this.data[(this.position += 668327069) * -516453963 - 1];
		int value = 0;

		while (current < 0) {
			value = (value | current & 127) << 7;
			current = this.data[(this.position += 668327069) * -516453963 - 1];
		}

		return value | current;
	}

	public void writeByte(int value, int dummy) {
		// Only the low 8 bits are kept; the incremented cursor minus one is the slot just claimed.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	public void writeShort(int value, int dummy) {
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	/**
	 * Three bytes big-endian; bits above 23 are dropped.
	 */
	public void writeMedium(int value, int dummy) {
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	/**
	 * Four bytes big-endian; readInt is the inverse.
	 */
	public void writeInt(int value, byte dummy) {
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	/**
	 * Low 48 bits big-endian; the top 16 bits of value are dropped.
	 */
	public void writeLong48(long value) {
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 40);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 32);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	/**
	 * Writes a 0 marker byte, the UTF-8 byte length as a varint, then the encoded text, the layout
	 * readPrefixedString expects.
	 */
	public void writeCharSequence(CharSequence text, int dummy) {
		int length = text.length();
		int byteCount = 0;

		// UTF-8 encoded length
		for (int index = 0; index < length; ++index) {
			char current = text.charAt(index);
			if (current <= 127) {
				++byteCount;
			} else if (current <= 2047) {
				byteCount += 2;
			} else {
				byteCount += 3;
			}
		}

		this.data[(this.position += 668327069) * -516453963 - 1] = 0;
		this.writeVarInt(byteCount, -784748577);
		// The encoder's return value is treated as the number of bytes written and is scaled
		// before being added to the cursor.
		this.position += Utilities.encodeUtf8(this.data, -516453963 * this.position, text, 93795765) * 668327069;
	}

	public void writeBytes(byte[] source, int offset, int length, int dummy) {
		// Copies source[offset, offset + length) in order.
		for (int index = offset; index < length + offset; ++index) {
			this.data[(this.position += 668327069) * -516453963 - 1] = source[index];
		}

	}

	/**
	 * Eight bytes big-endian; readLong reverses it.
	 */
	public void writeLong(long value) {
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 56);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 48);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 40);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 32);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
	}

	public int readMedium(int dummy) {
		// Advances three bytes, then takes the first byte as bits 16-23, the second as bits 0-7
		// and the third as bits 8-15, the layout writeMediumMixed produces.
		this.position += 2004981207;
		return ((this.data[-516453963 * this.position + -1] & 255) << 8) + ((this.data[-516453963 * this.position + -3] & 255) << 16) + (this.data[-516453963 * this.position + -2] & 255);
	}

	public void writeByteAtOffset(int length, int dummy) {
		// Back-patches a one-byte length just before the last length bytes written: with the
		// cursor at 10 and length 4 it stores 4 at index 5. Only the low 8 bits of length fit.
		this.data[-516453963 * this.position - length - 1] = (byte) length;
	}

	public void writeVarInt(int value, int dummy) {
		// Emits 1 to 5 bytes, highest 7-bit group first, with 128 set on all but the last; each
		// mask tests for bits above the next group. Example: 300 writes 300>>>7|128 = 0x82, then
		// 300&127 = 0x2C. Negative values always take five bytes.
		if (0 != (value & -128)) {
			if ((value & -16384) != 0) {
				if ((value & -2097152) != 0) {
					if ((value & -268435456) != 0) {
						this.writeByte(value >>> 28 | 128, -1881332496);
					}

					this.writeByte(value >>> 21 | 128, 1475943505);
				}

				this.writeByte(value >>> 14 | 128, 808089346);
			}

			this.writeByte(value >>> 7 | 128, -60997177);
		}

		this.writeByte(value & 127, 664808905);
	}

	public byte readByte(int dummy) {
		return this.data[(this.position += 668327069) * -516453963 - 1];
	}

	public int readUnsignedShort(int dummy) {
		// Advances two bytes and reads them big-endian as 0..65535.
		this.position += 1336654138;
		return (this.data[-516453963 * this.position + -1] & 255) + ((this.data[-516453963 * this.position + -2] & 255) << 8);
	}

	public void writeShortAtOffset(int length, byte dummy) {
		// Back-patches a big-endian 16-bit length into the two bytes before the last length bytes
		// written.
		this.data[-516453963 * this.position - length - 2] = (byte) (length >> 8);
		this.data[-516453963 * this.position - length - 1] = (byte) length;
	}

	public int readMediumLE(int dummy) {
		// Reads three bytes big-endian with the first byte highest, the layout writeMedium
		// produces.
		this.position += 2004981207;
		return ((this.data[-516453963 * this.position + -3] & 255) << 16) + ((this.data[-516453963 * this.position + -2] & 255) << 8) + (this.data[-516453963 * this.position + -1] & 255);
	}

	public long readLong(int dummy) {
		// Masking each half to unsigned keeps the low int's sign from spilling into the high 32
		// bits when added.
		long high = this.readInt(1931663827) & 4294967295L;
		long low = this.readInt(1389538422) & 4294967295L;
		return (high << 32) + low;
	}

	public String readCString(int dummy) {
		// Scans to the first 0 byte and leaves the cursor just past it. The text excludes the
		// terminator, and a lone 0 gives "". Without a terminator the scan runs off the array and
		// throws.
		int start = -516453963 * this.position;

		while (this.data[(this.position += 668327069) * -516453963 - 1] != 0) {
			;
		}

		int length = -516453963 * this.position - start - 1;
		return 0 == length ? "" : Utilities.decodeString(this.data, start, length, -1579194266);
	}

	public String readStringStrict(byte dummy) {
		// Requires a leading 0 marker and then a 0-terminated string, mirroring writeStringStrict;
		// any other first byte throws.
		if (this.data[(this.position += 668327069) * -516453963 - 1] != 0) {
			throw new IllegalStateException("");
		} else {
			int start = -516453963 * this.position;

			while (this.data[(this.position += 668327069) * -516453963 - 1] != 0) {
				;
			}

			int length = -516453963 * this.position - start - 1;
			return length == 0 ? "" : Utilities.decodeString(this.data, start, length, -497595368);
		}
	}

	public String readPrefixedString(int dummy) {
		// Expects the layout written by writeCharSequence: a 0 marker, a varint byte length, then
		// UTF-8 bytes.
		if (0 != this.data[(this.position += 668327069) * -516453963 - 1]) {
			throw new IllegalStateException("");
		} else {
			int length = this.readVarInt(1144929751);
			// Rejects a length that would reach past the array before decoding anything.
			if (length + -516453963 * this.position > this.data.length) {
				throw new IllegalStateException("");
			} else {
				String text = Utilities.decodeUtf8(this.data, this.position * -516453963, length, 728854068);
				// Decoding does not move the cursor, so it is advanced by the byte length here.
				this.position += 668327069 * length;
				return text;
			}
		}
	}

	public void readBytes(byte[] destination, int offset, int length, byte dummy) {
		// Fills destination[offset, offset + length) from consecutive bytes.
		for (int index = offset; index < offset + length; ++index) {
			destination[index] = this.data[(this.position += 668327069) * -516453963 - 1];
		}

	}

	public int readShortSmart(short dummy) {
		// Peeks at the next byte without moving the cursor. Below 128 it is a one-byte value
		// 0..127; otherwise it starts a two-byte big-endian value with the top bit removed,
		// 0..32767. Example: 0x81 0x2C gives 33068 − 32768 = 300, as writeSmart(300) writes.
		return (this.data[position * -516453963] & 255) < 128 ? this.readUnsignedByte(-2010064619) : this.readUnsignedShort(601309731) - 32768;
	}

	public int readSmartLarge(int dummy) {
		// A set top bit on the peeked byte selects a four-byte value masked to 31 bits; otherwise
		// two bytes give 0..32767.
		return this.data[-516453963 * this.position] < 0 ? (this.readInt(1439714712) & Integer.MAX_VALUE) : this.readUnsignedShort(601309731);
	}

	public void writeIntME(int value, byte dummy) {
		// Byte order is bits 16-23, 24-31, 0-7, 8-15; readIntMixed3 reassembles it.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
	}

	public void xteaDecryptAll(int[] key, int dummy) {
		// Treats the bytes before the cursor as whole 8-byte blocks; a remainder under 8 bytes
		// stays untouched. The cursor ends after the last block, not where it began.
		int blockCount = this.position * -516453963 / 8;

		this.position = 0;
		for (int block = 0; block < blockCount;++block) {
			int v0 = this.readInt(1721295741);
			int v1 = this.readInt(1538072372);
			// 0xC6EF3720 is 32 × 0x9E3779B9 in 32-bit arithmetic, the sum after 32 encryption
			// rounds, so decryption runs the rounds backwards from there.
			int sum = 0xc6ef3720;
			int delta = 0x9e3779b9;

			int rounds = 32;
			while(rounds-- > 0){
				// Undoes an encryption round in reverse order: v1 first with the current sum, then
				// v0 after sum is decreased.
				v1 -= v0 + ((v0 << 4) ^ (v0 >>> 5)) ^ (sum + key[(sum >>> 11) & 3]);
				sum -= delta;
				v0 -= ((v1 << 4) ^ (v1 >>> 5)) + v1 ^ key[sum & 3] + sum;
			}
			// Moves back over the 8 bytes just read so the result overwrites the block in place.
			this.position -= 1051649256;
			this.writeInt(v0, (byte)1);
			this.writeInt(v1, (byte)1);
		}

	}

	public void xteaEncryptRange(int[] key, int start, int end, int dummy) {
		// Encrypts whole 8-byte blocks from start towards end, leaves any shorter tail as is, then
		// restores the caller's cursor. Example: start 2 and end 21 give 2 blocks, covering bytes
		// 2..17.
		int savedPosition = this.position * -516453963;
		this.position = 668327069 * start;
		int blockCount = (end - start) / 8;

		for (int block = 0; block < blockCount; ++block) {
			int v0 = this.readInt(1649412220);
			int v1 = this.readInt(1883813209);
			int sum = 0;
			int delta = -1640531527;

			int rounds = 32;

			while (rounds-- > 0) {
				// XTEA round: the key word is chosen by the low 2 bits of sum for v0 and by bits
				// 11-12 of the advanced sum for v1.
				v0 += v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + key[sum & 3];
				sum += delta;
				v1 += v0 + (v0 << 4 ^ v0 >>> 5) ^ sum + key[sum >>> 11 & 3];
			}

			this.position -= 1051649256;
			this.writeInt(v0, (byte) 1);
			this.writeInt(v1, (byte) 1);
		}

		this.position = savedPosition * 668327069;
	}

	public void xteaDecryptRange(int[] key, int start, int end, int dummy) {
		// Inverse of xteaEncryptRange given the same key, start and end; the cursor is restored
		// afterwards.
		int savedPosition = this.position * -516453963;

		this.position = 668327069 * start;

		int blockCount = (end - start) / 8;

		for (int block = 0; block < blockCount; ++block) {
			int v0 = this.readInt(1703137345);
			int v1 = this.readInt(2123288226);
			// -957401312 is 0xC6EF3720, the sum reached after 32 encryption rounds.
			int sum = -957401312;
			int delta = -1640531527;
			for (int rounds = 32; rounds-- > 0; ) {
				v1 -= v0 + (v0 << 4 ^ v0 >>> 5) ^ sum + key[sum >>> 11 & 3];
				sum -= delta;
				v0 -= v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + key[sum & 3];
			}

			this.position -= 1051649256;
			this.writeInt(v0, (byte) 1);
			this.writeInt(v1, (byte) 1);
		}

		this.position = savedPosition * 668327069;

	}

	public void writeByteComplement128(int value, int dummy) {
		// Stores 128 − value; readByteNeg128 and readUnsignedByteNeg128 recover it.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (128 - value);
	}

	public int writeChecksum(int start, int dummy) {
		// Checksums data from start up to the cursor, appends the result big-endian and returns
		// it.
		int checksum = Utilities.checksum(this.data, start, this.position * -516453963, -373007831);
		writeInt(checksum, (byte) 1);
		return checksum;
	}

	public boolean verifyChecksum(int dummy) {
		// Steps back four bytes so the checksum covers everything before the trailing int. The
		// readInt that follows then leaves the cursor where it began.
		this.position -= -1621659020;
		int checksum = Utilities.checksum(this.data, 0, -516453963 * this.position, 369697870);
		if (this.readInt(2100047533) == checksum) {
			return true;
		}
		return false;
	}

	public void writeByteNeg(int value, byte dummy) {
		// Stores −value; readByteNeg and readUnsignedByteNeg reverse it.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (0 - value);
	}

	public int readUnsignedByte(int dummy) {
		return this.data[(this.position += 668327069) * -516453963 - 1] & 255;
	}

	public int readUnsignedByteNeg(int dummy) {
		// Negation binds before the mask, so a stored 0xFF (−1) gives 1.
		return 0 - this.data[(this.position += 668327069) * -516453963 - 1] & 255;
	}

	public byte readByteSub128(int dummy) {
		// Reverses writeByteAdd128: the byte cast wraps (value + 128) − 128 back to value.
		return (byte) (this.data[(this.position += 668327069) * -516453963 - 1] - 128);
	}

	public void writeShortLE(int value, int dummy) {
		// Little-endian; readShortSigned and readUnsignedShortLE read this layout.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
	}

	public void writeShortAlt(int value, int dummy) {
		// Big-endian with 128 added to the low byte; readShortAlt subtracts it.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value + 128);

	}

	public void writeShortAdd128LE(int value, int dummy) {
		// Little-endian with 128 added to the low byte; readUnsignedShortAdd128 reverses it.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (128 + value);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
	}

	public int readShortAlt(byte dummy) {
		this.position = 1336654138 + this.position;
		// The second byte, minus 128, is the low half and the first byte the high half.
		return (this.data[-516453963 * this.position + -1] - 128 & 255) + ((this.data[-516453963 * this.position + -2] & 255) << 8);
	}

	public int readInt(int dummy) {
		// Advances four bytes and reads them big-endian.
		this.position -= 1621659020;
		return ((this.data[-516453963 * this.position + -2] & 255) << 8)
				+ (((this.data[-516453963 * this.position + -4] & 255) << 24) + ((this.data[-516453963 * this.position + -3] & 255) << 16)) + (this.data[-516453963 * this.position + -1] & 255);
	}

	public void writeMediumMixed(int value, int dummy) {
		// Order is bits 16-23, 0-7, 8-15; readMedium reads it back.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
	}

	public void writeIntLE(int value, byte dummy) {
		// Little-endian; readIntMixed reads it back.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
	}

	public void writeIntMixed(int value, int dummy) {
		// Order is bits 8-15, 0-7, 24-31, 16-23; readIntMixed2 reads it back.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 8);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) value;
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 24);
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value >> 16);
	}

	public int readIntMixed(int dummy) {
		// Reads the four bytes little-endian, the layout writeIntLE writes.
		this.position -= 1621659020;
		return ((this.data[-516453963 * this.position + -3] & 255) << 8) + (((this.data[-516453963 * this.position + -2] & 255) << 16) + ((this.data[-516453963 * this.position + -1] & 255) << 24)) + (this.data[-516453963 * this.position + -4] & 255);
	}

	public int readIntMixed2(int dummy) {
		// First byte is bits 8-15, second 0-7, third 24-31, fourth 16-23.
		this.position -= 1621659020;
		return ((this.data[-516453963 * this.position + -4] & 255) << 8) + (((this.data[-516453963 * this.position + -1] & 255) << 16) + ((this.data[-516453963 * this.position + -2] & 255) << 24)) + (this.data[-516453963 * this.position + -3] & 255);
	}

	public int readIntMixed3(byte dummy) {
		// First byte is bits 16-23, second 24-31, third 0-7, fourth 8-15.
		this.position -= 1621659020;
		return (this.data[-516453963 * this.position + -2] & 255) + (((this.data[-516453963 * this.position + -1] & 255) << 8) + (((this.data[-516453963 * this.position + -4] & 255) << 16) + ((this.data[-516453963 * this.position + -3] & 255) << 24)));
	}

	public void writeStringStrict(String text, int dummy) {
		// NUL chars are rejected because readers stop at the first 0 byte. The layout is a 0
		// marker, the encoded text and a 0 terminator, as readStringStrict expects.
		if (text.indexOf(0) >= 0) {
			throw new IllegalArgumentException("");
		} else {
			this.data[(this.position += 668327069) * -516453963 - 1] = 0;
			this.position += Utilities.encodeString(text, 0, text.length(), this.data, -516453963 * this.position, (short) -2256) * 668327069;
			this.data[(this.position += 668327069) * -516453963 - 1] = 0;
		}
	}

	public void writeIntAt(int length, int dummy) {
		// Back-patches a big-endian 32-bit length into the four bytes before the last length bytes
		// written.
		this.data[-516453963 * this.position - length - 4] = (byte) (length >> 24);
		this.data[-516453963 * this.position - length - 3] = (byte) (length >> 16);
		this.data[-516453963 * this.position - length - 2] = (byte) (length >> 8);
		this.data[-516453963 * this.position - length - 1] = (byte) length;
	}

	public int readUnsignedShortLE(int dummy) {
		// Reads two bytes little-endian as 0..65535.
		this.position += 1336654138;
		return (this.data[-516453963 * this.position + -2] & 255) + ((this.data[-516453963 * this.position + -1] & 255) << 8);
	}

	public void writeSmart(int value, int dummy) {
		// Values 0..127 take one byte. Values 128..32767 take two, written as value + 32768 so the
		// first byte's top bit marks the long form. Anything else throws. Example: 300 becomes
		// 33068, bytes 0x81 0x2C.
		if (value >= 0 && value < 128) {
			this.writeByte(value, 254386256);
		} else if (value >= 0 && value < 32768) {
			this.writeShort(value + 32768, -927140603);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int readShortSigned(byte dummy) {
		// Reads two bytes little-endian and sign-extends, so 65535 becomes −1.
		this.position += 1336654138;
		int value = (this.data[-516453963 * this.position + -2] & 255) + ((this.data[-516453963 * this.position + -1] & 255) << 8);
		if (value > 32767) {
			value -= 65536;
		}
		return value;
	}

	public int readSmartSigned(short dummy) {
		// One byte under 128 maps to −64..63 by subtracting 64. Otherwise two big-endian bytes
		// (32768..65535) minus 49152 give −16384..16383.
		return (this.data[-516453963 * this.position] & 255) < 128 ? this.readUnsignedByte(-470625844) - 64 : this.readUnsignedShort(601309731) - 49152;
	}

	public String readNullableString(byte dummy) {
		// A 0 byte at the cursor is consumed and means null, so an empty 0-terminated string also
		// comes back as null.
		if (this.data[position * -516453963] == 0) {
			position += 668327069;
			return null;
		} else {
			return this.readCString(786335551);
		}
	}

	public void writeStringRaw(String text, byte dummy) {
		// Writes the encoded text and a 0 terminator, the layout readCString reads; an embedded
		// NUL would end the string early, so it is rejected.
		if (text.indexOf(0) >= 0) {
			throw new IllegalArgumentException("");
		} else {
			this.position += Utilities.encodeString(text, 0, text.length(), this.data, -516453963 * this.position, (short) -4896) * 668327069;
			this.data[(this.position += 668327069) * -516453963 - 1] = 0;
		}
	}

	public void writeByteAdd128(int value, int dummy) {
		// readByteSub128 and readUnsignedByteSub128 undo the added 128.
		this.data[(this.position += 668327069) * -516453963 - 1] = (byte) (value + 128);
	}

	public byte readByteNeg128(int dummy) {
		// Reverses writeByteComplement128 within the byte cast.
		return (byte) (128 - this.data[(this.position += 668327069) * -516453963 - 1]);
	}

	public int readUnsignedByteNeg128(int dummy) {
		return 128 - this.data[(this.position += 668327069) * -516453963 - 1] & 255;
	}

	public int readUnsignedByteSub128(int dummy) {
		// Computes (b − 128) & 255: a stored 72 gives 200, undoing writeByteAdd128(200).
		return this.data[(this.position += 668327069) * -516453963 - 1] - 128 & 255;
	}

	public Buffer(byte[] data) {
		// Wraps the given array itself, so writes through this buffer change the caller's array.
		this.data = data;
		this.position = 0;
	}
	public int readShortSignedLE(int dummy) {
		// Reads two bytes big-endian with the first byte high, and sign-extends values above
		// 32767.
		this.position += 1336654138;
		int value = (this.data[-516453963 * this.position + -1] & 255) + ((this.data[-516453963 * this.position + -2] & 255) << 8);
		if (value > 32767) {
			value -= 65536;
		}
		return value;
	}

	public void encryptRsa(BigInteger exponent, BigInteger modulus, byte dummy) {
		// Reads the bytes before the cursor as a two's-complement big-endian number and raises it
		// to exponent modulo modulus. It then overwrites the buffer from 0 with a 2-byte length
		// and the result's bytes, leaving the cursor at 2 + result length.
		int length = -516453963 * this.position;
		this.position = 0;
		byte[] plain = new byte[length];
		this.readBytes(plain, 0, length, (byte) -33);
		BigInteger plainNumber = new BigInteger(plain);
		BigInteger encryptedNumber = plainNumber.modPow(exponent, modulus);
		byte[] encrypted = encryptedNumber.toByteArray();
		this.position = 0;
		this.writeShort(encrypted.length, -1456146405);
		this.writeBytes(encrypted, 0, encrypted.length, -551073418);

	}

	public int readUnsignedShortAdd128(int dummy) {
		this.position += 1336654138;
		// Little-endian with 128 taken from the first (low) byte, the layout writeShortAdd128LE
		// writes.
		return ((this.data[this.position * -516453963 + -1] & 255) << 8) + (this.data[this.position * -516453963 + -2] - 128 & 255);
	}

	public byte readByteNeg(byte dummy) {
		return (byte) (0 - this.data[(this.position += 668327069) * -516453963 - 1]);
	}

	public void xteaEncryptAll(int[] key, int dummy) {
		// Encrypts each whole 8-byte block before the cursor in place, starting at 0. A remainder
		// under 8 bytes stays as is, and the cursor ends after the last block.
		int blockCount = -516453963 * this.position / 8;
		this.position = 0;
		for (int block = 0; block < blockCount; ++block) {
			int v0 = this.readInt(1633815249);
			int v1 = this.readInt(1060769442);
			int sum = 0;
			int delta = -1640531527;

			for (int rounds = 32; rounds-- > 0;) {
				v0 += v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + key[sum & 3];
				sum += delta;
				v1 += v0 + (v0 << 4 ^ v0 >>> 5) ^ sum + key[sum >>> 11 & 3];
			}
			this.position -= 1051649256;
			this.writeInt(v0, (byte) 1);
			this.writeInt(v1, (byte) 1);
		}

	}

}
