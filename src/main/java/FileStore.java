/*
 * Wraps a RandomAccessFile with a byte ceiling: reads and writes go straight to the file while a
 * position counter advances by the bytes moved. A write that would pass the ceiling fails with
 * EOFException. The ceiling and position are stored multiplied by fixed constants and multiplied
 * by other constants when compared, so both fields must only be changed through these methods.
 * closeFile nulls the handle after closing, which makes repeated calls and the finalizer harmless.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileStore {

    RandomAccessFile file;
    long limit;
    long position;
    public static CacheArchive resources;



    final void seekTo(long offset) throws IOException {

        this.file.seek(offset);
        this.position = 6688646125153532109L * offset;

    }

    /**
     * Rejects any write whose end would pass the ceiling; before throwing, it writes a single byte
     * just past the ceiling. Otherwise the bytes are written and position grows by length.
     */
    public final void writeBytes(byte[] buffer, int offset, int length, int marker) throws IOException {

        if (length + this.position * 3313211108895290373L > this.limit * 2299547363658823539L) {
            this.file.seek(2299547363658823539L * this.limit + 1L);
            this.file.write(1);
            throw new EOFException();
        } else {
            this.file.write(buffer, offset, length);
            this.position += length * 6688646125153532109L;
        }
    }

    public final void closeFile(int marker) throws IOException {

        if (this.file != null) {
            this.file.close();
            this.file = null;
        }

    }

    /**
     * A maxLength of -1 means no ceiling; an existing file already at or above the ceiling is
     * deleted before it is opened.
     */
    public FileStore(File file, String mode, long maxLength) throws IOException {
        if (-1L == maxLength) {
            maxLength = Long.MAX_VALUE;
        }

        if (file.length() >= maxLength) {
            file.delete();
        }

        this.file = new RandomAccessFile(file, mode);
        this.limit = maxLength * 3581286829766804923L;
        this.position = 0L;
        // For a nonempty file not opened read-only, the first byte is read and written back at
        // offset 0, leaving the contents unchanged; the final seek returns to offset 0 either way.
        int firstByte = this.file.read();
        if (firstByte != -1 && !mode.equals("r")) {
            this.file.seek(0L);
            this.file.write(firstByte);
        }

        this.file.seek(0L);

    }

    public final long size(int marker) throws IOException {

        return this.file.length();

    }

    @Override
    protected void finalize() throws Throwable {
        if (null != this.file) {
            System.out.println("");
            this.closeFile(-490941411);
        }
    }

    /**
     * Returns the RandomAccessFile.read count, which is -1 at end of file; only positive counts
     * advance position.
     */
    public final int readBytes(byte[] buffer, int offset, int length, byte marker) throws IOException {
        int read = this.file.read(buffer, offset, length);
        if (read > 0) {
            this.position += read * 6688646125153532109L;
        }

        return read;
    }
}
