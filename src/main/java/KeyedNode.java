/**
 * Node in a doubly linked list. Unlinking a node with no previous link does nothing.
 */
public class KeyedNode {

	KeyedNode previous;

    public KeyedNode next;

	public long key;

	protected KeyedNode() {
	}


	public void unlink() {
		if (previous == null) {
			return;
		}

        // Requires next to be non-null whenever previous is set.
        previous.next = next;
        next.previous = previous;
		next = null;
		previous = null;
	}
}
