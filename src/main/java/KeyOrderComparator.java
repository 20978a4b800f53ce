class KeyOrderComparator implements java.util.Comparator {
	public int compare(Object a, Object b) {
		return 0;
	}
}
