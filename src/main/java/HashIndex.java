import java.util.Arrays;

/**
 * Finds the position of a name hash in the array it was made from. Open addressing over pairs of
 * (hash, position); the first position of a repeated hash wins.
 */
class HashIndex {
	int[] table;
	int mask;

	HashIndex(int[] hashes) {
		int size = 1;
		// The size is the least power of two above 1.5 times the count, so at most two thirds of
		// the slots are used and a probe always reaches an empty slot. Example: 10 hashes give 16
		// slots.
		while (size <= hashes.length + (hashes.length >> 1)) {
			size <<= 1;
		}
		mask = size - 1;
		// Slot s holds its hash at 2s and its position at 2s + 1; a position of -1 marks an empty
		// slot.
		table = new int[size + size];
		Arrays.fill(table, -1);
		for (int position = 0; position < hashes.length; position++) {
			int slot = hashes[position] & mask;
			// Linear probing that wraps at the end; it stops at an empty slot or at the same hash.
			while (table[slot + slot + 1] != -1 && table[slot + slot] != hashes[position]) {
				slot = slot + 1 & mask;
			}
			// A repeated hash keeps its first position.
			if (table[slot + slot + 1] == -1) {
				table[slot + slot] = hashes[position];
				table[slot + slot + 1] = position;
			}
		}
	}

	int lookup(int hash) {
		for (int slot = hash & mask; table[slot + slot + 1] != -1; slot = slot + 1 & mask) {
			if (table[slot + slot] == hash) {
				return table[slot + slot + 1];
			}
		}
		// -1 when the hash is absent. A hash of -1 still works, since emptiness is judged by the
		// position.
		return -1;
	}
}
