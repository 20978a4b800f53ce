/**
 * Holds one static int, serverIndex, reachable from any class.
 */
class StateSlot {
	static int serverIndex;
}
