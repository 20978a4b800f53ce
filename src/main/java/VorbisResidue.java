class VorbisResidue {
	boolean read() {
		return false;
	}

	void apply(float[] buffer, int length) {
	}
}
