/**
 * Reads a codebook from the shared bit reader in Utilities: a header, a code length per entry,
 * then optional vector values. buildTree turns the lengths into canonical prefix codes threaded
 * into a flat int array tree. decodeEntry walks that tree one bit at a time, and decodeVector maps
 * the entry it finds to its row of vectors. Everything is built in the constructor. vectors stays
 * null when the lookup type is 0, so decodeVector needs a book with a lookup.
 */
public class PrefixCodebook {

    /**
     * Code length in bits per entry; 0 marks an entry with no code, which is left out of the tree.
     */
    int[] codeLengths;
    int entryCount;
    /**
     * Quantized values as read; each becomes value * delta + minimum when vectors are built.
     */
    int[] valueTable;
    int dimensions;
    float[][] vectors;
    /**
     * Flat tree. A slot holding a value of 0 or more is the node to go to on a 1 bit, a 0 bit goes
     * to the next slot, and a negative slot holds ~entry as a leaf.
     */
    int[] decodeTree;

    PrefixCodebook() {
        // Skips a 24-bit field before the dimension count.
        Utilities.readBits(24);
        dimensions = Utilities.readBits(16);
        entryCount = Utilities.readBits(24);
        codeLengths = new int[entryCount];

        boolean ordered = 0 != Utilities.readBit();
        // entry position when ordered, otherwise the sparse flag
        int position;
        if (ordered) {
            position = 0;
            // Ordered mode: lengths start here and rise by one after each run.
            int length = 1 + Utilities.readBits(5);
            while (position < entryCount) {
                // Each run gives the next runCount entries the current length. The bit width comes
                // from bitLength of the entries still left. Example: 4 entries, start length 2,
                // runs 1 then 3 give entry 0 length 2 and entries 1 to 3 length 3.
                int runCount = Utilities.readBits(Utilities.bitLength(entryCount - position, -728434948));

                for (int run = 0; run < runCount; ++run) {
                    codeLengths[position++] = length;
                }

                ++length;
            }
        } else {
            position = Utilities.readBit();

            for (int entry = 0; entry < entryCount; ++entry) {
                // With the sparse flag set, each entry first reads a presence bit, and 0 leaves it
                // unused with length 0. Without the flag every entry reads a 5-bit length.
                if (position != 0 && Utilities.readBit() == 0) {
                    codeLengths[entry] = 0;
                } else {
                    codeLengths[entry] = 1 + Utilities.readBits(5);
                }
            }
        }

        this.buildTree();
        // Lookup type 0 reads no values, leaving valueTable and vectors null.
        int lookupType = Utilities.readBits(4);
        if (lookupType > 0) {
            float minimum = Utilities.unpackFloat(Utilities.readBits(32));
            float delta = Utilities.unpackFloat(Utilities.readBits(32));
            int valueBits = 1 + Utilities.readBits(4);
            boolean cumulative = Utilities.readBit() != 0;
            int valueCount;
            if (lookupType == 1) {
                // Type 1 shares a small value set across all dimensions, its size from
                // latticeValueCount. Any other nonzero type stores one value per entry per
                // dimension.
                valueCount = Utilities.latticeValueCount(entryCount, dimensions);
            } else {
                valueCount = entryCount * dimensions;
            }

            valueTable = new int[valueCount];

            for (int value = 0; value < valueCount; ++value) {
                valueTable[value] = Utilities.readBits(valueBits);
            }

            vectors = new float[entryCount][dimensions];
            if (lookupType == 1) {
                for (int entry = 0; entry < entryCount; ++entry) {
                    float last = 0.0F;
                    int divisor = 1;

                    for (int dimension = 0; dimension < dimensions; ++dimension) {
                        // Treats the entry number as base-valueCount digits, one per dimension.
                        // Example: valueCount 3 and entry 5 pick values 2 then 1.
                        int valueIndex = entry / divisor % valueCount;
                        float component = (float) valueTable[valueIndex] * delta + minimum + last;
                        vectors[entry][dimension] = component;
                        // In cumulative mode each component adds the one before, so the row is a
                        // running sum.
                        if (cumulative) {
                            last = component;
                        }

                        divisor *= valueCount;
                    }
                }
            } else {
                for (int entry = 0; entry < entryCount; ++entry) {
                    float last = 0.0F;
                    // The entry's row starts at entry * dimensions and runs through consecutive
                    // values.
                    int valueIndex = entry * dimensions;

                    for (int dimension = 0; dimension < dimensions; ++dimension) {
                        float component = (float) valueTable[valueIndex] * delta + minimum + last;
                        vectors[entry][dimension] = component;
                        if (cumulative) {
                            last = component;
                        }

                        ++valueIndex;
                    }
                }
            }

        }
    }

    /**
     * Gives each used entry, in entry order, the smallest free code of its length, left-aligned in
     * a 32-bit int, then threads all codes into decodeTree. Example: lengths 1, 2, 2 give top bits
     * 0, 10 and 11.
     */
    void buildTree() {
        int[] codes = new int[entryCount];
        // nextCodes[n] is the next free left-aligned code of length n. Slot 0 exists because the
        // steps below borrow from length - 1.
        int[] nextCodes = new int[33];

        // assign canonical codes from the code lengths
        int index;
        for (index = 0; index < entryCount; ++index) {
            int length = codeLengths[index];
            if (length != 0) {
                int bit = 1 << 32 - length;
                int code = nextCodes[length];
                codes[index] = code;
                int next;
                // The code ended in 0, so the next code of this length sets that bit. Shorter
                // lengths still waiting on this same code move past it, falling back to one bit
                // shorter once their own bit is set.
                if ((code & bit) == 0) {
                    next = code | bit;

                    for (int shorter = length - 1; shorter >= 1; --shorter) {
                        int candidate = nextCodes[shorter];
                        if (candidate != code) {
                            break;
                        }

                        int shorterBit = 1 << 32 - shorter;
                        if ((candidate & shorterBit) != 0) {
                            nextCodes[shorter] = nextCodes[shorter - 1];
                            break;
                        }

                        nextCodes[shorter] = candidate | shorterBit;
                    }
                } else {
                    // The code ended in 1, so the next free code comes from the next free code one
                    // bit shorter.
                    next = nextCodes[length - 1];
                }

                nextCodes[length] = next;

                // Longer lengths whose next code began with the code just used move to the new
                // one, so no longer code reuses this prefix.
                for (int longer = length + 1; longer <= 32; ++longer) {
                    if (nextCodes[longer] == code) {
                        nextCodes[longer] = next;
                    }
                }
            }
        }

        // leaves hold the complemented entry index
        this.decodeTree = new int[8];
        // index is the next free slot for a new 1-bit child.
        index = 0;

        for (int entry = 0; entry < entryCount; ++entry) {
            int length = codeLengths[entry];
            if (length != 0) {
                int code = codes[entry];
                int node = 0;

                for (int bitIndex = 0; bitIndex < length; ++bitIndex) {
                    // Bits are tested from the top of the left-aligned code down.
                    int mask = Integer.MIN_VALUE >>> bitIndex;
                    if ((code & mask) != 0) {
                        // The first 1 bit taken from a node claims the next free slot as that
                        // node's child.
                        if (this.decodeTree[node] == 0) {
                            this.decodeTree[node] = index;
                        }

                        node = this.decodeTree[node];
                    } else {
                        ++node;
                    }

                    // The array starts at 8 ints and doubles whenever the walk passes its end.
                    if (node >= this.decodeTree.length) {
                        int[] grown = new int[this.decodeTree.length * 2];

                        for (int copy = 0; copy < this.decodeTree.length; ++copy) {
                            grown[copy] = this.decodeTree[copy];
                        }

                        this.decodeTree = grown;
                    }

                    mask >>>= 1;
                }

                // ~entry is negative for every entry, which is what stops decodeEntry.
                this.decodeTree[node] = ~entry;
                // Keeps index past every node used so far, so new children never overlap existing
                // ones.
                if (node >= index) {
                    index = node + 1;
                }
            }
        }

    }

    /**
     * Works only after a lookup type above 0 has filled vectors.
     */
    float[] decodeVector() {
        return this.vectors[this.decodeEntry()];
    }

    int decodeEntry() {
        int node;
        // One bit per step until a negative slot. With codes 0, 10 and 11, the tree holds root 2,
        // leaf -1, node 4, leaf -2 and leaf -3. Bits 1,1 go 0 to 2 to 4, giving entry 2.
        for (node = 0; this.decodeTree[node] >= 0; node = Utilities.readBit() != 0 ? this.decodeTree[node] : node + 1) {
            ;
        }

        return ~this.decodeTree[node];
    }


}
