/**
 * Mutable working state made of buffer positions, running totals and lookup tables; the
 * constructor allocates every array field except input and output at fixed sizes, and one shared
 * instance lives in CoderHolder.
 */
public final class CompressionState {

    int nextIn;
    final int maxAlphaSize = 16;
    final int maxCodeLen = 258;
    final int minCodeLen = 6;
    int availIn;
    int[] cumulativeCounts;
    byte[] input;
    int totalInLow;
    int totalInHigh;
    byte[] output;
    int nextOut;
    int availOut;
    final int blockSizeMax = 18002;
    byte[][] codeLengths;
    int totalOutLow;
    int totalOutHigh;
    int bitBuffer;
    int bitsLive;
    int blockSize100k;
    int[][] base;
    int[][] limit;
    int[] byteCounts;
    static int primaryPort;
    int[] minLengths;
    int[][] perm;
    boolean[] inUse;
    boolean[] inUse16;
    byte[] seqToUnseq;
    byte outChar;
    int[] mtfBase;
    byte[] selector;
    byte[] selectorMtf;
    final int groupSize;
    int outLength;
    int origPtr;
    final int blockBytes;
    byte[] mtfa;
    int tPos;
    int inUseCount;
    static Archive[] archives;

    CompressionState() {
        groupSize = 50;
        // blockBytes is assigned before the mtfa allocation below reads it, which gives mtfa 4096
        // entries.
        this.blockBytes = 0x1000;
        this.totalInLow = 0;
        this.nextOut = 0;
        this.byteCounts = new int[256];
        // One entry more than the 256 byteCounts entries.
        this.cumulativeCounts = new int[257];
        this.inUse = new boolean[256];
        this.inUse16 = new boolean[16];
        this.seqToUnseq = new byte[256];
        this.mtfa = new byte[this.blockBytes];
        this.mtfBase = new int[16];
        // selector and selectorMtf both get blockSizeMax, 18002 entries.
        this.selector = new byte[this.blockSizeMax];
        this.selectorMtf = new byte[this.blockSizeMax];
        // Six rows of 258 entries, matching maxCodeLen; limit, base and perm use the same shape,
        // and minLengths has one slot per row.
        this.codeLengths = new byte[6][258];
        this.limit = new int[6][258];
        this.base = new int[6][258];
        this.perm = new int[6][258];
        this.minLengths = new int[6];
    }
}
