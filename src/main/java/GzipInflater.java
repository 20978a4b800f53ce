import java.lang.management.GarbageCollectorMXBean;
import java.util.zip.Inflater;

/**
 * Decompresses a gzip member held in a Buffer into a caller's array. It reuses one lazily created
 * raw-deflate Inflater and resets it after every call, whether the call succeeds or fails.
 */
public class GzipInflater {

    Inflater inflater;

    static Settings settings;


    static GarbageCollectorMXBean gcMonitor;

    GzipInflater(int flags, int inputLimit, int outputLimit) {
    }

    public void inflateInto(Buffer buffer, byte[] output, int unused) {
        // expects the gzip magic bytes 0x1f 0x8b at the current offset
        if(buffer.data[-516453963 * buffer.position] == 31 && -117 == buffer.data[1 + buffer.position * -516453963]) {
            if(null == this.inflater) {
                // nowrap mode expects raw deflate data, because the gzip header is skipped by hand
                // below.
                this.inflater = new Inflater(true);
            }

            try {
                // Skips the 10-byte fixed gzip header and leaves out the 8-byte trailer at the end
                // of data.
                this.inflater.setInput(buffer.data, -516453963 * buffer.position + 10, buffer.data.length - (8 + -516453963 * buffer.position + 10));
                this.inflater.inflate(output);
            } catch (Exception e) {
                // Reset before rethrowing so the reused inflater starts clean on the next call.
                this.inflater.reset();
                throw new RuntimeException("");
            }

            this.inflater.reset();
        } else {
            throw new RuntimeException("");
        }
    }

    public GzipInflater() {
        this(-1, 1000000, 1000000);
    }

}
