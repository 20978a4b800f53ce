/**
 * What an entry sorts by in EntryList.groupOrder.
 */
class EntrySpec {
	int group;
}
