/*
 * Static cache state only: ready starts false, entries is a Hashtable of initial capacity 16, and
 * construction throws.
 */
import java.io.File;
import java.util.Hashtable;

public class ResourceCache {
	static Archive archive;
	static File cacheDir;
	public static short[] palette;
	static boolean ready = false;
	static Hashtable entries = new Hashtable(16);

	ResourceCache() throws Throwable {
		throw new Error();
	}
}
