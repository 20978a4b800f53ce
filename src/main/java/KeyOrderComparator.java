/**
 * Orders SortEntry by long key, as EntryList.indexOrder does.
 */
class KeyOrderComparator implements java.util.Comparator {
	/**
	 * A raw Comparator that delegates, so both orders always agree.
	 */
	public int compare(Object first, Object second) {
		return EntryList.indexOrder.compare(first, second);
	}
}
