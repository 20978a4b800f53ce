/*
 * Iterator over the KeyedNodes of a NodeRing, starting after its sentinel and following forward
 * links. next reads the successor before returning, so remove, which detaches only the last
 * returned node, does not disturb the walk.
 */
import java.util.Iterator;

class NodeIterator implements Iterator {

	NodeRing owner;
	KeyedNode nextNode;
	KeyedNode lastReturned = null;


	@Override
	public boolean hasNext() {
		return this.nextNode != owner.sentinel;
	}

	@Override
	public void remove() {
		if (this.lastReturned == null) {
			throw new IllegalStateException();
		} else {
			this.lastReturned.detach();
			this.lastReturned = null;
		}

	}

	@Override
	public Object next() {
		KeyedNode node = this.nextNode;

		if (node == owner.sentinel) {
			node = null;
			this.nextNode = null;
		} else {
			this.nextNode = node.forward;
		}

		this.lastReturned = node;

		return node;
	}

	NodeIterator(NodeRing owner) {
		this.owner = owner;
		this.nextNode = this.owner.sentinel.forward;
		this.lastReturned = null;
	}
}
