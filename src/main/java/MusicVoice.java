/**
 * A note of the music: its instrument's sample from the start, a step of 2^(1/12) a key above
 * the key at which the sample sounds at its own pitch, over the sample's loop (if it has one)
 * again and again until the note is let go; at the note's velocity (as its volume), its
 * channel's volume and the player's.
 */
class MusicVoice extends PcmVoice {
	RenderState2 player;
	int channel;
	int key;
	double place;
	double step;

	MusicVoice(RenderState2 player, SoundSample sample, int root, int channel, int key, int velocity) {
		// One loop when the sample has one, so the note sustains. MusicVoice never counts the
		// loops down, so it loops until released.
		super(sample, velocity, sample.loopStart < sample.loopEnd ? 1 : 0);
		this.player = player;
		this.channel = channel;
		this.key = key;
		// Example: key 72 on root 60 gives step 2, an octave up; key 48 gives 0.5.
		step = Math.pow(2, (key - root) / 12.0);
	}

	@Override
	boolean ended() {
		return place >= sample.data.length;
	}

	// Lets the note go, if it is the key given of the channel given.
	void release(int channel, int key) {
		if (channel == this.channel && key == this.key) {
			// Moving the place to the end makes ended() true at once, so a released note stops
			// with no tail.
			place = sample.data.length;
		}
	}

	@Override
	protected void fill(int[] buffer, int offset, int length) {
		int channels = AudioSettings.stereo ? 2 : 1;
		byte[] data = sample.data;
		// 16129 is 127 * 127, so velocity 127 on a channel at volume 127 plays at the player's
		// volume.
		double gain = player.volume * volume * player.channelVolumes[channel] / 16129.0;
		for (int frame = offset; frame < offset + length && !ended(); frame++) {
			int index = (int) place;
			// Linear interpolation toward the next sample; the last sample pairs with itself.
			int next = Math.min(index + 1, data.length - 1);
			int value = (int) ((data[index] + (data[next] - data[index]) * (place - index)) * gain);
			for (int channel = 0; buffer != null && channel < channels; channel++) {
				buffer[frame * channels + channel] += value;
			}
			place += step;
			if (loops > 0 && place >= loopEnd) {
				// Steps back by the loop's length, keeping the fractional overshoot so the pitch
				// stays even.
				place -= loopEnd - loopStart;
			}
		}
	}
}
