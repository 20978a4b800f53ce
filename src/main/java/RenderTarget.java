/**
 * Keeps the static target pixel buffer, its row stride and the clip rectangle that every drawing
 * subclass shares; all clip edges start at 0.
 */
public class RenderTarget extends LinkNode {

    protected static int clipRight;
    public static int clipTop = 0;
    public static int viewHeight;
    public static int[] targetPixels;
    public static int clipBottom = 0;
    protected static int clipLeft = 0;
    public static int stride;

    static {
        clipRight = 0;
    }

    protected RenderTarget() {
    }
}
