/**
 * Item record whose flags field is held scaled and read as flags * 196210463. Each is method tests
 * one bit: 1, 2, 4 and 8 in turn, then 33554432 for isHidden and 536870912 for isRare.
 */
public class ItemDefinition {
	static int nextId = 0;
	String title;
	static int counter = 0;
	static int[] sizeTable = new int[]{1, 1, 1, 1};
	static ItemDefinition[] cache;
	int modelId;
	int color;
	int weight;
	String description;
	int cost;
	static int[] indexTable = new int[]{0, 1, 2, 3};
	int flags;

	boolean isPrimary(int unused) {
		return 0 != (1 & 196210463 * this.flags);
	}

	boolean isSecondary(byte unused) {
		return (2 & this.flags * 196210463) != 0;
	}

	boolean isTertiary(byte unused) {
		return 0 != (4 & 196210463 * this.flags);
	}

	boolean isQuaternary(int unused) {
		return (8 & this.flags * 196210463) != 0;
	}

	boolean isRare(int unused) {
		return 0 != (536870912 & 196210463 * this.flags);
	}

	boolean isHidden(int unused) {
		return (33554432 & this.flags * 196210463) != 0;
	}

	ItemDefinition() {
	}
}
