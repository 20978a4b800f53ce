public final class Widget extends KeyedNode {

    int[] values;
    int posX;
    int timer;
    int posY;
    FrameInfo frame;
    Placement placement;
    int uid;
    boolean hidden;
    int id;
    boolean disabled;
    ViewBounds listener;
    SlotInfo layer;
    State state;
    TileInfo tile;
    int lifetime;
    int flags;
    ModelInfo[] children;
    int depth;
    int index;
    static boolean debugMode;
    int maxSize;
    int version;
    Widget parent;
    boolean dirty;
    static Sprite pool;
    // The tiles of the loaded scene, by plane, x and y.
    static Widget[][][] scene;
    // The tile under the mouse in the last frame drawn, or -1.
    static int hoverX = -1;
    static int hoverY = -1;

    /**
     * Starts with five value slots and five child slots. uid is derived from the stored id.
     */
    Widget(int id, int posX, int posY) {
        this.values = new int[5];
        this.children = new ModelInfo[5];
        this.timer = 0;
        this.uid = (this.id = id * 763699395) * -342717721;
        this.posX = posX * 178816915;
        this.posY = -898829983 * posY;
    }
}
