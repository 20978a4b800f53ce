/*
 * Iterator over a NodeLinkedList from the node after the sentinel up to the sentinel. remove
 * unlinks only the node last returned by next, and a second remove call without another next
 * throws IllegalStateException.
 */
import java.util.Iterator;

class LinkIterator implements Iterator {

    LinkNode nextNode;
    LinkNode lastReturned = null;
    NodeLinkedList owner;



    @Override
    public boolean hasNext() {
        return this.nextNode != this.owner.sentinel;
    }

    @Override
    public void remove() {
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        } else {
            this.lastReturned.unlink();
            this.lastReturned = null;
        }
    }

    /**
     * The successor is read before the node is returned, so unlinking the returned node through
     * remove does not break the walk.
     */
    @Override
    public Object next() {
        LinkNode current = this.nextNode;
        if (current == this.owner.sentinel) {
            current = null;
            this.nextNode = null;
        } else {
            this.nextNode = current.next;
        }

        this.lastReturned = current;
        return current;

    }

    LinkIterator(NodeLinkedList owner) {
        this.owner = owner;
        this.nextNode = this.owner.sentinel.next;
        this.lastReturned = null;
    }
}
