/**
 * Doubly linked node; unlink splices it out and nulls both links, and does nothing if prev is
 * already null.
 */
public class ListNode {

    ListNode prev;
    ListNode next;


    public void unlink() {
        if (this.prev == null) {
            return;
        }

        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
    }

    protected ListNode() {
    }
}
