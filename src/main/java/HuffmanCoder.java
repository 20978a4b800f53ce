/**
 * Builds a prefix code from per-symbol code lengths, then packs bytes into a bit stream and
 * unpacks them again. The constructor gives each symbol a code stored left-aligned in an int, with
 * its first bit in bit 31, and in the same pass threads that code into the flat tree array. encode
 * reads codes and codeLengths, while decode walks tree. Bits go most significant first within each
 * byte, and a symbol of length zero cannot be encoded.
 */
public class HuffmanCoder {

    byte[] codeLengths;
    int[] codes;
    int[] tree;


    /**
     * @param lengths the array of code lengths for each possible code to encode
     */
    public HuffmanCoder(byte[] lengths) {
        int codeCount = lengths.length;
        this.codes = new int[codeCount];
        this.codeLengths = lengths;
        // nextCodes[n] holds the next free left-aligned code of length n, so lengths must lie
        // between 1 and 32; index 0 is never written and stays 0.
        int[] nextCodes = new int[33];
        this.tree = new int[8];
        int treeSize = 0;

        for(int symbol = 0; symbol < codeCount; ++symbol) {
            int codeLen = lengths[symbol];
            if(codeLen != 0) {
                // codeMask is the last bit of a code of this length. If it is clear, the next code
                // sets it and shorter lengths sharing this code are advanced; if it is set, the
                // next code carries up from length codeLen-1. Lengths {1,2,2} give the codes 0, 10
                // and 11, stored as 0x0, 0x80000000 and 0xC0000000.
                int codeMask = 1 << 32 - codeLen;
                int code = nextCodes[codeLen];
                this.codes[symbol] = code;

                int nextCode;
                if(0 == (code & codeMask)) {
                    nextCode = code | codeMask;

                    for(int shorterLen = codeLen - 1; shorterLen >= 1; --shorterLen) {
                        int shorterCode = nextCodes[shorterLen];
                        if(shorterCode != code) {
                            break;
                        }

                        int bitMask = 1 << 32 - shorterLen;
                        if(0 != (shorterCode & bitMask)) {
                            nextCodes[shorterLen] = nextCodes[shorterLen - 1];
                            break;
                        }

                        nextCodes[shorterLen] = shorterCode | bitMask;
                    }
                } else {
                    nextCode = nextCodes[codeLen - 1];
                }

                nextCodes[codeLen] = nextCode;

                // A longer length still pointing at the taken code would begin with it and break
                // the prefix property, so it moves on to nextCode.
                for(int longerLen = codeLen + 1; longerLen <= 32; ++longerLen) {
                    if(nextCodes[longerLen] == code) {
                        nextCodes[longerLen] = nextCode;
                    }
                }

                // In tree, a 0 bit steps to the next slot and a 1 bit follows the index in the
                // current slot, which is set to treeSize the first time it is needed; a leaf holds
                // ~symbol, a negative value, and the array doubles from 8 entries when treePos
                // runs past it. Codes 0, 10 and 11 give tree[0]=2, tree[1]=~0, tree[2]=4,
                // tree[3]=~1 and tree[4]=~2.
                int treePos = 0;

                for(int bitIndex = 0; bitIndex < codeLen; ++bitIndex) {
                    int bitMask = Integer.MIN_VALUE >>> bitIndex;
                    if(0 != (code & bitMask)) {
                        if(0 == this.tree[treePos]) {
                            this.tree[treePos] = treeSize;
                        }

                        treePos = this.tree[treePos];
                    } else {
                        ++treePos;
                    }

                    if(treePos >= this.tree.length) {
                        int[] grownTree = new int[2 * this.tree.length];

                        for(int copyIdx = 0; copyIdx < this.tree.length; ++copyIdx) {
                            grownTree[copyIdx] = this.tree[copyIdx];
                        }

                        this.tree = grownTree;
                    }

                    bitMask >>>= 1;
                }

                this.tree[treePos] = ~symbol;
                if(treePos >= treeSize) {
                    treeSize = treePos + 1;
                }
            }
        }

    }


    public int encode(byte[] src, int srcOffset, int srcLength, byte[] data, int offset, int unusedParam) {
        int pendingByte = 0;
        // bitPosition counts bits from the start of data, so output begins at byte offset.
        int bitPosition = offset << 3;
        int end = srcLength + srcOffset;

        for(int byteIdx = srcOffset; byteIdx < end; ++byteIdx) {
            int symbol = src[byteIdx] & 255;
            int code = this.codes[symbol];
            int len = this.codeLengths[symbol];
            if(len == 0) {
                throw new RuntimeException("");
            }

            int destByte = bitPosition >> 3;
            int bitAlign = bitPosition & 7;
            // keep the pending bits only when the output is not byte aligned
            pendingByte &= -bitAlign >> 31;
            // writeLen is how many bytes past destByte this code reaches; a length-2 code at
            // bitAlign 7 gives (2-1+7)>>3 = 1.
            int writeLen  = -1 + len + bitAlign >> 3;

            int lastByte = writeLen + destByte;
            bitAlign = bitAlign + 24;
            // The first byte ORs the top code bits, shifted right by bitAlign, into the pending
            // bits. Each later byte takes the next 8 bits, the fifth through a left shift, so a
            // 32-bit code at bitAlign 7 still fits.
            data[destByte] = (byte) (pendingByte |= code >>> bitAlign);
            ++destByte;
            bitAlign -= 8;
            if(destByte <= lastByte) {
                data[destByte] = (byte) (pendingByte = code >>> bitAlign);
                ++destByte; bitAlign -= 8;
                if(destByte <= lastByte) {
                    data[destByte] = (byte) (pendingByte = code >>> bitAlign);
                    ++destByte; bitAlign -= 8;
                    if(destByte <= lastByte) {
                        data[destByte] = (byte) (pendingByte = code >>> bitAlign);
                        ++destByte; bitAlign -= 8;
                        if(destByte <= lastByte) {
                            data[destByte] = (byte) (pendingByte = code << -bitAlign);
                        }
                    }
                }
            }

            // Codes 0 then 10 written from offset 0 make data[0] first 0 and then 0x40, leave
            // bitPosition at 3, and return 1.
            bitPosition += len;
        }

        // Counts the bytes touched, rounding a partial last byte up; that byte's unused low bits
        // are zero.
        return (bitPosition + 7 >> 3) - offset;
    }

    /**
     * Walks tree one input bit at a time, most significant bit first. It emits a byte at each
     * negative leaf and restarts at the root, until len bytes are written to data starting at
     * offset.
     */
    public int decode(byte[] src, int srcOffset, byte[] data, int offset, int len, int unusedParam) {
        // With len zero no input is read and zero bytes are reported as consumed.
        if(len == 0) {
            return 0;
        }

        int treeIdx = 0;
        int maxOffset = len + offset;

        int symbol;
        int inputIdx = srcOffset;


        while(true) {
            int b = src[inputIdx];
            // b is a sign-extended byte, so b < 0 tests bit 7.
            if(b < 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if((b & 64) != 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if((b & 32) != 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if(0 != (b & 16)) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if(0 != (b & 8)) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if((b & 4) != 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if((b & 2) != 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            if((b & 1) != 0) {
                treeIdx = this.tree[treeIdx];
            } else {
                ++treeIdx;
            }

            if((symbol = this.tree[treeIdx]) < 0) {
                data[offset++] = (byte)~symbol;
                if(offset >= maxOffset) {
                    break;
                }

                treeIdx = 0;
            }

            ++inputIdx;
        }

        // Counts the input bytes consumed, including a partly used last byte; decoding 0x40 with
        // the example tree and len 2 yields symbols 0 and 1 and returns 1.
        return inputIdx + 1 - srcOffset;
    }

}
