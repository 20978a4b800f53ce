/**
 * Four-int vector: the copy constructor takes x, y, z and w from another instance, and the other
 * constructor leaves them at zero.
 */
public class VertexNormal {

    int y;
    int z;
    int x;
    static Cache2 cache;
    static String tag;
    static int counter;
    public static Bitmap screenBuffer;
    int w;

    VertexNormal(VertexNormal original) {
        x = 1 * original.x;
        y = 1 * original.y;
        z = 1 * original.z;
        w = 1 * original.w;
    }

    VertexNormal() {
    }
}
