import java.awt.Component;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The sound device: a javax.sound.sampled line for each mixer (by its channel id), in 16-bit
 * PCM. Where no line opens, as on a machine without a sound device, the line is the stand-in
 * ClockedLine (stubs/sound).
 */
class DeviceSink implements SoundSink {
	AudioFormat format;
	SourceDataLine[] lines = new SourceDataLine[2];
	byte[] bytes;

	// The format of every line.
	@Override
	public void attach(Component component, int sampleRate, boolean stereo, int guard) {
		// Signed little-endian 16-bit samples, so a frame is 2 bytes in mono and 4 in stereo.
		format = new AudioFormat(sampleRate, 16, stereo ? 2 : 1, true, false);
		// Room for 256 frames: 512 bytes in mono, 1024 in stereo.
		bytes = new byte[256 * format.getFrameSize()];
	}

	// Opens line id with room for the frames given.
	@Override
	public void open(int id, int frames, byte guard) throws Exception {
		// The line's buffer in bytes. Example: 2048 stereo frames give 8192.
		int size = frames * format.getFrameSize();
		try {
			lines[id] = AudioSystem.getSourceDataLine(format);
			lines[id].open(format, size);
		} catch (Exception e) {
			// The fallback is opened with the same format and size, so callers see the same line
			// interface.
			lines[id] = new ClockedLine(id);
			lines[id].open(format, size);
		}
		lines[id].start();
	}

	// The frames written to line id that it has not played yet.
	@Override
	public int bufferedFrames(int id, int guard) {
		// available is the free space in bytes; the buffer size minus it is what is queued,
		// divided into frames.
		return (lines[id].getBufferSize() - lines[id].available()) / format.getFrameSize();
	}

	// Writes 256 frames of the mix to line id, clamped to 16 bits.
	@Override
	public void fill(int id, int[] mix, byte guard) {
		// One int of mix per 16-bit value: 256 in mono, or 512 interleaved in stereo, read from
		// index 0.
		for (int index = 0; index < bytes.length / 2; index++) {
			int value = Math.max(-32768, Math.min(32767, mix[index]));
			// Low byte first, as the format is little-endian.
			bytes[index * 2] = (byte) value;
			bytes[index * 2 + 1] = (byte) (value >> 8);
		}
		lines[id].write(bytes, 0, bytes.length);
	}

	// Closes line id.
	@Override
	public void close(int id, int guard) {
		// Closing an id that is not open does nothing; after a close, open can make the line
		// again.
		if (lines[id] != null) {
			lines[id].close();
			lines[id] = null;
		}
	}

	// Drops what line id holds.
	@Override
	public void flush(int id, byte guard) {
		if (lines[id] != null) {
			lines[id].flush();
		}
	}
}
