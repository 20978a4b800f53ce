/**
 * Base class of Buffer, and of the background activity shutdown stops first
 * (SharedBuffers.nodeHead).
 */
class Node {

	boolean isActive(int guard) {
		return false;
	}

	void stop(int guard) {
	}
}
