/*
 * Chained hash table of KeyedNodes by long key, iterable through HashTableIterator. Each bucket is
 * a self-linked sentinel, and the bucket index is key & (bucketCount - 1). With a size that is not
 * a power of two, some buckets are never chosen: size 6 gives mask 5, so only buckets 0, 1, 4 and
 * 5 are used.
 */
import java.util.Iterator;

public final class HashTable implements Iterable {

    int bucketCount;
    KeyedNode[] buckets;
    KeyedNode cursor;


    /**
     * Finds the first node whose key matches, without removing it, and leaves the cursor on that
     * node's successor.
     */
    public KeyedNode take(long key) {
        KeyedNode dummy = buckets[(int) (key & (this.bucketCount - 1))];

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
     * Detaches the node from any list first, then appends it to its bucket's tail and records the
     * key on it.
     */
    public void insert(KeyedNode node, long key) {
        if (node.backward != null) {
            node.detach();
        }


        KeyedNode dummy = this.buckets[(int) (key & (this.bucketCount - 1))];


        node.backward = dummy.backward;
        node.forward = dummy;
        node.backward.forward = node;
        node.forward.backward = node;
        node.key = key;
    }


    @Override
    public Iterator iterator() {
        return new HashTableIterator(this);
    }

    public void clear() {

        for (int index = 0; index < this.bucketCount; ++index) {
            KeyedNode dummy = this.buckets[index];

            while (true) {
                KeyedNode node = dummy.forward;
                if (node == dummy) {
                    break;
                }

                node.detach();
            }
        }

        this.cursor = null;

    }

    public HashTable(int size) {
        this.bucketCount = size;
        this.buckets = new KeyedNode[size];

        for (int index = 0; index < size; ++index) {
            KeyedNode dummy = this.buckets[index] = new KeyedNode();

            dummy.forward = dummy;
            dummy.backward = dummy;
        }

    }

}
