/**
 * The number of the cache store in use.
 */
class CacheConfig {
	static int storeId;

	/**
	 * Holds only statics; the constructor throws so that no instance is ever made.
	 */
	CacheConfig() throws Throwable {
		throw new Error();
	}
}
