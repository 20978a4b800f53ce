/**
 * Plain holder for a frame's size, timing, flags, index and two model references.
 */
public final class FrameInfo {

    int width;
    int height;
    int pixelCount;
    public ModelBase bitmap;
    int flags;
    int delay;
    public int offset = 0;
    public ModelBase atlas;
    int index;
    int mode = 0;
    int count;

    FrameInfo() {
    }
}
