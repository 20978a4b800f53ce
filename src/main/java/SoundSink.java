import java.awt.Component;

public interface SoundSink {
	void setVolume(int volume, byte code);

	void attach(Component component, int size, boolean enabled, int code) throws Exception;

	void fill(int count, int[] samples, byte code);

	int readSample(int index, int code);

	void setPosition(int position, int code);

	void writeSample(int index, int value, byte code) throws Exception;
}
