/**
 * Lets renderers ask for a texture's origin, flip flag, pixels and compact flag by index;
 * TextureManager implements it.
 */
public interface TextureSource {
    int getOrigin(int index, int sub);
    boolean isFlipped(int index, int sub);
    int[] getPixels(int index, int sub);
    boolean isCompact(int index, byte flag);
}
