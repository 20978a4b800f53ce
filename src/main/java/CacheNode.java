/**
 * Singly linked node holding a key, hash, owner and volatile value and state.
 */
public class CacheNode {
	CacheNode next;
	public volatile Object value;
	public volatile int state = 0;
	int hash;
	public int key;
	Object owner;

	CacheNode() {
	}
}
