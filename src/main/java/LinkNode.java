/**
 * Keyed node with a second pair of list links; prev is null exactly when the node is in no
 * LinkNode list.
 */
public class LinkNode extends KeyedNode {

    public LinkNode next;
    public LinkNode prev;



    public void unlink() {
        if (this.prev == null) {
            return;
        }


        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
    }

    protected LinkNode() {
    }
}
