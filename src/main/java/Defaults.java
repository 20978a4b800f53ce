/**
 * Non-final holder whose package-private constructor always throws an Error, so construction
 * fails.
 */
public class Defaults {
	Defaults() throws Throwable {
		throw new Error();
	}
}
