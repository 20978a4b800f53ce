import java.util.HashMap;

/**
 * Static-only holder of a cache, archives, a count, a canvas height and a ChannelUpdater;
 * constructing it always throws.
 */
public class ResourceHolder {


    static ResourceCache cache;
    protected static int count = 0;
    static Archive[] archives;

    ResourceHolder() throws Throwable {
        throw new Error();
    }

    static {
        new HashMap<>();
    }

	static int canvasHeight;

	static ChannelUpdater instance;
}
