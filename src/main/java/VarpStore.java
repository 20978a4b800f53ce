/**
 * The values of the game's variables, as the server sets them.
 */
class VarpStore {
	/**
	 * Indexed by variable id; ids 0 to 1999 fit, a higher one throws.
	 */
	static int[] values = new int[2000];
}
