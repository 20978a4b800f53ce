class Environment {
	String cacheName;

	static final Environment PRIMARY = new Environment();

	static final Environment SECONDARY = new Environment();

	static final Environment STAGING = new Environment();

	static final Environment LOCAL = new Environment();

	static final Environment BETA = new Environment();

	static final Environment TEST = new Environment();
}
