/*
 * Plays music and decodes sound data from cache archives written into a temporary home directory.
 * openArchives puts the server's index tables into a master store (255), puts groups 0 and 1 of
 * archives 6, 14 and 15 into stores over one shared data file, and registers a CacheEntry for
 * each. startAudio adds the toolkit and settings with sound on before starting output. Audio runs
 * on its own task, so each test that started it ends with stopAudio, which shuts down the player,
 * the sound task and the mixer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicTest {

	@TempDir
	Path home;

	StreamBuffer open(String name) throws Exception {
		// Opens the file under the directory that setCacheDirectory set, so that call has to come
		// first.
		return new StreamBuffer(new FileStore(Utilities.getCacheFile(name, 0), "rw", 1 << 24), 5200, 0);
	}

	// The songs, instruments and Vorbis samples archives as the loading steps open them, over
	// stores holding the stand-in's content.
	void openArchives() throws Exception {
		Utilities.setCacheDirectory(home.toFile(), 0);
		StreamBuffer data = open("main_file_cache.dat2");
		SoundBank master = new SoundBank(255, data, open("main_file_cache.idx255"), 500000);
		GameServer server = new GameServer(new File("stubs/content"));
		CacheEntry.archives = new CacheEntry[16];
		for (int index : new int[] {6, 14, 15}) {
			SoundBank store = new SoundBank(index, data, open("main_file_cache.idx" + index), 1000000);
			byte[] table = server.group(255, index);
			// The index table goes into the master store under the archive's number, next to the
			// groups stored below.
			master.write(index, table, table.length);
			for (int group = 0; group < 2; group++) {
				byte[] packed = server.group(index, group);
				// A group the server lacks is skipped, since not every archive has both 0 and 1.
				if (packed != null) {
					store.write(group, packed, packed.length);
				}
			}
			CacheEntry.archives[index] = new CacheEntry(index, store, master, true, false);
		}
	}

	// The archives, then the sound output, with sound on in the preferences.
	void startAudio() throws Exception {
		openArchives();
		Bitmap.toolkit = new Toolkit();
		GzipInflater.settings = new Settings();
		GzipInflater.settings.soundEnabled = true;
		Utilities.startAudio(null);
	}

	void stopAudio() {
		Utilities.stopAudio((byte) 0);
		SoundTask.current.shutdown(0);
		client.mixer.close(0);
	}

	@Test
	void aSongFromTheCachePlaysItsNotesAtTheirPitchesAndTimes() throws Exception {
		// stubs.sound gives an output prefix; the test later reads the sound as line1.wav in home.
		System.setProperty("stubs.sound", home + "/line");
		startAudio();
		// The game asks for song 1: C5, E5, G5 and C6, a beat (0.4 s) apart, each held half a beat.
		Utilities.handlePacket(10, new Buffer(new byte[] {0, 1}));
		Utilities.updateMusic();
		assertEquals(0, GlobalState.flags);
		Thread.sleep(2000);
		stopAudio();

		// The file is 16-bit little-endian stereo, so each 4-byte frame starts with its left
		// sample.
		byte[] bytes = AudioSystem.getAudioInputStream(new File(home + "/line1.wav")).readAllBytes();
		int[] left = new int[bytes.length / 4];
		List<int[]> notes = new ArrayList<>();
		for (int frame = 0; frame < left.length; frame++) {
			left[frame] = (short) (bytes[frame * 4] & 255 | bytes[frame * 4 + 1] << 8);
			// A note starts at a sample louder than 4000 after a gap of more than 2000 frames; any
			// later loud sample moves its end.
			if (Math.abs(left[frame]) > 4000) {
				if (notes.isEmpty() || frame - notes.get(notes.size() - 1)[1] > 2000) {
					notes.add(new int[] {frame, frame});
				}
				notes.get(notes.size() - 1)[1] = frame;
			}
		}
		double[] pitches = {523.25, 659.26, 783.99, 1046.5};
		for (int note = 0; note < 4; note++) {
			int[] played = notes.get(note);
			// At 44100 frames a second, a 0.4 s beat is 17640 frames and half a beat 8820, each
			// within 20 frames.
			assertEquals(note * 17640, played[0] - notes.get(0)[0], 20);
			assertEquals(8820, played[1] - played[0], 20);
			// SoundTest.pitch estimates the note's frequency; a 200th of the pitch is allowed,
			// about 2.6 Hz for C5.
			assertEquals(pitches[note], SoundTest.pitch(left, played[0], played[1], 44100), pitches[note] / 200);
		}
	}

	@Test
	void theMidiReaderTakesTheEventsOfEveryTrackInTheOrderOfTheirTicks() throws Exception {
		// On one track a program change at tick 10, between the notes at 5 and 15 of the other.
		Sequence sequence = new Sequence(Sequence.PPQ, 96);
		// Track 0 holds the program change at tick 10 and track 1 the notes at 5 and 15, so
		// reading in tick order puts note 64 under program 0 and note 65 under program 5.
		sequence.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 5, 0), 10));
		sequence.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 64, 100), 5));
		sequence.getTracks()[1].add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 65, 100), 15));
		File file = home.resolve("order.mid").toFile();
		MidiSystem.write(sequence, 1, file);
		SequenceDecoder song = new SequenceDecoder(new Buffer(GameServer.song(file)));
		song.initInstruments();
		byte[] first = ((ByteNode) song.instruments.take(0)).data;
		byte[] second = ((ByteNode) song.instruments.take(5)).data;
		// Each program's table is marked by note: 64 only in program 0's and 65 only in program
		// 5's.
		assertEquals(List.of(1, 0, 0, 1), List.of((int) first[64], (int) first[65], (int) second[64], (int) second[65]));
	}

	@Test
	void theVorbisSampleDecodesToItsTone() throws Exception {
		openArchives();
		SoundSample sample = VorbisDecoder.load(CacheEntry.archives[15], 1).takeSamples(null);
		// 0.3 s of 440 Hz at 3/4 of the full scale, its last 0.1 s (44 waves) looped.
		assertEquals(22050, sample.sampleRate);
		// 0.3 s at 22050 Hz is 6615 samples; the loop from 4410 covers the last 2205, that is 0.1
		// s.
		assertEquals(6615, sample.data.length);
		assertEquals(List.of(4410, 6615, true), List.of(sample.loopStart, sample.loopEnd, sample.looping));
		for (int index = 0; index < sample.data.length; index++) {
			// Three quarters of a signed 8-bit full scale is 96, so each sample must be within 4
			// of 96 sin(2 pi 440 t).
			assertEquals(96 * Math.sin(2 * Math.PI * 440 * index / 22050), sample.data[index], 4);
		}
	}

	@Test
	void theFadeLowersTheVolumeByItsStepEachTickThenStartsThePendingSong() throws Exception {
		startAudio();
		Utilities.handlePacket(10, new Buffer(new byte[] {0, 1}));
		Utilities.updateMusic();
		// 255 is the full volume of the song just started.
		assertEquals(255, GlobalState.musicPlayer.remaining((byte) 0));
		// The song again, over the one playing: it fades out by 4 a tick, then stops.
		Utilities.handlePacket(10, new Buffer(new byte[] {0, 1}));
		// updateCycle runs on a new client with InputState.instance set, and each call is one tick
		// of the fade.
		client game = new client();
		InputState.instance = new InputState();
		client.gameState = 1000 * 1236249125;
		// Down 4 a tick from 255, the volume clamps to 0 at tick 64; at tick 65 the song stops,
		// the checked flags turn from 1 to 2, and updateMusic starts the pending song at 255.
		for (int tick = 1; tick <= 65; tick++) {
			game.updateCycle((byte) 0);
			assertEquals(tick < 65, GlobalState.musicPlayer.isActive((byte) 0));
			assertEquals(tick < 65 ? 1 : 2, GlobalState.flags * -866986341);
			Utilities.updateMusic();
			assertEquals(tick < 65 ? Math.max(255 - 4 * tick, 0) : 255, GlobalState.musicPlayer.remaining((byte) 0));
		}
		// After the last updateMusic the flags are 0, the same song plays again, and nothing is
		// pending.
		assertEquals(List.of(0, true), List.of(GlobalState.flags, GlobalState.musicPlayer.isActive((byte) 0)));
		assertNull(AudioState.pendingTrack);
		stopAudio();
	}
}
