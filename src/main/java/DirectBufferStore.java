import java.nio.ByteBuffer;

/**
 * Keeps a copy of a byte array in a direct ByteBuffer sized exactly to it. Every write method
 * allocates a fresh buffer and puts the data, and every read method copies the whole capacity back
 * out. A read before any write fails because buffer starts null.
 */
public class DirectBufferStore extends BufferAccessor{

    ByteBuffer buffer;

    @Override
    void fillBuffer(byte[] data, int unused) {
            buffer = ByteBuffer.allocateDirect(data.length);
            buffer.position(0);
            buffer.put(data);
    }

    @Override
    byte[] drainBuffer(byte unused) {
        byte[] result = new byte[buffer.capacity()];
        // put left the position at the end, so rewinding lets get read all capacity bytes instead
        // of underflowing.
        buffer.position(0);
        buffer.get(result);
        return result;
    }

    void storeBytes(byte[] data) {
        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.position(0);
        buffer.put(data);
    }

    byte[] snapshotBytes() {
        byte[] result = new byte[buffer.capacity()];
        buffer.position(0);
        buffer.get(result);
        return result;
    }

    DirectBufferStore() {
    }

    void writeBytes(byte[] data) {
        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.position(0);
        buffer.put(data);
    }

    byte[] readBytes() {
        byte[] result = new byte[buffer.capacity()];
        buffer.position(0);
        buffer.get(result);
        return result;
    }

    void putBytes(byte[] data) {
        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.position(0);
        buffer.put(data);
    }

}
