import java.util.Iterator;

/**
 * A DualEndList walked by NodeIterator.
 */
class NodeRing extends DualEndList implements Iterable {

	@Override
	public Iterator iterator() {
		// Lets a NodeRing stand in a for-each loop.
		return new NodeIterator(this);
	}
}
