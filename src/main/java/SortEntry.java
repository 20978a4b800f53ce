class SortEntry {
	static Environment environment;

	long key;

	int order;

	EntryInfo entry;

	EntrySpec spec;

	SortEntry(Buffer buffer, byte flag, int header) {
	}
}
