/*
 * Reads a list of SortEntry records from a Buffer and sorts it in place with one of four shared
 * comparators. The constructor reads, in this order, an unsigned short handed to every entry, a
 * flag byte and an unsigned short entry count, then reads that many entries from the same buffer.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryList {
	public final List	entries;
	public static Comparator	indexOrder	= new IndexComparator();
	public static Comparator	defaultOrder;
	public static Comparator	keyOrder;
	public static Comparator	groupOrder;


    static {
        new KeyComparator2();
        defaultOrder = new KeyComparator();
        keyOrder = new KeyOrderComparator();
        groupOrder = new GroupComparator();
	}


	/**
	 * Collections.sort is stable, so entries that compare equal keep their relative order in
	 * either direction.
	 */
	public void sort(Comparator comparator, boolean ascending, int unused) {
		if (ascending) {
            Collections.sort(this.entries, comparator);
		} else {
            Collections.sort(this.entries, Collections.reverseOrder(comparator));
		}
	}


    public EntryList(Buffer buffer, boolean unused) {
		int header = buffer.readUnsignedShort(601309731);
		int flag;
		// Only a byte of exactly 1 sets flag; any other value gives 0.
		if ((buffer.readUnsignedByte(-1032596920) == 1 ? 1 : 0) != 0) {
			flag = 1;
		} else {
			flag = 0;
		}

		int count = buffer.readUnsignedShort(601309731);
        // The count is an unsigned short, so 0 to 65535 entries; zero leaves the list empty.
        this.entries = new ArrayList(count);

		for (int index = 0; index < count; ++index) {
            this.entries.add(new SortEntry(buffer, (byte) flag, header));
		}
	}
}
