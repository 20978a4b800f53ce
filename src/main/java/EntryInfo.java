/**
 * What an entry sorts by in EntryList.defaultOrder.
 */
class EntryInfo {
	int sortKey;
}
