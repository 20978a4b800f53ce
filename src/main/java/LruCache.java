/**
 * Fixed-capacity cache of LinkNodes by long key. Each node sits in a HashBuckets table for lookup
 * and in a CircularList for recency, with the oldest at the head. remaining counts free slots;
 * once it reaches zero, put evicts the head node from both structures before inserting.
 */
public final class LruCache {

    int remaining;
    int capacity;
    HashBuckets hashTable;
    LinkNode sentinel = new LinkNode();
    CircularList lruOrder = new CircularList();


    public void remove(long key) {
        LinkNode node = (LinkNode) this.hashTable.take(key);
        if (node != null) {
            node.detach();
            node.unlink();
            ++this.remaining;
        }

    }

    /**
     * A hit is moved to the list tail, marking it as most recently used.
     */
    public LinkNode lookup(long key) {
        LinkNode node = (LinkNode) this.hashTable.take(key);
        if (null != node) {
            this.lruOrder.addLast(node);
        }

        return node;
    }

    public LruCache(int capacity) {

        this.capacity = capacity;
        this.remaining = capacity;

        // smallest power of two that is at least half the capacity
        int bucketSize;
        // Capacity 100 gives 64 buckets; capacity 1 or 2 gives a single bucket.
        for (bucketSize = 1; bucketSize + bucketSize < capacity; bucketSize <<= 1) {
            ;
        }


        this.hashTable = new HashBuckets(bucketSize);


    }

    public void clear() {
        this.lruOrder.clear();
        this.hashTable.clear();
        this.sentinel = new LinkNode();
        this.remaining = this.capacity;

    }

    /**
     * A duplicate key is added as a second node, not replaced, and takes a slot.
     */
    public void put(LinkNode node, long key) {
        if (0 == this.remaining) {
            LinkNode evicted = this.lruOrder.pollFirst();
            evicted.detach();
            evicted.unlink();
            if (evicted == this.sentinel) {
                evicted = this.lruOrder.pollFirst();
                evicted.detach();
                evicted.unlink();
            }
        } else {
            --this.remaining;
        }

        this.hashTable.insert(node, key);
        this.lruOrder.addLast(node);
    }
}
