/**
 * Holds one static Buffer; the constructor always throws, so no instance can be made.
 */
public class SharedStore {
	static Buffer sharedStore;

	SharedStore() throws Throwable {
		throw new Error();
	}
}
