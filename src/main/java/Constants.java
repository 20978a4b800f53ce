/**
 * Cannot be instantiated, since its package-private constructor always throws an Error.
 */
public final class Constants {
	Constants() throws Throwable {
		throw new Error();
	}
}
