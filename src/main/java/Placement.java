/**
 * Stores a rectangle with a pitch, flags and a visibility flag. The constructor multiplies each
 * int by a fixed constant before storing it, so the fields do not hold the passed values directly.
 */
public final class Placement {

    int flags;
    int y;
    int width;
    static SoundCodec codec;
    int pitch;
    boolean visible;
    int height;
    static int instanceCount;
    int x;
    static short[] shortBuffer;

    Placement(int x, int y, int width, int height, int pitch, int flags, boolean visible) {
        this.visible = true;
        this.x = -209529209 * x;
        this.y = y * 999262687;
        this.width = width * 550729141;
        this.height = -533484197 * height;
        this.pitch = 1028884223 * pitch;
        this.flags = flags * 1119347139;
        this.visible = visible;
    }
}
