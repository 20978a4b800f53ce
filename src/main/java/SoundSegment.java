class SoundSegment {
	int delay;

	int duration;

	void read(Buffer buffer) {
	}

	int[] render(int sampleCount, int durationMs) {
		return null;
	}
}
