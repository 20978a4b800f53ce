/**
 * The server environment the client was started for, picked by id; its cacheName names the
 * preferences file.
 */
class Environment implements ByteMapper {
	String cacheName;
	int id;

	/**
	 * Ids run from 0 to 5 in this order; map returns the id and ignores the guard.
	 */
	static final Environment PRIMARY = new Environment("primary", 0);

	static final Environment SECONDARY = new Environment("secondary", 1);

	static final Environment STAGING = new Environment("staging", 2);

	static final Environment LOCAL = new Environment("local", 3);

	static final Environment BETA = new Environment("beta", 4);

	static final Environment TEST = new Environment("test", 5);

	Environment(String cacheName, int id) {
		this.cacheName = cacheName;
		this.id = id;
	}

	@Override
	public int map(byte guard) {
		return id;
	}
}
