class VorbisBlock {
	void decode(float[] buffer, int length, boolean skip) {
	}
}
