/**
 * A player: an actor of client.entities.
 */
class GameEntity extends MovementState {
	// Players look like this NPC type until the game sends their looks.
	static final int LOOK = 0;

	@Override
	protected final Model2 getLayer(int guard) {
		// Every player is built from the same NPC type, LOOK.
		return getModel(Utilities.getObjectDefinition(LOOK, 0));
	}
}
