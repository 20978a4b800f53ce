/**
 * Empty class whose constructor always throws an Error, so no instance can exist.
 */
public class UtilityHolder {
	
	UtilityHolder() throws Throwable {
		throw new Error();
	}
}
