class GameMode {
	int id;

	String name;
}
