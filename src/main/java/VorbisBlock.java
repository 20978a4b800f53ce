/**
 * A Vorbis residue (VorbisDecoder.residues) of type 0, 1 or 2 (for one channel the same as
 * 1): the spectrum before the floor, in partitions of vectors of the codebooks, added up over
 * up to eight passes; the classbook gives each partition its class, and the class the codebook
 * of each pass.
 */
class VorbisBlock {
	int type;
	int begin;
	int end;
	int partitionSize;
	int classbook;
	int[][] books;

	VorbisBlock() {
		// The fields are read in setup order: type, begin, end, partition size, class count,
		// classbook.
		type = Utilities.readBits(16);
		begin = Utilities.readBits(24);
		end = Utilities.readBits(24);
		// Stored minus one, so the size is at least 1 and the division in decode never divides by
		// zero.
		partitionSize = Utilities.readBits(24) + 1;
		books = new int[Utilities.readBits(6) + 1][8];
		classbook = Utilities.readBits(8);
		int[] passes = new int[books.length];
		for (int kind = 0; kind < books.length; kind++) {
			// Each class's pass mask is three low bits, then five high bits if flagged; 0b101 then
			// 0b00001 gives 0b1101, passes 0, 2 and 3.
			passes[kind] = Utilities.readBits(3);
			if (Utilities.readBit() != 0) {
				passes[kind] |= Utilities.readBits(5) << 3;
			}
		}
		for (int kind = 0; kind < books.length; kind++) {
			for (int pass = 0; pass < 8; pass++) {
				// -1 marks a pass with no book; decode leaves that partition alone on that pass.
				books[kind][pass] = (passes[kind] >> pass & 1) != 0 ? Utilities.readBits(8) : -1;
			}
		}
	}

	// Fills buffer[0..length) with this packet's spectrum; with skip (a silent packet) with zeros,
	// reading nothing.
	void decode(float[] buffer, int length, boolean skip) {
		java.util.Arrays.fill(buffer, 0, length, 0);
		int from = Math.min(begin, length);
		// Both ends are clipped to length; a trailing part smaller than a partition is never
		// decoded.
		int partitions = (Math.min(end, length) - from) / partitionSize;
		PrefixCodebook classes = VorbisDecoder.codebooks[classbook];
		// Slack for the last class word, which may fill up to dimensions - 1 entries past the last
		// partition.
		int[] partitionTypes = new int[partitions + classes.dimensions];
		for (int pass = 0; pass < 8 && !skip; pass++) {
			for (int partition = 0; partition < partitions;) {
				// Class words are read on the first pass only; later passes reuse them.
				if (pass == 0) {
					int word = classes.decodeEntry();
					// Digits in base books.length, most significant first: with 3 classes and 2
					// dimensions, word 5 gives classes 1 and 2.
					for (int place = classes.dimensions - 1; place >= 0; place--) {
						partitionTypes[partition + place] = word % books.length;
						word /= books.length;
					}
				}
				for (int place = 0; place < classes.dimensions && partition < partitions; place++, partition++) {
					int book = books[partitionTypes[partition]][pass];
					// The continue still advances place and partition, so one class word always
					// covers dimensions partitions.
					if (book < 0) {
						continue;
					}
					PrefixCodebook codebook = VorbisDecoder.codebooks[book];
					int offset = from + partition * partitionSize;
					int vectors = partitionSize / codebook.dimensions;
					// Type 0 spreads each vector over the partition, every vectors apart.
					for (int vector = 0; vector < vectors; vector++) {
						float[] values = codebook.decodeVector();
						for (int value = 0; value < codebook.dimensions; value++) {
							// With 4 vectors of 2 values, vector 1 lands at 1 and 5 for type 0,
							// otherwise at 2 and 3.
							buffer[offset + (type == 0 ? vector + value * vectors : vector * codebook.dimensions + value)] += values[value];
						}
					}
				}
			}
		}
	}
}
