public class SoundSample extends Slot {
	public int sampleRate;
	public byte[] data;
	public boolean looping;
	int loopStart;
	public int loopEnd;

	public SoundSample transform(Resampler resampler) {
		this.data = resampler.resample(this.data, -1295948137);
		this.sampleRate = resampler.scaleSampleCount(this.sampleRate, (byte) -15);
		if (this.loopEnd == this.loopStart) {
			this.loopEnd = resampler.mapSampleIndex(this.loopEnd, 1164834473);
			this.loopStart = this.loopEnd;
		} else {
			this.loopEnd = resampler.mapSampleIndex(this.loopEnd, -1925475459);
			this.loopStart = resampler.mapSampleIndex(this.loopStart, -69762073);
			if (this.loopEnd == this.loopStart) {
				--this.loopEnd;
			}
		}

		return this;
	}

	SoundSample(int sampleRate, byte[] data, int loopEnd, int loopStart) {
		this.sampleRate = sampleRate;
		this.data = data;
		this.loopEnd = loopEnd;
		this.loopStart = loopStart;
	}

	SoundSample(int sampleRate, byte[] data, int loopEnd, int loopStart, boolean looping) {
		this.sampleRate = sampleRate;
		this.data = data;
		this.loopEnd = loopEnd;
		this.loopStart = loopStart;
		this.looping = looping;
	}
}
