/**
 * A game mode the client can be started in; its name names the cache directory.
 */
class GameMode {
	static final GameMode GAME = new GameMode("game", 0);
	static final GameMode BETA = new GameMode("beta", 1);
	int id;

	String name;

	GameMode(String name, int id) {
		this.name = name;
		// The id is kept multiplied by this constant, not as it was passed; only id 0 stores
		// unchanged.
		this.id = id * 1349094371;
	}
}
