class EntryInfo {
	int sortKey;
}
