/**
 * Base class of Buffer.
 */
class Node {

	boolean isActive(int guard) {
		return false;
	}

	void stop(int guard) {
	}
}
