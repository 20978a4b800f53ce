/**
 * Base class of Buffer, and of the background activity shutdown stops first
 * (SharedBuffers.toolkit).
 */
class Node {

	/**
	 * Toolkit overrides this to say whether its thread still runs.
	 */
	boolean isActive(int guard) {
		return false;
	}

	void stop(int guard) {
	}
}
