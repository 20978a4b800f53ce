/**
 * Its package-private constructor always throws an Error, so creating an instance never succeeds.
 */
public class Resources {
	Resources() throws Throwable {
		throw new Error();
	}
}
