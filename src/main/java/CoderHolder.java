/**
 * Holds one shared CompressionState in a static field; the constructor always throws, so no
 * instance is created.
 */
public final class CoderHolder {

    static CompressionState instance = new CompressionState();

    CoderHolder() throws Throwable {
        throw new Error();
    }

}
