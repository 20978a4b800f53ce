/*
 * Checks three node containers: LruCache evicting by recent use, HashBuckets keeping keys apart
 * and walking every node, and NodeRing taking from both ends. The tests reuse the same node
 * objects, so they also show that a node put in again is moved rather than held twice.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void lruCacheEvictsTheLeastRecentlyUsed() {
		LruCache cache = new LruCache(2);
		LinkNode a = new LinkNode();
		LinkNode b = new LinkNode();
		LinkNode c = new LinkNode();
		cache.put(a, 1);
		cache.put(b, 2);
		// This lookup makes a the most recent entry, so putting c as a third entry into capacity 2
		// evicts b instead.
		assertSame(a, cache.lookup(1));
		cache.put(c, 3);
		assertNull(cache.lookup(2));
		assertSame(a, cache.lookup(1));
		assertSame(c, cache.lookup(3));

		cache.remove(1);
		assertNull(cache.lookup(1));
		cache.put(b, 2);
		assertSame(c, cache.lookup(3));
		assertSame(b, cache.lookup(2));
	}

	@Test
	void hashBucketsKeepCollidingKeysApartAndWalkAll() {
		HashBuckets table = new HashBuckets(4);
		KeyedNode one = new KeyedNode();
		KeyedNode five = new KeyedNode();
		KeyedNode two = new KeyedNode();
		table.insert(one, 1);
		table.insert(five, 5);
		table.insert(two, 2);
		assertSame(five, table.take(5));
		assertSame(one, table.take(1));
		assertNull(table.take(9));

		// Inserting one under key 9 moves it off key 1, as the next two lookups show.
		table.insert(one, 9);
		assertNull(table.take(1));
		assertSame(one, table.take(9));

		// take only looks a node up: five, two and one, now under 9, all remain, so the walk
		// counts three.
		int count = 0;
		for (KeyedNode node = table.firstNode(); node != null; node = table.nextNode()) {
			count++;
		}
		assertEquals(3, count);
		table.clear();
		assertNull(table.firstNode());
	}

	@Test
	void dualEndListTakesFromBothEndsAndIteratesWithRemove() {
		NodeRing ring = new NodeRing();
		KeyedNode a = new KeyedNode();
		KeyedNode b = new KeyedNode();
		KeyedNode c = new KeyedNode();
		ring.addLast(b);
		ring.addFirst(a);
		ring.addLast(c);
		// a is already first, so adding it last moves it to the end, leaving b, c, a.
		ring.addLast(a);
		// b, c, a
		Iterator walk = ring.iterator();
		assertSame(b, walk.next());
		// The iterator's remove unlinks b while the walk goes on to c.
		walk.remove();
		assertSame(c, walk.next());
		assertSame(a, walk.next());
		assertFalse(walk.hasNext());

		assertSame(a, ring.pollLast());
		assertSame(c, ring.pollFirst());
		assertNull(ring.pollFirst());
	}
}
