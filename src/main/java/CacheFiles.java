import java.io.File;

/**
 * The cache files client.init opens, and where it looks for them.
 */
class CacheFiles {
	static int indexCount;
	static String homeDirectory;
	static String[] searchPaths;
	static File cacheDirectory;
	static StreamBuffer randomFile;
	static StreamBuffer dataFile;
	static StreamBuffer masterIndex;

	/**
	 * Holds only statics; the constructor throws so that no instance is ever made.
	 */
	CacheFiles() throws Throwable {
		throw new Error();
	}
}
