/**
 * An entry of an EntryList, with the four values its orders sort by: [key, 8][order, 4]
 * [sort key, 4][group, 4].
 */
class SortEntry {
	static Environment environment;

	long key;

	int order;

	EntryInfo entry = new EntryInfo();

	EntrySpec spec = new EntrySpec();

	SortEntry(Buffer buffer, byte flag, int header) {
		// flag and header are not read; the four values come in the order the class comment gives.
		key = buffer.readLong(0) * -5888235849170201543L;
		order = buffer.readInt(0) * 2121310513;
		entry.sortKey = buffer.readInt(0) * 1914636391;
		spec.group = buffer.readInt(0) * -1593488793;
	}
}
