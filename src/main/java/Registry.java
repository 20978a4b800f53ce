/**
 * The fonts the title and loading screens write with.
 */
class Registry {
	/**
	 * Set by updateLoading's title step; until then the registry is null, and drawers check for
	 * that.
	 */
	ArchiveAsset font;
}
