/**
 * Keyed node with a count, an index and a flag that is false at construction.
 */
public class SizedNode extends KeyedNode {
	int count;
	int index;
	boolean flagged;
	static CacheEntry cache;
	static int cacheIndex;

	SizedNode() {
		this.flagged= false;
	}
}
