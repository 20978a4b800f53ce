/*
 * Reads one length-prefixed response from a URL stream opened through the toolkit, reading only
 * what available() reports so it does not block. Each readResponse call goes through up to three
 * steps: waiting for the stream, reading a four-byte length, then reading that many payload bytes.
 * Progress is kept in fields between calls. It returns null until the payload is complete, then
 * the payload. A failed open, a negative length or a call after the 30-second deadline throws
 * IOException.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class UrlLoader {

    static int[] sharedTable;
    CacheNode source;
    DataInputStream input;
    byte[] header = new byte[4];
    /**
     * Stored scaled; reads multiply by -1389060797.
     */
    int headerBytesRead;
    byte[] payload;
    /**
     * Stored scaled; reads multiply by -1774462409.
     */
    int payloadBytesRead;
    /**
     * Stored scaled; compared with the clock after multiplying by 2628989330436999179L.
     */
    long deadline;
    /**
     * Compared, after multiplying by -1812357917, with 0, 1 and 2 for the waiting, length and
     * payload steps.
     */
    int state;





    byte[] readResponse(byte unused) throws IOException {

        if (Utilities.currentTimeMillis(1247020779) > deadline * 2628989330436999179L) {
            throw new IOException();
        } else {
            if (0 == -1812357917 * this.state) {
                // A source state of 2 throws, 1 takes value as the input stream, and any other
                // state leaves this call waiting.
                if (this.source.state == 2) {
                    throw new IOException();
                }

                if (1 == this.source.state) {
                    this.input = (DataInputStream) this.source.value;
                    this.state = -1595373365;
                }
            }

            // the response starts with a four-byte payload length
            if (-1812357917 * this.state == 1) {
                int available = this.input.available();
                if (available > 0) {
                    // Reads no more than the header bytes still missing, so no payload bytes are
                    // taken early.
                    if (available + -1389060797 * this.headerBytesRead > 4) {
                        available = 4 - -1389060797 * this.headerBytesRead;
                    }

                    this.headerBytesRead += this.input.read(this.header, -1389060797 * this.headerBytesRead, available) * 1793447787;
                    if (4 == -1389060797 * this.headerBytesRead) {
                        int length = new Buffer(this.header).readInt(1113366566);
                        if (length < 0) {
                            throw new IOException();
                        }
                        this.payload = new byte[length];
                        this.state = 1104220566;
                    }
                }
            }

            if (2 == -1812357917 * this.state) {
                int available = this.input.available();
                if (available > 0) {
                    // Caps the read at what the payload still needs.
                    if (available + -1774462409 * this.payloadBytesRead > this.payload.length) {
                        available = this.payload.length - -1774462409 * this.payloadBytesRead;
                    }

                    this.payloadBytesRead += this.input.read(this.payload, -1774462409 * this.payloadBytesRead, available) * -161154169;
                    if (this.payloadBytesRead * -1774462409 == this.payload.length) {
                        return this.payload;
                    }
                }
            }

            return null;
        }
    }

    UrlLoader(Toolkit toolkit, URL url) {
        this.source = toolkit.openUrlStream(url, 1867547872);
        this.state = 0;
        // Deadline is 30 seconds after construction, stored scaled.
        this.deadline = (30000L + Utilities.currentTimeMillis(-946572794)) * -300751232223870045L;
    }



}
