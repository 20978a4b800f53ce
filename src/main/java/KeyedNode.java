/**
 * Node in a doubly linked list. Detaching a node with no backward link does nothing.
 */
public class KeyedNode {

	KeyedNode backward;

    public KeyedNode forward;

	public long key;

	protected KeyedNode() {
	}


	public void detach() {
		if (backward == null) {
			return;
		}

        // Requires forward to be non-null whenever backward is set.
        backward.forward = forward;
        forward.backward = backward;
		forward = null;
		backward = null;
	}
}
