class EntrySpec {
	int fontH;
}
