/**
 * Static-only holder of a State and a CacheEntry; its constructor always throws an Error.
 */
public final class StateHolder {

    static State state;
    static CacheEntry cacheEntry;

    StateHolder() throws Throwable {
        throw new Error();
    }

}
