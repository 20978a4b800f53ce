class Cache2 {
	static Cache2 primary;

	static Cache2 fallback;
}
