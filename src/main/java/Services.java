/**
 * Holds two static fields, with registry created at class initialization; its constructor always
 * throws an Error.
 */
public class Services {
	static CacheArchive resolver;
	public static NodeRing registry = new NodeRing();

	Services() throws Throwable {
		throw new Error();
	}
}
