/*
 * Compares SortEntry objects by their spec's group and returns -1, 0 or 1; EntryList exposes an
 * instance as groupOrder. Arguments that are not SortEntry throw ClassCastException.
 */
import java.util.Comparator;

/**
 * Orders SortEntry by spec.group, ascending.
 */
final class GroupComparator implements Comparator {
	static int[]			  ranks;
	public static ProjectileSpec[][] groupTable;


	@Override
	public int compare(Object first, Object second) {
		return this.compareGroup((SortEntry) first, (SortEntry) second, (byte) -53);
	}


	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}

	int compareGroup(SortEntry first, SortEntry second, byte unused) {
		return first.spec.group * 781857111 < second.spec.group * 781857111 ? -1
				: (first.spec.group * 781857111 == 781857111 * second.spec.group
						? 0
						: 1);
	}
}
