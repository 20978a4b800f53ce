/**
 * The two settings an environment picks between: LOCAL takes primary, the others fallback.
 */
class Cache2 {
	/**
	 * Made once at class load; compared by identity.
	 */
	static Cache2 primary = new Cache2();

	static Cache2 fallback = new Cache2();
}
