/**
 * Abstract base declaring fillBuffer to store a byte array and drainBuffer to read it back.
 */
public abstract class BufferAccessor {

    static boolean initialized = false;

    abstract byte[] drainBuffer(byte unused);

    abstract void fillBuffer(byte[] data, int unused);

    BufferAccessor() {
    }

}
