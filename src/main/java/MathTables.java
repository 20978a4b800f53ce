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
     * Fills the triangle of screen corners (x, y), at depths z, inside the clip. Without texels
     * each corner's shade is an HSL colour, blended across the face and drawn through gammaTable;
     * with texels it is the corner's lightness (0 to 127) over a square texture (texels of 0 are
     * transparent) that (u, w) place, true to perspective. alpha (0 opaque, 255 unseen) mixes
     * the face with what lies behind it.
     */
    static void drawTriangle(int[] x, int[] y, int[] z, int[] shade, float[] u, float[] w, int[] texels, int alpha) {
        double area = edge(x[0], y[0], x[1], y[1], x[2], y[2]);
        if (area == 0) {
            return;
        }
        int size = texels == null ? 0 : (int) Math.sqrt(texels.length);
        double[] far = {1.0 / z[0], 1.0 / z[1], 1.0 / z[2]};
        int bottom = Math.min(clipBottom - 1, Math.max(y[0], Math.max(y[1], y[2])));
        int right = Math.min(clipRight - 1, Math.max(x[0], Math.max(x[1], x[2])));
        for (int row = Math.max(clipTop, Math.min(y[0], Math.min(y[1], y[2]))); row <= bottom; row++) {
            for (int column = Math.max(clipLeft, Math.min(x[0], Math.min(x[1], x[2]))); column <= right; column++) {
                // Each corner weighs as much as the triangle the point makes with the other two.
                double a = edge(x[1], y[1], x[2], y[2], column, row) / area;
                double b = edge(x[2], y[2], x[0], y[0], column, row) / area;
                double c = 1.0 - a - b;
                if (a < 0 || b < 0 || c < 0) {
                    continue;
                }
                int light = (int) Math.round(a * shade[0] + b * shade[1] + c * shade[2]);
                int rgb = gammaTable[light & 65535];
                if (texels != null) {
                    double depth = a * far[0] + b * far[1] + c * far[2];
                    int across = (int) Math.floor((a * u[0] * far[0] + b * u[1] * far[1] + c * u[2] * far[2]) / depth * size) & size - 1;
                    int down = (int) Math.floor((a * w[0] * far[0] + b * w[1] * far[1] + c * w[2] * far[2]) / depth * size) & size - 1;
                    int texel = texels[down * size + across];
                    if (texel == 0) {
                        continue;
                    }
                    rgb = (texel >> 16 & 255) * light >> 7 << 16 | (texel >> 8 & 255) * light >> 7 << 8 | (texel & 255) * light >> 7;
                }
                int pixel = column + row * stride;
                targetPixels[pixel] = alpha == 0 ? rgb : Utilities.blend(rgb, 256 - alpha, targetPixels[pixel], alpha);
            }
        }
    }

    // Twice the signed area of the triangle a, b, p.
    static double edge(int ax, int ay, int bx, int by, int px, int py) {
        return (double) (bx - ax) * (py - ay) - (double) (by - ay) * (px - ax);
    }

    /**
     * Static tables only. Construction always throws.
     */
    MathTables() throws Throwable {
        throw new Error();
    }
}
