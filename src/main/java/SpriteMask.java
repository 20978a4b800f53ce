/**
 * The shape of a sprite: in each row, where its transparent span starts and how long it is.
 */
class SpriteMask extends LinkNode {
	int width;
	int height;
	int[] rowLengths;
	int[] rowStarts;

	/**
	 * spriteId is taken but not kept.
	 */
	SpriteMask(int width, int height, int[] rowLengths, int[] rowStarts, int spriteId) {
		this.width = width;
		this.height = height;
		this.rowLengths = rowLengths;
		this.rowStarts = rowStarts;
	}
}
