/**
 * Min and max bounds, first and last ModelBase, index, depth and flags; depth and flags start at
 * 0.
 */
public final class ViewBounds {

    int minX;
    int minY;
    int maxX;
    public ModelBase firstChild;
    int maxY;
    public ModelBase lastChild;
    int index;
    int depth;
    static Archive cache;
    static int cacheCount;
    public int flags = 0;


    ViewBounds() {
        this.depth = 0;
    }
}
