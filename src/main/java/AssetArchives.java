/**
 * Holds one CacheArchive, named secondary, in a static field.
 */
class AssetArchives {
	static CacheArchive secondary;
}
