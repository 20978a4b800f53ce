/**
 * Byte sample data with its rate and loop bounds; transform passes data, rate and loop points
 * through a Resampler and returns this same object.
 */
public class SoundSample extends Slot {
	public int sampleRate;
	public byte[] data;
	public boolean looping;
	int loopEnd;
	public int loopStart;

	public SoundSample transform(Resampler resampler) {
		this.data = resampler.resample(this.data, -1295948137);
		this.sampleRate = resampler.scaleSampleCount(this.sampleRate, (byte) -15);
		// A zero-length loop is mapped once and stays zero-length.
		if (this.loopStart == this.loopEnd) {
			this.loopStart = resampler.mapSampleIndex(this.loopStart, 1164834473);
			this.loopEnd = this.loopStart;
		} else {
			this.loopStart = resampler.mapSampleIndex(this.loopStart, -1925475459);
			this.loopEnd = resampler.mapSampleIndex(this.loopEnd, -69762073);
			// Distinct loop points that map to the same index are pulled one apart, so the loop
			// keeps a nonzero length.
			if (this.loopStart == this.loopEnd) {
				--this.loopStart;
			}
		}

		return this;
	}

	SoundSample(int sampleRate, byte[] data, int loopStart, int loopEnd) {
		this.sampleRate = sampleRate;
		this.data = data;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
	}

	SoundSample(int sampleRate, byte[] data, int loopStart, int loopEnd, boolean looping) {
		this.sampleRate = sampleRate;
		this.data = data;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
		this.looping = looping;
	}
}
