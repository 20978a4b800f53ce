/*
 * Tests the audio path: a sound effect taken from cache files through the mixer into a wave file,
 * synthesis of one-tone segments with a volume envelope and a low-pass filter, resampling, and
 * looped PCM playback. tone writes a segment's bytes in the order SoundSegment.read consumes them,
 * render turns the segment into samples, and peak and pitch measure the result. The mixer test
 * writes GameServer's groups into fresh cache files and registers archive 4. It then starts audio
 * with its line sent to a file named by the stubs.sound property, and after shutting everything
 * down it reads that file back as line0.wav.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundTest {

	@TempDir
	Path home;

	StreamBuffer open(String name) throws Exception {
		// Each store is a file in the temporary cache directory, opened read-write with a size
		// limit of 1 << 24 bytes, under a StreamBuffer of 5200.
		return new StreamBuffer(new FileStore(Utilities.getCacheFile(name, 0), "rw", 1 << 24), 5200, 0);
	}

	// A one-tone segment: waveform, pitch in Hz, volume envelope points (x, y) over 0..32767,
	// one oscillator, with or without a low-pass filter (gain -25 dB, poles near 1 kHz), 200 ms.
	static SoundSegment tone(int wave, int hertz, boolean lowPass, int... volume) {
		Buffer out = new Buffer(100);
		out.writeByte(wave, 0);
		out.writeInt(hertz, (byte) 0);
		out.writeInt(hertz, (byte) 0);
		out.writeByte(2, 0);
		out.writeInt(0, (byte) 0);
		out.writeInt(65535 << 16, (byte) 0);
		out.writeByte(0, 0);
		out.writeInt(0, (byte) 0);
		out.writeInt(32767, (byte) 0);
		// The envelope values come as x, y pairs, so the point count is half their number.
		out.writeByte(volume.length / 2, 0);
		for (int value : volume) {
			out.writeShort(value, 0);
		}
		out.writeByte(1, 0);
		out.writeByte(100, 0);
		out.writeShort(256, 0);
		out.writeByte(lowPass ? 1 : 0, 0);
		if (lowPass) {
			out.writeInt(8192 << 16 | 8192, (byte) 0);
			out.writeByte(0, 0);
			out.writeInt(37786 << 16 | 13107, (byte) 0);
		}
		// 200 sits in the high half of the int: 200 << 16 = 13107200.
		out.writeInt(200 << 16, (byte) 0);
		SoundSegment segment = new SoundSegment();
		segment.read(new Buffer(out.data));
		return segment;
	}

	static int peak(int[] samples, int from, int to) {
		int peak = 0;
		for (int index = from; index < to; index++) {
			peak = Math.max(peak, Math.abs(samples[index]));
		}
		return peak;
	}

	// The frequency of a tone from its sign changes, over samples at the rate given.
	static double pitch(int[] samples, int from, int to, int rate) {
		// Each period crosses zero twice, so 880 sign changes over 44100 samples at 44100 Hz give
		// 880 / 2 * 44100 / 44100 = 440 Hz.
		int changes = 0;
		for (int index = from + 1; index < to; index++) {
			changes += samples[index - 1] < 0 != samples[index] < 0 ? 1 : 0;
		}
		return changes / 2.0 * rate / (to - from);
	}

	@Test
	void aSoundEffectFromTheCachePlaysThroughTheMixerWithItsPitchAndLength() throws Exception {
		// The sound effects archive as the loading steps open it, over stores holding the
		// stand-in's content.
		Utilities.setCacheDirectory(home.toFile(), 0);
		StreamBuffer data = open("main_file_cache.dat2");
		SoundBank master = new SoundBank(255, data, open("main_file_cache.idx255"), 500000);
		SoundBank store = new SoundBank(4, data, open("main_file_cache.idx4"), 1000000);
		GameServer server = new GameServer(new File("stubs/content"));
		byte[] table = server.group(255, 4);
		// The table goes under id 4 of the master bank, as group 4 of index 255; effects 0 and 1
		// go into index 4's own bank.
		master.write(4, table, table.length);
		for (int group = 0; group < 2; group++) {
			byte[] effect = server.group(4, group);
			store.write(group, effect, effect.length);
		}
		// A five-slot array, so that slot 4 exists; only slot 4 is filled.
		CacheEntry.archives = new CacheEntry[5];
		CacheEntry.archives[4] = new CacheEntry(4, store, master, true, false);

		System.setProperty("stubs.sound", home + "/line");
		Bitmap.toolkit = new Toolkit();
		GzipInflater.settings = new Settings();
		Utilities.startAudio(null);
		// Effect 0, a 400 ms tone of 440 Hz, queued 5 ticks ahead.
		client.soundDelays[0] = 5;
		client.soundVolumes[0] = 255;
		client.soundCount = 1;
		// soundCount is still 1 before each of the six updates and 0 after the last, so a delay of
		// 5 keeps the effect queued for five updates and it leaves the queue on the sixth.
		for (int tick = 0; tick < 6; tick++) {
			assertEquals(1, client.soundCount);
			Utilities.updateSounds();
		}
		assertEquals(0, client.soundCount);
		// Stopping waits until the mixer has no voices left, so the wave file holds the whole
		// tone.
		ClientRun.waitFor(() -> EffectMixer.current.voices.isEmpty());
		Utilities.stopAudio((byte) 0);
		SoundTask.current.shutdown(0);
		client.mixer.close(0);
		assertFalse(Utilities.isAudioAvailable(0));

		AudioInputStream wave = AudioSystem.getAudioInputStream(new File(home + "/line0.wav"));
		assertEquals(44100, wave.getFormat().getFrameRate());
		byte[] bytes = wave.readAllBytes();
		int[] left = new int[bytes.length / 4];
		int first = -1;
		int last = 0;
		for (int frame = 0; frame < left.length; frame++) {
			// Each frame is 4 bytes of 16-bit little-endian stereo; only the left channel's two
			// bytes are combined, and the cast to short restores the sign.
			left[frame] = (short) (bytes[frame * 4] & 255 | bytes[frame * 4 + 1] << 8);
			// Samples above 4000 in magnitude count as audible; first and last bound the tone.
			if (Math.abs(left[frame]) > 4000) {
				first = first < 0 ? frame : first;
				last = frame;
			}
		}
		// (last - first) * 1000 / 44100 turns frames into milliseconds: 17640 frames is 400 ms,
		// allowed 20 either way.
		assertEquals(400, (last - first) * 1000 / 44100, 20);
		assertEquals(440, pitch(left, first, last, 44100), 6);
		assertTrue(peak(left, first, last) > 20000);
	}

	@Test
	void theVolumeEnvelopeShapesTheToneOverTime() {
		// A square wave under a rise to the full volume at a quarter of the time, then a fall.
		int[] samples = tone(1, 100, false, 0, 0, 16384, 65535, 65535, 0).render(4000, 200);
		assertEquals(16383, Math.abs(samples[500]), 200);
		assertEquals(32767, Math.abs(samples[1000]), 200);
		assertEquals(16383, Math.abs(samples[2500]), 200);
		assertEquals(0, Math.abs(samples[3999]), 200);
	}

	@Test
	void theLowPassFilterLowersAToneAboveItsCutOff() {
		int[] full = {0, 65535, 65535, 65535};
		// Only samples 2205 to 4410, the second 100 ms, are measured, so the filter's start is
		// left out.
		int low = peak(tone(2, 200, true, full).render(4410, 200), 2205, 4410);
		int high = peak(tone(2, 4000, true, full).render(4410, 200), 2205, 4410);
		assertEquals(32767, low, 2000);
		assertTrue(high < low / 10);
	}

	@Test
	void resamplingKeepsThePitchAtEveryRate() {
		byte[] data = new byte[11025];
		for (int index = 0; index < data.length; index++) {
			// A 1000 Hz sine at 22050 Hz, amplitude 100, 11025 samples or half a second.
			data[index] = (byte) (100 * Math.sin(2 * Math.PI * 1000 * index / 22050));
		}
		for (int rate : new int[] {44100, 11025}) {
			// Raising and lowering the rate must both keep 1000 Hz; pitch leaves 20 samples out at
			// each end.
			SoundSample sample = new SoundSample(22050, data.clone(), 0, 0).transform(new Resampler(22050, rate));
			assertEquals(rate, sample.sampleRate);
			int[] samples = new int[sample.data.length];
			for (int index = 0; index < samples.length; index++) {
				samples[index] = sample.data[index];
			}
			assertEquals(1000, pitch(samples, 20, samples.length - 20, rate), 10);
		}
	}

	@Test
	void aLoopedEffectRepeatsItsLoop() {
		AudioSettings.stereo = false;
		// Loop over samples 1 and 2, played twice over; without a loop the whole sample repeats.
		int[] out = new int[11];
		// The output is each sample doubled: 1, 2, 3, then 2, 3 twice more, then 4, 5, and zeros
		// once the sample ends.
		new PcmVoice(new SoundSample(44100, new byte[] {1, 2, 3, 4, 5}, 1, 3), 2, 2).fill(out, 0, 11);
		assertArrayEquals(new int[] {2, 4, 6, 4, 6, 4, 6, 8, 10, 0, 0}, out);
		out = new int[5];
		new PcmVoice(new SoundSample(44100, new byte[] {1, 2}, 0, 0), 1, 1).fill(out, 0, 5);
		// Without a loop (start and end both 0) the two-byte sample plays twice over and the last
		// slot stays 0.
		assertArrayEquals(new int[] {1, 2, 1, 2, 0}, out);
	}
}
