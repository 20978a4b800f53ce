/**
 * Keeps one static engine reference; its constructor always throws an Error, so construction
 * always fails.
 */
public class Shared {
	public static HuffmanCoder engine;
	Shared() throws Throwable {
		throw new Error();
	}
}
