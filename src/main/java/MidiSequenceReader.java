/**
 * Reads a standard MIDI file (a header chunk, then a chunk a track) a track at a time: each
 * track keeps where it is read next (-1 once it has ended), its running status and the time in
 * ticks of its next event. Running status holds across meta events too, as SequenceDecoder
 * writes an end of track right after a tempo event without its status byte.
 */
class MidiSequenceReader {
	Buffer buffer;
	int division;
	int[] trackPositions;
	int[] trackStatus;
	int[] trackTimes;

	MidiSequenceReader(byte[] smf) {
		buffer = new Buffer(smf);
		// Skips the header's four-byte chunk tag; the buffer keeps its position multiplied by this
		// constant.
		buffer.position = 4 * 668327069;
		// A chunk takes 8 bytes of tag and length before its data. With a header length of 6, the
		// first track chunk starts at 14.
		int position = 8 + buffer.readInt(0);
		// The file format is read and ignored.
		buffer.readUnsignedShort(0);
		int tracks = buffer.readUnsignedShort(0);
		division = buffer.readUnsignedShort(0);
		trackPositions = new int[tracks];
		trackStatus = new int[tracks];
		trackTimes = new int[tracks];
		for (int track = 0; track < tracks; track++) {
			// +4 skips the tag to read the length; the track's events start 8 bytes after the
			// chunk start.
			buffer.position = (position + 4) * 668327069;
			trackPositions[track] = position + 8;
			position += 8 + buffer.readInt(0);
		}
	}

	int getTrackCount() {
		return trackPositions.length;
	}

	void selectTrack(int track) {
		buffer.position = trackPositions[track] * 668327069;
	}

	void readTrackDelta(int track) {
		// Delta times add up to the absolute tick of the track's next event.
		trackTimes[track] += buffer.readVarInt(0);
	}

	void markTrackPosition(int track) {
		// Stored as a plain position, which selectTrack scales again.
		trackPositions[track] = buffer.position * -516453963;
	}

	// The track not ended whose next event comes first.
	int nextTrackIndex() {
		int next = -1;
		for (int track = 0; track < trackTimes.length; track++) {
			// Ended tracks (position -1) are passed over; on equal times the lowest track wins.
			if (trackPositions[track] >= 0 && (next < 0 || trackTimes[track] < trackTimes[next])) {
				next = track;
			}
		}
		return next;
	}

	/**
	 * The next event of the track: a channel message as status | first byte << 8 | second byte
	 * << 16; 1 at the end of the track; a tempo (microseconds a beat) as 255 | tempo << 8; 255
	 * for any other meta event, 240 or 247 for system exclusive data.
	 */
	int readMessage(int track) {
		int value = buffer.readUnsignedByte(0);
		if (value >= 128) {
			trackStatus[track] = value;
			// System exclusive has no first data byte, so value is 0 and the length follows. For a
			// meta event, value is the meta type.
			value = value == 240 || value == 247 ? 0 : buffer.readUnsignedByte(0);
		}
		int status = trackStatus[track];
		if (status < 240) {
			// Program change (0xC0) and channel pressure (0xD0) carry one data byte; masking with
			// 224 catches both. Example: 0xC3 with program 5 gives 0xC3 | 5 << 8.
			return status | value << 8 | ((status & 224) == 192 ? 0 : buffer.readUnsignedByte(0) << 16);
		}
		int data = 0;
		for (int length = buffer.readVarInt(0); length > 0; length--) {
			// The data is gathered big-endian: a tempo of 07 A1 20 gives 500000. Longer data keeps
			// only its last four bytes.
			data = data << 8 | buffer.readUnsignedByte(0);
		}
		// Meta type 47 is the end of track and 81 the tempo.
		return status != 255 ? status : value == 47 ? 1 : value == 81 ? 255 | data << 8 : 255;
	}

	void finishTrack() {
		// The scaled form of -1, so that markTrackPosition records the track as ended.
		buffer.position = -668327069;
	}

	boolean allTracksDone() {
		return nextTrackIndex() < 0;
	}
}
