/**
 * Static-only holder of two long values and a byte table; its constructor always throws.
 */
public class LongHolder {

    static long high = 0L;
    static long low = 0L;

    static byte[][] stateBytes;

    LongHolder() throws Throwable {
        throw new Error();
    }

}
