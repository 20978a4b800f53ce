/**
 * The archive of one cache index. Its reference table is group indexId of the master store (index
 * 255); its groups come from its own store, each checked against the CRC the table gives.
 */
class CacheEntry extends CacheArchive {
	int indexId;
	SoundBank store;
	SoundBank master;

	CacheEntry(int indexId, SoundBank store, SoundBank master, boolean clearRawAfterLoad, boolean storeRaw) {
		super(clearRawAfterLoad, storeRaw);
		this.indexId = indexId;
		this.store = store;
		this.master = master;
		byte[] table = master.read(indexId);
		if (table != null) {
			readIndex(table, 0);
		}
	}

	@Override
	void loadGroup(int group, int guard) {
		byte[] data = store.read(group);
		if (data != null && Utilities.checksum(data, 0, data.length, 0) == crcs[group]) {
			rawData[group] = Utilities.wrap(data, false, (byte) 0);
		}
	}

	/**
	 * Drops what is held of the group, so that it is read again.
	 */
	@Override
	void invalidate(int group, byte guard) {
		rawData[group] = null;
		clearGroup(group, 0);
	}
}
