/*
 * Compares two SortEntry objects on their int order field, returning -1, 0 or 1; the cast in
 * compare makes other argument types throw ClassCastException.
 */
import java.util.Comparator;

final class KeyComparator2 implements Comparator {

	int compareKey(SortEntry first, SortEntry second, int unused) {
		return first.order * -731834415 < second.order * -731834415 ? -1
				: (first.order * -731834415 == second.order * -731834415 ? 0 : 1);
	}


	@Override
	public int compare(Object first, Object second) {
		return this.compareKey((SortEntry) first, (SortEntry) second, -101614405);
	}


	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}
}
