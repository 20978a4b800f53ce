/*
 * Tests BitStream: ciphered opcodes must read back through a second generator seeded the same way,
 * plain byte writes skip the cipher, and bits come high bit first before the stream aligns to a
 * byte.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BitStreamTest {

	@Test
	void opcodesAreCipheredWithMatchingGeneratorsAcrossRefills() {
		int[] seed = {1, 2, 3, 4};
		BitStream out = new BitStream(600);
		out.initGenerator(seed, 0);
		BitStream in = new BitStream(600);
		in.initGenerator(seed, 0);
		int changed = 0;
		for (int opcode = 0; opcode < 600; opcode++) {
			out.writeOpcode(opcode & 255, 0);
			if ((out.data[opcode] & 255) != (opcode & 255)) {
				changed++;
			}
		}
		in.data = out.data;
		for (int opcode = 0; opcode < 600; opcode++) {
			assertEquals(opcode & 255, in.readOpcode(0));
		}
		// Most of the 600 opcodes must come out changed by the cipher.
		assertTrue(changed > 500);

		// Plain byte writes stay plain on a ciphered stream.
		out.position = 0;
		out.writeByte(77, 0);
		assertEquals(77, out.data[0]);
	}

	@Test
	void bitsAreReadMostSignificantFirst() {
		BitStream in = new BitStream(4);
		in.data = new byte[] {(byte) 0b10110011, (byte) 0b01011100, 0, 0};
		in.resetPosition(0);
		// The first byte 10110011 gives 101; the next seven bits, 10011 and then 01, give 1001101;
		// the three after that give 011.
		assertEquals(0b101, in.readBits(3, 0));
		assertEquals(0b1001101, in.readBits(7, 0));
		assertEquals(0b011, in.readBits(3, 0));
		in.alignToByte((byte) 0);
		assertEquals(2, in.position * -516453963);
		assertEquals(32 - 13, in.bitsRemaining(4, 0));
	}
}
