/*
 * Iterator over every node of a HashTable, bucket by bucket in index order. bucketIndex is one
 * past the bucket being walked, and nextNode is the node to return next; nextNode equals that
 * bucket's sentinel once the bucket is used up. hasNext itself advances to the next nonempty
 * bucket, so next and hasNext share this state.
 */
import java.util.Iterator;

class HashTableIterator implements Iterator {

    KeyedNode nextNode;
    KeyedNode lastReturned;
    int bucketIndex;
    HashTable table;


    public void remove() {
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        } else {
            this.lastReturned.detach();
            this.lastReturned = null;
        }
    }

    /**
     * When the current bucket is exhausted, next scans forward itself, so it works without a prior
     * hasNext call; past the last bucket it returns null instead of throwing.
     */
    public Object next() {
        if (this.nextNode != this.table.buckets[this.bucketIndex - 1]) {
            KeyedNode current = this.nextNode;
            this.nextNode = this.nextNode.forward;
            this.lastReturned = current;
            return current;
        } else {
            while (this.bucketIndex < this.table.bucketCount) {
                KeyedNode dummy = table.buckets[this.bucketIndex++];
                KeyedNode first = dummy.forward;
                if (first != table.buckets[this.bucketIndex - 1]) {
                    this.nextNode = first.forward;
                    this.lastReturned = first;
                    return first;
                }
            }

            return null;
        }
    }

    HashTableIterator(HashTable hashTable) {
        this.lastReturned = null;
        this.table = hashTable;
        this.reset();
    }

    /**
     * Starts inside bucket 0, with bucketIndex set to 1 so that bucketIndex - 1 names the bucket
     * being walked.
     */
    void reset() {

        this.nextNode = this.table.buckets[0].forward;
        this.bucketIndex = 1;
        this.lastReturned = null;

    }

    @Override
    public boolean hasNext() {
        if (this.nextNode != this.table.buckets[this.bucketIndex - 1]) {
            return true;
        } else {
            while (this.bucketIndex < this.table.bucketCount) {

                // bucketIndex is incremented and then the same bucket is read as bucketIndex - 1,
                // so the test and the assignment below refer to one bucket.
                if (table.buckets[this.bucketIndex++].forward != table.buckets[this.bucketIndex - 1]) {

                    this.nextNode = table.buckets[this.bucketIndex - 1].forward;
                    return true;
                }

                this.nextNode = table.buckets[this.bucketIndex - 1];

            }

            return false;
        }

    }
}
