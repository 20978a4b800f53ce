class RenderState2 {
	int remaining(byte guard) {
		return 0;
	}

	boolean isActive(byte guard) {
		return false;
	}

	void setPosition(int volume, byte guard) {
	}

	void stop(int guard) {
	}

	void reset(byte guard) {
	}
}
