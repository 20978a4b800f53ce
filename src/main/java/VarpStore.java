class VarpStore {
	static int[] values;
}
