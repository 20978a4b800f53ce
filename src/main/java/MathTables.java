public class MathTables extends RenderTarget {

    static boolean smoothing = false;
    static boolean dithering = false;
    public static boolean alphaEnabled = true;
    static boolean active = false;
    static int mode = 0;
    public static int windowSize = 512;
    static int[] scratch = new int[1024];
    public static TextureSource source;
    static int scrollX;
    static int scrollY;
    static int spanStart;
    static int spanEnd;
    static int rowCount;
    static int lastIndex;
    static int counter;
    public static int[] gammaTable = new int[65536];
    static int pendingCount;
    static int[] shortRecip = new int[512];
    static int[] longRecip = new int[2048];
    public static int[] sinTable = new int[2048];
    public static int[] cosTable = new int[2048];

    static {
        // Fixed-point reciprocals, for example shortRecip[3] = 10922. Index 0 stays 0.
        for (int n = 1; n < 512; n++) {
            shortRecip[n] = 32768 / n;
        }
        for (int n = 1; n < 2048; n++) {
            longRecip[n] = 65536 / n;
        }
        for (int n = 0; n < 2048; n++) {
            // 2048 steps make a full turn, so index 512 is a quarter turn. Values are scaled by
            // 65536.
            sinTable[n] = (int) (65536.0 * Math.sin(n * 0.0030679615));
            cosTable[n] = (int) (65536.0 * Math.cos(n * 0.0030679615));
        }
    }

    /**
     * Static tables only. Construction always throws.
     */
    MathTables() throws Throwable {
        throw new Error();
    }
}
