/**
 * Circular doubly linked list of KeyedNodes around a self-linked sentinel, usable as a deque from
 * either end. It can also be walked in either direction with one shared cursor. Insertion detaches
 * a node from wherever it was before; clear detaches every node and drops the cursor.
 */
public class DualEndList {

	public KeyedNode sentinel = new KeyedNode();
	/**
	 * Next node a walk will return; once it reaches the sentinel, the next step returns null and
	 * resets this to null.
	 */
	KeyedNode cursor;

	public void addLast(KeyedNode node) {
		if (node.backward != null) {
			node.detach();
		}

		node.backward = this.sentinel.backward;
		node.forward = this.sentinel;
		node.backward.forward = node;
		node.forward.backward = node;

	}

	public void clear() {
		KeyedNode node;
		while ((node = this.sentinel.forward) != this.sentinel) {
			node.detach();
		}

		this.cursor = null;

	}

	public DualEndList() {

		this.sentinel.forward = this.sentinel;
		this.sentinel.backward = this.sentinel;


	}

	public KeyedNode pollLast() {
		KeyedNode node = this.sentinel.backward;
		if (node == this.sentinel) {
			return null;
		} else {
			node.detach();
			return node;
		}
	}

	/**
	 * Returns the last node and parks the cursor on its predecessor, so nextBackward continues
	 * toward the front; a one-node list leaves the cursor on the sentinel, so the following call
	 * returns null.
	 */
	public KeyedNode startBackward() {
		KeyedNode last = this.sentinel.backward;

		if (last == this.sentinel) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = last.backward;
			return last;
		}
	}

	/**
	 * Pairs with startForward: the cursor moves to the successor before the node is returned, so
	 * detaching the returned node does not lose the walk position.
	 */
	public KeyedNode nextForward() {
		KeyedNode current = this.cursor;

		if (current == this.sentinel) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = current.forward;
			return current;
		}
	}

	public KeyedNode nextBackward() {
		KeyedNode node = this.cursor;
		if (node == this.sentinel) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = node.backward;
			return node;
		}
	}

	public void addFirst(KeyedNode node) {
		if (node.backward != null) {
			node.detach();
		}

		node.backward = this.sentinel;
		node.forward = this.sentinel.forward;
		node.backward.forward = node;
		node.forward.backward = node;

	}

	public KeyedNode pollFirst() {
		KeyedNode first = this.sentinel.forward;
		if (first == this.sentinel) {
			return null;
		} else {
			first.detach();
			return first;
		}
	}

	public KeyedNode startForward() {
		KeyedNode node = this.sentinel.forward;
		if (node == this.sentinel) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = node.forward;
			return node;
		}
	}
}
