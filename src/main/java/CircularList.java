/**
 * Circular doubly linked queue of LinkNodes built around a sentinel that points to itself when the
 * list is empty. Each add first unlinks the node from any list it is already in, so a node is in
 * at most one such list at a time. pollFirst unlinks and returns the head, or returns null when
 * only the sentinel remains.
 */
public final class CircularList {


	LinkNode sentinel = new LinkNode();

	LinkNode pollFirst() {
		LinkNode first = this.sentinel.next;
		if (first == this.sentinel) {
			return null;
		}

		first.unlink();
		return first;

	}

	public void addFirst(LinkNode node) {
		if (node.prev != null) {
			node.unlink();
		}

		node.prev = this.sentinel;
		node.next = this.sentinel.next;
		node.prev.next = node;
		node.next.prev = node;
	}

	public LinkNode peekFirst() {
		LinkNode node = this.sentinel.next;
		return node == this.sentinel ? null : node;
	}

	void clear() {

		LinkNode node;
		while ((node = this.sentinel.next) != this.sentinel) {
			node.unlink();
		}

	}

	public void addLast(LinkNode node) {
		if (node.prev != null) {
			node.unlink();
		}

		node.prev = this.sentinel.prev;
		node.next = this.sentinel;
		node.prev.next = node;
		node.next.prev = node;


	}

	public CircularList() {

		this.sentinel.next = this.sentinel;
		this.sentinel.prev = this.sentinel;

	}
}
