/**
 * Circular list of ListNodes around a self-linked sentinel. Nodes are appended with addLast and
 * walked front to back by firstNode and then repeated nextNode calls, which share the cursor. The
 * walk returns null once the sentinel comes round.
 */
public class NodeChain {

	ListNode sentinel = new ListNode();
	ListNode cursor;



	public ListNode firstNode() {
		ListNode first = this.sentinel.next;

		if (first == this.sentinel) {

			this.cursor = null;
			return null;

		} else {

			this.cursor = first.next;
			return first;

		}
	}

	public NodeChain() {
		this.sentinel.next = this.sentinel;
		this.sentinel.prev = this.sentinel;
	}

	public ListNode nextNode() {
		ListNode current = this.cursor;
		if (current == this.sentinel) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = current.next;
			return current;
		}
	}

	public void addLast(ListNode link) {
		if (null != link.prev) {
			link.unlink();
		}

		link.prev = this.sentinel.prev;
		link.next = this.sentinel;
		link.prev.next = link;
		link.next.prev = link;

	}
}
