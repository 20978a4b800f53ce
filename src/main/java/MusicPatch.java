/**
 * An instrument of the music: group program (the 7-bit program with its channel's bank above
 * it, channel 10's drums from 128) of the instruments archive (index 14), file 0. The file gives
 * a zone count, then of each zone the highest key it plays (from the key after the last zone's),
 * its sample (a group of the Vorbis samples, index 15, or from 32768 on a sound effect, index 4)
 * and the key at which that sample sounds at its own pitch.
 */
class MusicPatch {
	int[] sampleIds = new int[128];
	int[] rootKeys = new int[128];
	SoundSample[] samples = new SoundSample[128];

	// Null while the file is on its way.
	static MusicPatch load(int program) {
		byte[] data = CacheEntry.archives[14].getFile(program, 0, 0);
		if (data == null) {
			return null;
		}
		MusicPatch patch = new MusicPatch();
		// -1 marks keys that no zone covers; loadSamples passes over them.
		java.util.Arrays.fill(patch.sampleIds, -1);
		Buffer buffer = new Buffer(data);
		int key = 0;
		// Zones run upward: each fills from the key after the last zone's highest key up to its
		// own. A zone whose highest key is below the running key fills nothing.
		for (int zones = buffer.readUnsignedByte(0); zones > 0; zones--) {
			int last = buffer.readUnsignedByte(0);
			int sample = buffer.readUnsignedShort(0);
			int root = buffer.readUnsignedByte(0);
			for (; key <= last; key++) {
				patch.sampleIds[key] = sample;
				patch.rootKeys[key] = root;
			}
		}
		return patch;
	}

	// Loads the samples of the keys played (keys[key] not 0); false while a file is on its way.
	boolean loadSamples(byte[] keys) {
		boolean ready = true;
		for (int key = 0; key < 128; key++) {
			if (keys[key] != 0 && samples[key] == null && sampleIds[key] >= 0) {
				SoundSample sample = loadSample(sampleIds[key]);
				ready &= sample != null;
				// One load serves every later key with the same sample id. While the file is still
				// coming the sample is null, so those keys are tried again on the next call.
				for (int other = key; other < 128; other++) {
					if (sampleIds[other] == sampleIds[key]) {
						samples[other] = sample;
					}
				}
			}
		}
		return ready;
	}

	// A sample resampled to the output rate; null while its files are on their way.
	static SoundSample loadSample(int id) {
		SoundSample sample;
		if (id >= 32768) {
			byte[] data = CacheEntry.archives[4].getFile(id - 32768, 0, 0);
			if (data == null) {
				return null;
			}
			sample = new SoundEffect(new Buffer(data)).toAudioClip();
		} else {
			VorbisDecoder decoder = VorbisDecoder.load(CacheEntry.archives[15], id);
			if (decoder == null) {
				return null;
			}
			sample = decoder.takeSamples(null);
		}
		// Resampled to the output rate once, here, so a voice at step 1 reads one source sample
		// per output frame.
		return sample.transform(new Resampler(sample.sampleRate, AudioMixer.sampleRate * 1548144289));
	}
}
