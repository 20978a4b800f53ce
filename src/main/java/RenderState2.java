import java.util.concurrent.ConcurrentHashMap;

/**
 * The music player (GlobalState.musicPlayer), the stream at the head of the second mixer: it plays
 * a song's events in time (its tracks' events in the order of their ticks, at the song's
 * tempo), each note on the instrument of its channel's program at the note's velocity, its
 * channel's volume (controller 7) and the player's volume (0 to 255, which the fade lowers);
 * the song starts over at its end. Its notes are its voices. The game thread starts and stops it
 * while the audio thread mixes it.
 */
class RenderState2 extends EffectMixer {
	// The instruments by program, kept from song to song until reset.
	ConcurrentHashMap<Integer, MusicPatch> patches = new ConcurrentHashMap<>();
	SequenceDecoder song;
	MidiSequenceReader reader;
	volatile int volume;
	// Of each channel: the bank bits (controller 0 in bits 14 to 20, 32 in bits 7 to 13), as
	// SequenceDecoder.initInstruments counts them, the program with them, and the volume.
	int[] banks = new int[16];
	int[] programs = new int[16];
	int[] channelVolumes = new int[16];
	// Microseconds a beat; the tick of the next events and the frames until them.
	int tempo;
	int tick;
	double wait;

	int remaining(byte guard) {
		return volume;
	}

	boolean isActive(byte guard) {
		return song != null;
	}

	void setPosition(int volume, byte guard) {
		this.volume = volume;
	}

	/**
	 * Synchronized with fill, so the audio thread never mixes a half-cleared song.
	 */
	synchronized void stop(int guard) {
		song = null;
		reader = null;
		voices.clear();
	}

	void reset(byte guard) {
		patches.clear();
	}

	// Loads the instrument of each program the song plays, with the samples of the keys it plays
	// on it; false while a file is on its way.
	boolean loadInstruments(SequenceDecoder song) {
		// The instrument list comes from the song itself: each program with the keys it plays.
		song.initInstruments();
		boolean ready = true;
		for (ByteNode node = (ByteNode) song.instruments.firstNode(); node != null; node = (ByteNode) song.instruments.nextNode()) {
			int program = (int) node.key;
			MusicPatch patch = patches.get(program);
			// A patch still downloading is not stored, so the next call asks again.
			if (patch == null && (patch = MusicPatch.load(program)) != null) {
				patches.put(program, patch);
			}
			// Every program is still visited after a miss, so all the downloads start in one pass.
			ready &= patch != null && patch.loadSamples(node.data);
		}
		return ready;
	}

	synchronized void play(SequenceDecoder song, int volume) {
		this.song = song;
		this.volume = volume;
		// Old notes are dropped; wait 0 makes the next fill play the events of tick 0 at once.
		voices.clear();
		wait = 0;
		start();
	}

	// To the song's start: each channel on program 0 of its bank (channel 10 of bank 128) at
	// volume 100, 120 beats a minute.
	void start() {
		reader = new MidiSequenceReader(song.encoded);
		for (int track = 0; track < reader.getTrackCount(); track++) {
			reader.selectTrack(track);
			reader.readTrackDelta(track);
			reader.markTrackPosition(track);
		}
		for (int channel = 0; channel < 16; channel++) {
			// Channel index 9 is MIDI channel 10, the drums, on bank 128 so their patches sit
			// above the 128 melodic programs.
			banks[channel] = programs[channel] = channel == 9 ? 128 : 0;
			channelVolumes[channel] = 100;
		}
		// 500000 microseconds a beat is 120 beats a minute.
		tempo = 500000;
		tick = 0;
	}

	// Plays the events at tick, then waits for the next; when every track has ended the song
	// starts over (one with no length stops).
	void playEvents() {
		// Every track whose next event falls on this tick plays before time moves on.
		for (int track; (track = reader.nextTrackIndex()) >= 0 && reader.trackTimes[track] == tick;) {
			reader.selectTrack(track);
			int message = reader.readMessage(track);
			// Message 1 ends the track; it reads no more deltas.
			if (message == 1) {
				reader.finishTrack();
			} else {
				play(message);
				reader.readTrackDelta(track);
			}
			reader.markTrackPosition(track);
		}
		int track = reader.nextTrackIndex();
		if (track >= 0) {
			// Ticks * microseconds a beat * output rate / 1e6 / ticks a beat. Example: 480 ticks
			// at division 480 and tempo 500000 are half a second of output frames.
			wait += (double) (reader.trackTimes[track] - tick) * tempo * (AudioMixer.sampleRate * 1548144289) / 1e6 / reader.division;
			tick = reader.trackTimes[track];
		} else if (tick > 0) {
			start();
		} else {
			stop(0);
		}
	}

	// One event: a note on or off, a bank, a channel volume, a program, or a tempo.
	void play(int message) {
		int channel = message & 15;
		int command = message & 240;
		// Status in the low byte, the two data bytes above it.
		int first = message >> 8 & 127;
		int second = message >> 16 & 127;
		if (command == 128 || command == 144) {
			// A note on first releases any voice still sounding that key on the channel, so a
			// struck note does not stack.
			for (PcmVoice voice : voices) {
				((MusicVoice) voice).release(channel, first);
			}
			MusicPatch patch = patches.get(programs[channel]);
			// Velocity 0 counts as a note off. Keys whose sample is missing are not played.
			if (command == 144 && second > 0 && patch != null && patch.samples[first] != null) {
				voices.add(new MusicVoice(this, patch.samples[first], patch.rootKeys[first], channel, first, second));
			}
		} else if (command == 176 && first == 0) {
			// -2080769 clears bits 14 to 20 before the new controller 0 value goes in.
			banks[channel] = (banks[channel] & -2080769) + (second << 14);
		} else if (command == 176 && first == 32) {
			// -16257 clears bits 7 to 13 before the new controller 32 value goes in.
			banks[channel] = (banks[channel] & -16257) + (second << 7);
		} else if (command == 176 && first == 7) {
			channelVolumes[channel] = second;
		} else if (command == 192) {
			// The bank plus the 7-bit program: the key patches and loadInstruments use.
			programs[channel] = banks[channel] + first;
		} else if ((message & 255) == 255 && message >>> 8 > 0) {
			tempo = message >>> 8;
		}
	}

	// Mixes the notes in up to each next events, and plays those; with no buffer the notes only
	// move on.
	@Override
	protected synchronized void fill(int[] buffer, int offset, int length) {
		while (length > 0) {
			// Events due now play before mixing, so each note starts on its frame.
			while (reader != null && wait <= 0) {
				playEvents();
			}
			// Mixes no further than the next event. ceil keeps a fractional wait from mixing zero
			// frames forever; a stopped player mixes the whole length.
			int frames = reader == null ? length : Math.min(length, (int) Math.ceil(wait));
			wait -= frames;
			super.fill(buffer, offset, frames);
			offset += frames;
			length -= frames;
		}
	}
}
