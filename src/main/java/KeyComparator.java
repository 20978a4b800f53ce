/*
 * Orders SortEntry objects by comparing their entries' sortKey values after multiplying each one
 * by the same fixed constant; equal products compare as 0.
 */
import java.util.Comparator;

final class KeyComparator implements Comparator {

    int compareKeys(SortEntry first, SortEntry second, byte marker) {
        return -55078057 * first.entry.sortKey < -55078057 * second.entry.sortKey ? -1 : (-55078057 * first.entry.sortKey == -55078057 * second.entry.sortKey ? 0 : 1);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other);
    }

    @Override
    public int compare(Object left, Object right) {
        return this.compareKeys((SortEntry) left, (SortEntry) right, (byte) -59);

    }

}
