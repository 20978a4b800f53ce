import java.util.Random;

/**
 * One tone of a synthesized sound effect, delay ms into it and duration ms long: oscillators of
 * one waveform whose pitch and loudness follow two envelopes, then a filter. As read: the pitch
 * envelope (its form byte, never 0, is the waveform: 1 square, 2 sine, 3 sawtooth, 4 noise; its
 * range in Hz), the volume envelope (its range in 16-bit amplitude), [oscillator count] and of
 * each [volume in percent][frequency, 256 = the tone's pitch, 2 bytes], the filter, then
 * [duration, 2 bytes][delay, 2 bytes].
 */
class SoundSegment {
	int delay;

	int duration;

	VolumeEnvelope pitch = new VolumeEnvelope();
	VolumeEnvelope volume = new VolumeEnvelope();
	int[] oscillatorVolumes;
	int[] oscillatorPitches;
	IirFilter filter = new IirFilter();
	VolumeEnvelope filterEnvelope = new VolumeEnvelope();

	void read(Buffer buffer) {
		// The order of these reads is the file's order; each one goes on from where the last
		// stopped.
		pitch.decode(buffer);
		volume.decode(buffer);
		int count = buffer.readUnsignedByte(0);
		oscillatorVolumes = new int[count];
		oscillatorPitches = new int[count];
		for (int index = 0; index < count; index++) {
			oscillatorVolumes[index] = buffer.readUnsignedByte(0);
			oscillatorPitches[index] = buffer.readUnsignedShort(0);
		}
		filter.decode(buffer, filterEnvelope);
		duration = buffer.readUnsignedShort(0);
		delay = buffer.readUnsignedShort(0);
	}

	// The tone's sampleCount samples at 22050 Hz, in 16-bit range.
	int[] render(int sampleCount, int durationMs) {
		int[] samples = new int[sampleCount];
		double[] phases = new double[oscillatorVolumes.length];
		double[] noise = new double[oscillatorVolumes.length];
		// Seed 0: the noise, and so every render, comes out the same each time.
		Random random = new Random(0);
		// Envelopes restart each render, so a tone renders the same twice.
		pitch.reset();
		volume.reset();
		for (int index = 0; index < sampleCount; index++) {
			// Envelope levels run 0 to 65536 across the range from start to end.
			double frequency = pitch.start + (double) (pitch.end - pitch.start) * pitch.nextLevel(sampleCount) / 65536;
			double amplitude = volume.start + (double) (volume.end - volume.start) * volume.nextLevel(sampleCount) / 65536;
			for (int oscillator = 0; oscillator < phases.length; oscillator++) {
				// Phase in cycles: frequency times pitch / 256, over the 22050 Hz rate. Example:
				// 441 Hz at pitch 256 advances 0.02 a sample.
				double phase = phases[oscillator] += frequency * oscillatorPitches[oscillator] / 256 / 22050;
				if (phase >= 1) {
					// Keeps only the fraction; each new cycle draws a fresh noise level, so noise
					// holds one value a cycle.
					phase = phases[oscillator] -= (int) phase;
					noise[oscillator] = random.nextDouble() * 2 - 1;
				}
				double wave;
				switch (pitch.form) {
				case 1:
					wave = phase < 0.5 ? 1 : -1;
					break;
				case 2:
					wave = Math.sin(2 * Math.PI * phase);
					break;
				case 3:
					wave = 2 * phase - 1;
					break;
				default:
					wave = noise[oscillator];
				}
				// Oscillators add, each at its percent; the sum can go past the 16-bit range.
				samples[index] += (int) (wave * amplitude * oscillatorVolumes[oscillator] / 100);
			}
		}
		// A filter with no zeros and no poles is passed over.
		if (filter.orders[0] + filter.orders[1] > 0) {
			applyFilter(samples);
		}
		return samples;
	}

	// The filter: its gain and zeros over the input, its poles over the output, the coefficients
	// following the filter envelope a step every 128 samples.
	void applyFilter(int[] samples) {
		// Zeros read the unfiltered copy; poles read the samples already filtered in place.
		int[] input = samples.clone();
		// Rounded up so the envelope reaches its end on the last block. Example: 300 samples give
		// 3 steps.
		int steps = (samples.length + 127) / 128;
		int zeros = 0;
		int poles = 0;
		filterEnvelope.reset();
		for (int index = 0; index < samples.length; index++) {
			if (index % 128 == 0) {
				float position = filterEnvelope.nextLevel(steps) / 65536.0F;
				zeros = filter.computeCoefficients(0, position);
				poles = filter.computeCoefficients(1, position);
			}
			long value = (long) input[index] * IirFilter.fixedScale;
			// tap < index keeps taps before the first sample out: the first samples use fewer.
			for (int tap = 0; tap < zeros && tap < index; tap++) {
				value += (long) input[index - tap - 1] * IirFilter.fixedCoefficients[0][tap];
			}
			for (int tap = 0; tap < poles && tap < index; tap++) {
				value -= (long) samples[index - tap - 1] * IirFilter.fixedCoefficients[1][tap];
			}
			// The sum is in 65536ths of a sample.
			samples[index] = (int) (value >> 16);
		}
	}
}
