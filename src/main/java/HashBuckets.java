/**
 * Chained hash table of KeyedNodes keyed by long. Each bucket is a circular list around its own
 * sentinel, and a key picks its bucket by masking with bucketCount minus one, so keys spread over
 * every bucket only when bucketCount is a power of two. Lookups leave matches in place. firstNode
 * and nextNode walk all buckets in index order through shared cursor fields.
 */
public final class HashBuckets {

    int bucketCount;
    KeyedNode[] buckets;
    KeyedNode cursor;
    KeyedNode nextCursor;


    /**
     * Returns the first node with this key without removing it, or null; with 8 buckets, key 13 is
     * searched in bucket 13 & 7 = 5.
     */
    public KeyedNode take(long key) {
        KeyedNode dummy = buckets[(int) (key & (bucketCount - 1))];


        for (this.cursor = dummy.forward; this.cursor != dummy; this.cursor = this.cursor.forward) {
            if (this.cursor.key == key) {
                KeyedNode e = this.cursor;
                this.cursor = this.cursor.forward;
                return e;
            }
        }

        this.cursor = null;
        return null;
    }

    /**
     * Appends the node at its bucket's tail after detaching it from any list; an existing node
     * with the same key is kept, so take finds the older one first.
     */
    public void insert(KeyedNode node, long key) {
        if (node.backward != null) {
            node.detach();
        }

        KeyedNode dummy = buckets[(int) (key & (bucketCount - 1))];



        node.backward = dummy.backward;
        node.forward = dummy;
        node.backward.forward = node;
        node.forward.backward = node;
        node.key = key;
    }

    void clear() {
        for (int i = 0; i < bucketCount; ++i) {
            KeyedNode dummy = buckets[i];

            while (true) {
                KeyedNode node = dummy.forward;
                if (node == dummy) {
                    break;
                }

                node.detach();
            }
        }
        this.nextCursor = this.cursor = null;

    }

    int bucketIndex = 0;

    public KeyedNode firstNode() {
        this.bucketIndex = 0;
        return this.nextNode();
    }

    /**
     * Keeps returning nodes of the current bucket until its sentinel comes round, then scans
     * forward for the next nonempty bucket; returns null past the last one.
     */
    public KeyedNode nextNode() {
        if (this.bucketIndex > 0 && this.nextCursor != buckets[this.bucketIndex - 1]) {
            KeyedNode e = this.nextCursor;
            this.nextCursor = this.nextCursor.forward;
            return e;
        } else {
            while (this.bucketIndex < bucketCount) {
                KeyedNode dummy = buckets[this.bucketIndex++];
                KeyedNode first = dummy.forward;
                if (first != buckets[this.bucketIndex - 1]) {
                    this.nextCursor = first.forward;
                    return first;
                }
            }

            return null;
        }
    }

    public HashBuckets(int bucketCount) {

        this.bucketCount = bucketCount;
        this.buckets = new KeyedNode[bucketCount];


        for (int index = 0; index < bucketCount; ++index) {
            KeyedNode dummy = this.buckets[index] = new KeyedNode();
            dummy.forward = dummy;
            dummy.backward = dummy;
        }

    }
}
