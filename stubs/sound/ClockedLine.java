import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

/**
 * Stands in for a sound device's output line, for machines that have none: it plays nothing,
 * but takes the samples at the real rate (what is written stays queued until the clock has
 * played it, and a write waits for room), so that the mixer above it keeps time. With the system
 * property stubs.sound set to a path prefix, line ID also writes all it takes to PREFIXID.wav.
 */
public class ClockedLine implements SourceDataLine {
	static final RandomAccessFile[] files = new RandomAccessFile[2];
	int id;
	AudioFormat format;
	int bufferSize;
	boolean open;
	boolean running;
	// Frames written and not yet played; the time they were last counted.
	double queued;
	long clock;

	public ClockedLine(int id) {
		this.id = id;
	}

	@Override
	public void open(AudioFormat format, int bufferSize) {
		this.format = format;
		this.bufferSize = bufferSize;
		open = true;
	}

	@Override
	public void open(AudioFormat format) {
		open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
	}

	/**
	 * Opens nothing, unlike a real line, which opens with a default format.
	 */
	@Override
	public void open() {
	}

	@Override
	public synchronized int available() {
		long now = System.nanoTime();
		if (running) {
			queued = Math.max(0, queued - (now - clock) * (double) format.getFrameRate() / 1e9);
		}
		clock = now;
		return bufferSize - (int) Math.ceil(queued) * format.getFrameSize();
	}

	@Override
	public int write(byte[] data, int offset, int length) {
		while (available() < length) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return 0;
			}
		}
		synchronized (this) {
			queued += length / format.getFrameSize();
		}
		String prefix = System.getProperty("stubs.sound");
		if (prefix != null) {
			record(prefix + id + ".wav", data, offset, length);
		}
		return length;
	}

	// Adds the bytes to the line's file and brings its WAV header up to date.
	void record(String name, byte[] data, int offset, int length) {
		synchronized (files) {
			try {
				if (files[id] == null) {
					files[id] = new RandomAccessFile(name, "rw");
					files[id].setLength(44);
				}
				RandomAccessFile file = files[id];
				file.seek(file.length());
				file.write(data, offset, length);
				int size = (int) file.length() - 44;
				int frame = format.getFrameSize();
				ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
				header.put("RIFF".getBytes()).putInt(size + 36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1);
				header.putShort((short) format.getChannels()).putInt((int) format.getFrameRate()).putInt((int) format.getFrameRate() * frame);
				header.putShort((short) frame).putShort((short) 16).put("data".getBytes()).putInt(size);
				file.seek(0);
				file.write(header.array());
			} catch (IOException e) {
				System.err.println("stand-in line: " + e);
			}
		}
	}

	@Override
	public synchronized void drain() {
		while (running && available() < bufferSize) {
			try {
				wait(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public synchronized void flush() {
		queued = 0;
	}

	@Override
	public synchronized void start() {
		available();
		running = true;
	}

	@Override
	public synchronized void stop() {
		available();
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isActive() {
		return running;
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Always 0, where a real line counts the frames it has played.
	 */
	@Override
	public int getFramePosition() {
		return 0;
	}

	@Override
	public long getLongFramePosition() {
		return 0;
	}

	@Override
	public long getMicrosecondPosition() {
		return 0;
	}

	@Override
	public float getLevel() {
		return -1;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(SourceDataLine.class);
	}

	@Override
	public void close() {
		open = false;
		running = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException();
	}

	/**
	 * Ignored, so no OPEN, START, STOP or CLOSE events are sent, unlike a real line.
	 */
	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}
}
