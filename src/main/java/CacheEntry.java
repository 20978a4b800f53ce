/**
 * The archive of one cache index. Its reference table is group indexId of the master store (index
 * 255); its groups come from its own store, each checked against the CRC the table gives. What
 * the stores lack is asked of the update server: the table and the groups a file is wanted from
 * urgently, every other group in advance.
 */
class CacheEntry extends CacheArchive {
	int indexId;
	SoundBank store;
	SoundBank master;
	// The archive of each index, as the loading steps open them.
	static CacheEntry[] archives;

	CacheEntry(int indexId, SoundBank store, SoundBank master, boolean clearRawAfterLoad, boolean storeRaw) {
		super(clearRawAfterLoad, storeRaw);
		this.indexId = indexId;
		this.store = store;
		this.master = master;
		loadTable();
	}

	/**
	 * Reads the reference table from the master store, when it is there and the master table
	 * (once known) gives its CRC; else asks for it. True once the table is read.
	 */
	boolean loadTable() {
		if (groupIds != null) {
			return true;
		}
		byte[] table = master.read(indexId);
		// Before the master table's CRCs are known, a stored table is taken unchecked; once they
		// are known, a stale one is asked for again.
		if (table != null && (NetState.tableCrcs == null || Utilities.checksum(table, 0, table.length, 0) == NetState.tableCrcs[indexId])) {
			readIndex(table, 0);
			prefetchGroups();
			return true;
		}
		// The table is group indexId of archive 255 and is asked for urgently.
		Utilities.requestGroup(this, 255, indexId, true);
		return false;
	}

	void prefetchGroups() {
		for (int index = 0; index < groupIds.length; index++) {
			// Each group that is missing, or that fails its CRC, gets a non-urgent request.
			if (readGroup(groupIds[index]) == null) {
				Utilities.requestGroup(this, indexId, groupIds[index], false);
			}
		}
	}

	byte[] readGroup(int group) {
		byte[] data = store.read(group);
		// A stored copy with the wrong CRC counts as missing.
		return data != null && Utilities.checksum(data, 0, data.length, 0) == crcs[group] ? data : null;
	}

	@Override
	void loadGroup(int group, int guard) {
		byte[] data = readGroup(group);
		if (data != null) {
			rawData[group] = Utilities.wrap(data, false, (byte) 0);
		} else {
			Utilities.requestGroup(this, indexId, group, true);
		}
	}

	/**
	 * A downloaded group, or with group -1 the reference table: stored, and kept when it was
	 * wanted now. False when its CRC is not the expected one.
	 */
	boolean receive(int group, byte[] data, boolean urgent) {
		int crc = Utilities.checksum(data, 0, data.length, 0);
		// Any negative group means the reference table.
		if (group < 0) {
			// With no master CRCs yet, the table is accepted as it is.
			if (NetState.tableCrcs != null && crc != NetState.tableCrcs[indexId]) {
				return false;
			}
			// Stored in the master store under indexId before it is parsed.
			master.write(indexId, data, data.length);
			readIndex(data, 0);
			prefetchGroups();
		} else {
			if (crc != crcs[group]) {
				return false;
			}
			store.write(group, data, data.length);
			// Groups fetched in advance only go to the store and are read from it when wanted.
			if (urgent) {
				rawData[group] = Utilities.wrap(data, false, (byte) 0);
			}
		}
		return true;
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
