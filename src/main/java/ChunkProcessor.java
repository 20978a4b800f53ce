/**
 * Abstract base whose subclasses implement process, a boolean test on coordinates, a floor and a
 * CollisionMap.
 */
public abstract class ChunkProcessor {

    public int start;
    public int end;
    static int fallbackPort;
    public int step;
    public int size;

    protected abstract boolean process(int x, int y, int floor, CollisionMap cm, int tileHeight);

    protected ChunkProcessor() {
    }

}
