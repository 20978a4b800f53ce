class SpriteMask extends LinkNode {
	SpriteMask(int width, int height, int[] rowLengths, int[] rowStarts, int spriteId) {
	}
}
