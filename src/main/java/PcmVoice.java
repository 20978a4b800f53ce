/**
 * A voice that plays a sample at the output rate, at a volume of 0 to 255, playing its loop (the
 * whole sample when it has none) the times asked over again.
 */
class PcmVoice extends Effect {
	SoundSample sample;
	int volume;
	int loops;
	int position;
	int loopStart;
	int loopEnd;

	PcmVoice(SoundSample sample, int volume, int loops) {
		this.sample = sample;
		// The sample is this voice's parent; prepareStream resets the parent's priority.
		this.parent = sample;
		this.volume = volume;
		this.loops = loops;
		loopStart = sample.loopStart;
		loopEnd = sample.loopEnd;
		// With no loop of its own, the whole sample is the loop, so loops replays it whole.
		if (loopStart >= loopEnd) {
			loopStart = 0;
			loopEnd = sample.data.length;
		}
	}

	boolean ended() {
		return position >= sample.data.length;
	}

	@Override
	protected Effect firstChild() {
		return null;
	}

	@Override
	protected Effect nextChild() {
		return null;
	}

	@Override
	protected int readSample() {
		return 1;
	}

	@Override
	protected void skip(int length) {
		// Skipping moves the position as playing would, loops included.
		fill(null, 0, length);
	}

	// Adds the next frames to the buffer (to both channels in stereo); with no buffer it only
	// moves on.
	@Override
	protected void fill(int[] buffer, int offset, int length) {
		int channels = AudioSettings.stereo ? 2 : 1;
		for (int frame = offset; frame < offset + length && !ended(); frame++) {
			for (int channel = 0; buffer != null && channel < channels; channel++) {
				buffer[frame * channels + channel] += sample.data[position] * volume;
			}
			// Checked after the step. Example: loops 2 plays the loop three times in all, then the
			// rest of the sample to its end.
			if (++position == loopEnd && loops > 0) {
				loops--;
				position = loopStart;
			}
		}
	}
}
