/*
 * Compares SortEntry objects by their long key, returning -1, 0 or 1, and backs
 * EntryList.indexOrder; non-SortEntry arguments throw ClassCastException and null ones
 * NullPointerException.
 */
import java.util.Comparator;

final class IndexComparator implements Comparator {
	static CacheArchive	 sentinel;
	public static CacheArchive modelArchive;


	int compareIndex(SortEntry first, SortEntry second, int unused) {
		return first.key * 4017095301383608841L < second.key
				* 4017095301383608841L
						? -1
						: (second.key * 4017095301383608841L
								== first.key * 4017095301383608841L
										? 0
										: 1);
	}


	@Override
	public int compare(Object first, Object second) {
		return this.compareIndex((SortEntry) first, (SortEntry) second, 1694540809);
	}


	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}
}
