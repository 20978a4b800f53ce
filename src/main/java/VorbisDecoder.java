/**
 * Decodes one stored sound made of Vorbis audio packets into an 8-bit SoundSample. load reads the
 * setup shared by all sounds once into static tables: block sizes, codebooks, floors, residues,
 * mappings, modes, transform factors and a work buffer. It then builds a decoder whose readHeader
 * splits the sound into packets. takeSamples runs decodeBlock on each packet in order; decodeBlock
 * inverse-transforms and windows a block and overlap-adds it with the previous block held in
 * previousBlock. The setup tables and workBuffer are static, so every decoder shares them,
 * including the buffer decodeBlock swaps with its own previousBlock.
 */
public class VorbisDecoder extends KeyedNode {
	static boolean initialized = false;
	static int bytePosition;
	static ToneHeader[] mappings;
	static VorbisResidue[] floors;
	static byte[] bitData;
	int overlap;
	float[] previousBlock;
	static VorbisBlock[] residues;
	int sampleRate;
	int loopStart;
	int prevSize;
	byte[] outBuffer;
	static int[] modeMappings;
	int loopEnd;
	int outLength;
	byte[][] packets;
	boolean looping;
	static boolean[] modeFlags;
	static int[] bitReverseLong;
	static int bitPosition;
	static float[] longWindowA;
	static float[] longWindowC;
	static float[] longWindowB;
	static int longBlockSize;
	int pageIndex;
	static float[] shortWindowB;
	static float[] shortWindowA;
	static PrefixCodebook[] codebooks;
	static float[] workBuffer;
	int outPosition;
	static float[] shortWindowC;
	static int[] bitReverseShort;
	boolean previousEmpty;
	static int shortBlockSize;

	VorbisDecoder(byte[] data) {
		this.readHeader(data);
	}

	/**
	 * remaining, when given, is a byte budget: each decoded block subtracts the bytes it wrote.
	 * Once the budget is zero or less the call returns null, but outBuffer, outPosition and
	 * pageIndex keep their values, so the next call resumes at the next packet.
	 */
	SoundSample takeSamples(int[] remaining) {
		if (remaining != null && remaining[0] <= 0) {
			return null;
		} else {
			if (this.outBuffer == null) {
				this.prevSize = 0;
				// previousBlock is sized for a long block because decodeBlock swaps it with
				// workBuffer.
				this.previousBlock = new float[longBlockSize];
				this.outBuffer = new byte[this.outLength];
				this.outPosition = 0;
				this.pageIndex = 0;
			}

			while (this.pageIndex < this.packets.length) {
				if (remaining != null && remaining[0] <= 0) {
					return null;
				}

				float[] block = this.decodeBlock(this.pageIndex);
				if (block != null) {
					int position = this.outPosition;
					int length = block.length;
					// Decoded audio beyond the outLength given in the header is dropped.
					if (length > this.outLength - position) {
						length = this.outLength - position;
					}

					for (int i = 0; i < length; ++i) {
						int sample = (int)(128.0F + block[i] * 128.0F);
						// clamp to 0..255
						if ((sample & -256) != 0) {
							// E.g. 1.5 gives 320, which becomes -1 and is stored as 127; -2 gives
							// -128, which becomes 0 and is stored as -128. In-range values are
							// stored minus 128 as signed bytes.
							sample = ~sample >> 31;
						}

						this.outBuffer[position++] = (byte)(sample - 128);
					}

					if (remaining != null) {
						remaining[0] -= position - this.outPosition;
					}

					this.outPosition = position;
				}

				++this.pageIndex;
			}

			// Finishing hands the bytes to the sample and clears outBuffer, so another call would
			// decode again from the first packet.
			this.previousBlock = null;
			byte[] data = this.outBuffer;
			this.outBuffer = null;
			return new SoundSample(this.sampleRate, data, this.loopStart, this.loopEnd, this.looping);
		}
	}

	/**
	 * Decodes the packet into workBuffer and returns the samples completed by overlapping it with
	 * the previous block, or null for the first packet, which has nothing to overlap yet.
	 */
	float[] decodeBlock(int packet) {
		Utilities.setBitData(this.packets[packet], 0);
		// Skips the packet-type bit, then reads the mode number in just enough bits for the mode
		// count.
		Utilities.readBit();
		int modeIndex = Utilities.readBits(Utilities.bitLength(modeMappings.length - 1, -968693317));
		boolean blockFlag = modeFlags[modeIndex];
		int size = blockFlag ? longBlockSize : shortBlockSize;
		boolean previousFlag = false;
		boolean nextFlag = false;
		if (blockFlag) {
			previousFlag = Utilities.readBit() != 0;
			nextFlag = Utilities.readBit() != 0;
		}

		int half = size >> 1;
		int leftStart;
		int leftEnd;
		int leftLength;
		// A long block next to a short one narrows that edge's window to a short block's width,
		// centred a quarter of the size in from the edge. Size 2048 with short 256 gives left 448
		// to 576 and right 1472 to 1600, each with length 128.
		if (blockFlag && !previousFlag) {
			leftStart = (size >> 2) - (shortBlockSize >> 2);
			leftEnd = (size >> 2) + (shortBlockSize >> 2);
			leftLength = shortBlockSize >> 1;
		} else {
			leftStart = 0;
			leftEnd = half;
			leftLength = size >> 1;
		}

		int rightStart;
		int rightEnd;
		int rightLength;
		if (blockFlag && !nextFlag) {
			rightStart = size - (size >> 2) - (shortBlockSize >> 2);
			rightEnd = size - (size >> 2) + (shortBlockSize >> 2);
			rightLength = shortBlockSize >> 1;
		} else {
			rightStart = half;
			rightEnd = size;
			rightLength = size >> 1;
		}

		ToneHeader mapping = mappings[modeMappings[modeIndex]];
		int submap = mapping.channelSubmap;
		int floorId = mapping.submapFloors[submap];
		// The floor's read result decides whether the block holds audio; the residues decode into
		// the lower half either way and are told whether the block is empty.
		boolean empty = !floors[floorId].read();

		int index;
		int tableId;
		for (index = 0; index < mapping.count; ++index) {
			tableId = mapping.submapResidues[index];
			VorbisBlock block = residues[tableId];
			block.decode(workBuffer, size >> 1, empty);
		}

		if (!empty) {
			index = mapping.channelSubmap;
			tableId = mapping.submapFloors[index];
			VorbisResidue residue = floors[tableId];
			residue.apply(workBuffer, size >> 1);
		}

		// An empty block only has its upper half zeroed and skips the transform and windowing.
		if (empty) {
			for (index = size >> 1; index < size; ++index) {
				workBuffer[index] = 0.0F;
			}
		} else {
			// From here to the windowing, the size/2 spectral values in the lower half become size
			// time samples in place through an inverse MDCT. It runs butterfly stages with table
			// A, a bit-reversal reordering, then rotations with tables C and B.
			int halfSize = size >> 1;
			int quarter = size >> 2;
			int eighth = size >> 3;
			float[] samples = workBuffer;

			int i;
			for (i = 0; i < halfSize; ++i) {
				samples[i] *= 0.5F;
			}

			for (i = halfSize; i < size; ++i) {
				samples[i] = -samples[size - i - 1];
			}

			float[] tableA = blockFlag ? longWindowA : shortWindowA;
			float[] tableB = blockFlag ? longWindowB : shortWindowB;
			float[] tableC = blockFlag ? longWindowC : shortWindowC;
			int[] reverse = blockFlag ? bitReverseLong : bitReverseShort;

			for (i = 0; i < quarter; ++i) {
				float a0 = samples[4 * i] - samples[size - 4 * i - 1];
				float a1 = samples[4 * i + 2] - samples[size - 4 * i - 3];
				float w0 = tableA[2 * i];
				float w1 = tableA[2 * i + 1];
				samples[size - 4 * i - 1] = a0 * w0 - a1 * w1;
				samples[size - 4 * i - 3] = a0 * w1 + a1 * w0;
			}

			for (i = 0; i < eighth; ++i) {
				float a0 = samples[halfSize + 3 + 4 * i];
				float a1 = samples[halfSize + 1 + 4 * i];
				float b0 = samples[4 * i + 3];
				float b1 = samples[4 * i + 1];
				samples[halfSize + 3 + 4 * i] = a0 + b0;
				samples[halfSize + 1 + 4 * i] = a1 + b1;
				float w0 = tableA[halfSize - 4 - 4 * i];
				float w1 = tableA[halfSize - 3 - 4 * i];
				samples[4 * i + 3] = (a0 - b0) * w0 - (a1 - b1) * w1;
				samples[4 * i + 1] = (a1 - b1) * w0 + (a0 - b0) * w1;
			}

			// log is the bit count of size - 1, so a 256-sample block runs 5 butterfly stages and
			// a 2048-sample block 8.
			int log = Utilities.bitLength(size - 1, -1505082593);

			for (int stage = 0; stage < log - 3; ++stage) {
				int span = size >> stage + 2;
				int step = 8 << stage;

				for (int group = 0; group < 2 << stage; ++group) {
					int upper = size - span * 2 * group;
					int lower = size - span * (2 * group + 1);

					for (int k = 0; k < size >> stage + 4; ++k) {
						int offset = 4 * k;
						float a0 = samples[upper - 1 - offset];
						float a1 = samples[upper - 3 - offset];
						float b0 = samples[lower - 1 - offset];
						float b1 = samples[lower - 3 - offset];
						samples[upper - 1 - offset] = a0 + b0;
						samples[upper - 3 - offset] = a1 + b1;
						float w0 = tableA[k * step];
						float w1 = tableA[k * step + 1];
						samples[lower - 1 - offset] = (a0 - b0) * w0 - (a1 - b1) * w1;
						samples[lower - 3 - offset] = (a1 - b1) * w0 + (a0 - b0) * w1;
					}
				}
			}

			// Swaps the odd entries of each group of eight between index i and its bit reversal;
			// the i < j test swaps each pair only once.
			for (i = 1; i < eighth - 1; ++i) {
				int j = reverse[i];
				if (i < j) {
					int from = 8 * i;
					int to = 8 * j;
					float swap = samples[from + 1];
					samples[from + 1] = samples[to + 1];
					samples[to + 1] = swap;
					swap = samples[from + 3];
					samples[from + 3] = samples[to + 3];
					samples[to + 3] = swap;
					swap = samples[from + 5];
					samples[from + 5] = samples[to + 5];
					samples[to + 5] = swap;
					swap = samples[from + 7];
					samples[from + 7] = samples[to + 7];
					samples[to + 7] = swap;
				}
			}

			for (i = 0; i < halfSize; ++i) {
				samples[i] = samples[i * 2 + 1];
			}

			for (i = 0; i < eighth; ++i) {
				samples[size - 1 - 2 * i] = samples[4 * i];
				samples[size - 2 - 2 * i] = samples[4 * i + 1];
				samples[size - quarter - 1 - 2 * i] = samples[4 * i + 2];
				samples[size - quarter - 2 - 2 * i] = samples[4 * i + 3];
			}

			for (i = 0; i < eighth; ++i) {
				float w0 = tableC[2 * i];
				float w1 = tableC[2 * i + 1];
				float a0 = samples[halfSize + 2 * i];
				float a1 = samples[halfSize + 2 * i + 1];
				float b0 = samples[size - 2 - 2 * i];
				float b1 = samples[size - 1 - 2 * i];
				float t0 = w1 * (a0 - b0) + w0 * (a1 + b1);
				samples[halfSize + 2 * i] = (a0 + b0 + t0) * 0.5F;
				samples[size - 2 - 2 * i] = (a0 + b0 - t0) * 0.5F;
				float t1 = w1 * (a1 + b1) - w0 * (a0 - b0);
				samples[halfSize + 2 * i + 1] = (a1 - b1 + t1) * 0.5F;
				samples[size - 1 - 2 * i] = (-a1 + b1 + t1) * 0.5F;
			}

			for (i = 0; i < quarter; ++i) {
				samples[i] = samples[2 * i + halfSize] * tableB[2 * i] + samples[2 * i + 1 + halfSize] * tableB[2 * i + 1];
				samples[halfSize - 1 - i] = samples[2 * i + halfSize] * tableB[2 * i + 1] - samples[2 * i + 1 + halfSize] * tableB[2 * i];
			}

			for (i = 0; i < quarter; ++i) {
				samples[size - quarter + i] = -samples[i];
			}

			for (i = 0; i < quarter; ++i) {
				samples[i] = samples[quarter + i];
			}

			for (i = 0; i < quarter; ++i) {
				samples[quarter + i] = -samples[quarter - i - 1];
			}

			for (i = 0; i < quarter; ++i) {
				samples[halfSize + i] = samples[size - i - 1];
			}

			// window the overlapping edges with sin(pi/2 * sin^2(x))
			for (i = leftStart; i < leftEnd; ++i) {
				float s = (float)Math.sin((i - leftStart + 0.5D) / leftLength * 0.5D * 3.141592653589793D);
				workBuffer[i] *= (float)Math.sin(1.5707963267948966D * s * s);
			}

			for (i = rightStart; i < rightEnd; ++i) {
				float s = (float)Math.sin((i - rightStart + 0.5D) / rightLength * 0.5D * 3.141592653589793D + 1.5707963267948966D);
				workBuffer[i] *= (float)Math.sin(1.5707963267948966D * s * s);
			}
		}

		float[] output = null;
		// The output length is a quarter of both block sizes added together: two long blocks of
		// 2048 give 1024 samples, and a short 256 after a long 2048 gives 576.
		if (this.prevSize > 0) {
			output = new float[this.prevSize + size >> 2];
			if (!this.previousEmpty) {
				for (int i = 0; i < this.overlap; ++i) {
					// The previous block's saved tail starts at its midpoint and runs for overlap
					// samples.
					int source = (this.prevSize >> 1) + i;
					output[i] += this.previousBlock[source];
				}
			}

			if (!empty) {
				// The current block's rising edge, from leftStart, is added at the end of output
				// so the two windows line up.
				for (int i = leftStart; i < size >> 1; ++i) {
					output[output.length - (size >> 1) + i] += workBuffer[i];
				}
			}
		}

		// Swapping the arrays keeps the decoded block as previousBlock without copying and hands
		// the old array back as scratch.
		float[] swap = this.previousBlock;
		this.previousBlock = workBuffer;
		workBuffer = swap;
		this.prevSize = size;
		// overlap is how far the right window reaches past the midpoint: half the size normally,
		// 576 in the 2048-next-to-256 example.
		this.overlap = rightEnd - (size >> 1);
		this.previousEmpty = empty;
		return output;
	}

	// A sample of the Vorbis samples archive (group id, file 0), once the setup they all share
	// (group 0, file 0) is read; null while a file is on its way.
	static VorbisDecoder load(CacheArchive archive, int id) {
		// The setup is read only once; later calls reuse it, even when they pass another archive.
		if (!initialized) {
			byte[] setup = archive.getFile(0, 0, 0);
			if (setup == null) {
				return null;
			}
			readSetup(setup);
		}
		byte[] data = archive.getFile(id, 0, 0);
		return data == null ? null : new VorbisDecoder(data);
	}

	// The setup: the short and the long block size (4 bits each, as in the Vorbis identification
	// header), then the body of the Vorbis
	// setup header: codebooks, time transforms (unused), floors, residues, mappings and modes
	// (block flag, window and transform type, mapping).
	static void readSetup(byte[] data) {
		Utilities.setBitData(data, 0);
		shortBlockSize = 1 << Utilities.readBits(4);
		longBlockSize = 1 << Utilities.readBits(4);
		// Counts are stored minus one, so a 6-bit count gives 1 to 64 entries; entries are created
		// in the order the setup lists them.
		codebooks = new PrefixCodebook[Utilities.readBits(8) + 1];
		for (int index = 0; index < codebooks.length; index++) {
			codebooks[index] = new PrefixCodebook();
		}
		for (int count = Utilities.readBits(6) + 1; count > 0; count--) {
			// Each time-transform entry is 16 bits and is read past.
			Utilities.readBits(16);
		}
		floors = new VorbisResidue[Utilities.readBits(6) + 1];
		for (int index = 0; index < floors.length; index++) {
			floors[index] = new VorbisResidue();
		}
		residues = new VorbisBlock[Utilities.readBits(6) + 1];
		for (int index = 0; index < residues.length; index++) {
			residues[index] = new VorbisBlock();
		}
		mappings = new ToneHeader[Utilities.readBits(6) + 1];
		for (int index = 0; index < mappings.length; index++) {
			mappings[index] = new ToneHeader();
		}
		modeFlags = new boolean[Utilities.readBits(6) + 1];
		modeMappings = new int[modeFlags.length];
		for (int index = 0; index < modeFlags.length; index++) {
			modeFlags[index] = Utilities.readBit() != 0;
			Utilities.readBits(32);
			modeMappings[index] = Utilities.readBits(8);
		}
		float[][] tables = twiddles(longBlockSize);
		longWindowA = tables[0];
		longWindowB = tables[1];
		longWindowC = tables[2];
		bitReverseLong = bitReverse(longBlockSize);
		tables = twiddles(shortBlockSize);
		shortWindowA = tables[0];
		shortWindowB = tables[1];
		shortWindowC = tables[2];
		bitReverseShort = bitReverse(shortBlockSize);
		// workBuffer is sized for a long block, so either block size fits.
		workBuffer = new float[longBlockSize];
		initialized = true;
	}

	// The inverse transform's factors for blocks of size n: A and B (n/2 each) and C (n/4).
	static float[][] twiddles(int n) {
		// For n = 256, A and B get 128 values and C gets 64; each pair holds a cosine and a sine,
		// with the sine negated in A and C.
		float[][] tables = {new float[n / 2], new float[n / 2], new float[n / 4]};
		for (int k = 0; k < n / 4; k++) {
			tables[0][2 * k] = (float) Math.cos(4 * k * Math.PI / n);
			tables[0][2 * k + 1] = (float) -Math.sin(4 * k * Math.PI / n);
			tables[1][2 * k] = (float) Math.cos((2 * k + 1) * Math.PI / (2 * n));
			tables[1][2 * k + 1] = (float) Math.sin((2 * k + 1) * Math.PI / (2 * n));
		}
		for (int k = 0; k < n / 8; k++) {
			tables[2][2 * k] = (float) Math.cos(2 * (2 * k + 1) * Math.PI / n);
			tables[2][2 * k + 1] = (float) -Math.sin(2 * (2 * k + 1) * Math.PI / n);
		}
		return tables;
	}

	// The bit reversal of the indices below n/8, over their log2(n) - 3 bits.
	static int[] bitReverse(int n) {
		int[] reverse = new int[n / 8];
		for (int index = 0; index < reverse.length; index++) {
			// Keeps the top log2(n) - 3 bits of the reversed index: for n = 256 that is 5 bits, so
			// index 1 maps to 16.
			reverse[index] = Integer.reverse(index) >>> 35 - Utilities.bitLength(n - 1, 0);
		}
		return reverse;
	}

	void readHeader(byte[] data) {
		Buffer buffer = new Buffer(data);
		this.sampleRate = buffer.readInt(1829955529);
		this.outLength = buffer.readInt(1556976452);
		this.loopStart = buffer.readInt(1969128477);
		this.loopEnd = buffer.readInt(1076122365);
		// A negative loop end marks a looping sound and holds the complement of the end: -1001
		// means looping with end 1000.
		if (this.loopEnd < 0) {
			this.loopEnd ^= -1;
			this.looping = true;
		}

		int count = buffer.readInt(1181599770);
		this.packets = new byte[count][];

		for (int i = 0; i < count; ++i) {
			int length = 0;

			// a length byte of 255 means another length byte follows
			int chunk;
			// E.g. bytes 255, 255, 10 give a 520-byte packet, and a packet of exactly 255 bytes
			// needs a trailing 0.
			do {
				chunk = buffer.readUnsignedByte(1316495025);
				length += chunk;
			} while (chunk >= 255);

			byte[] packet = new byte[length];
			buffer.readBytes(packet, 0, length, (byte) -45);
			this.packets[i] = packet;
		}

	}
}
