/**
 * Byte buffer that adds bit reads, tracked by bitPosition, and opcode bytes masked with an
 * IsaacRandom stream. writeOpcode adds the next generator value and readOpcode subtracts it and
 * keeps the low 8 bits, so both ends need initGenerator with the same seed and must draw values in
 * the same order.
 */
public final class BitStream extends Buffer {
	IsaacRandom generator;
	static final int[] bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535,
			131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455,
			536870911, 1073741823, Integer.MAX_VALUE, -1};
	int bitPosition;
	static CacheEntry spriteFont;

	public void initGenerator(int[] seed, int unused) {
		this.generator = new IsaacRandom(seed);
	}

	/**
	 * Takes the remaining bits of each byte in turn, high bits first, and shifts earlier bytes up;
	 * at bit 5 with count 6 it returns (data[0] & 7) << 3 plus the top three bits of data[1].
	 */
	public int readBits(int count, int unused) {
		int byteIndex = bitPosition * 2026295157 >> 3;
		int bitOffset = 8 - (bitPosition * 2026295157 & 7);
		int value = 0;
		bitPosition += -13743907 * count;

		int result;
		for (; count > bitOffset; count -= bitOffset, bitOffset = 8) {
			value += (data[byteIndex++] & bitMasks[bitOffset]) << count - bitOffset;
		}

		if (count == bitOffset) {
			result = value + (data[byteIndex] & bitMasks[bitOffset]);
		} else {
			result = value + (data[byteIndex] >> bitOffset - count & bitMasks[count]);
		}

		return result;
	}

	public void alignToByte(byte unused) {
		position = 668327069 * ((7 + bitPosition * 2026295157) / 8);
	}

	public int bitsRemaining(int length, int unused) {
		return length * 8 - 2026295157 * bitPosition;
	}

	public BitStream(int size) {
		super(size);
	}

	public void resetPosition(int unused) {
		bitPosition = this.position * -1449768440;
	}

	public int readOpcode(int unused) {
		return data[((this.position += 668327069) * -516453963 - 1)] - generator.nextValue(487045420) & 255;
	}

	public void writeOpcode(int value, int unused) {
		data[((this.position += 668327069) * -516453963 - 1)] = (byte) (value + this.generator.nextValue(487045420));
	}
}
