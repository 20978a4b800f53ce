/*
 * Iterable circular list of LinkNodes around a self-linked sentinel. addLast first unlinks the
 * node from any list, and clear unlinks each node so it can be added elsewhere.
 */
import java.util.Iterator;

public class NodeLinkedList implements Iterable {


	public LinkNode sentinel = new LinkNode();

	public void clear() {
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

	public NodeLinkedList() {
		this.sentinel.next = this.sentinel;
		this.sentinel.prev = this.sentinel;
	}

	@Override
	public Iterator iterator() {
		return new LinkIterator(this);
	}
}
