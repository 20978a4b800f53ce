/*
 * Contract for an audio output keyed by id: attach to an AWT component with rate and layout, open,
 * fill with mixed samples, poll buffered frames, flush, close.
 */
import java.awt.Component;

public interface SoundSink {
	void flush(int id, byte code);

	void attach(Component component, int sampleRate, boolean stereo, int code) throws Exception;

	void fill(int id, int[] mix, byte code);

	int bufferedFrames(int id, int code);

	void close(int id, int code);

	void open(int id, int frames, byte code) throws Exception;
}
