class MidiSequenceReader {
	int[] trackTimes;

	MidiSequenceReader(byte[] smf) {
	}

	int getTrackCount() {
		return 0;
	}

	void selectTrack(int track) {
	}

	void readTrackDelta(int track) {
	}

	void markTrackPosition(int track) {
	}

	int nextTrackIndex() {
		return 0;
	}

	int readMessage(int track) {
		return 0;
	}

	void finishTrack() {
	}

	boolean allTracksDone() {
		return false;
	}
}
