class SoundTask {
	static SoundTask current;

	void update(int guard) {
	}

	void shutdown(int guard) {
	}
}
