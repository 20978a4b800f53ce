/**
 * A player: an actor of client.entities.
 */
class GameEntity extends MovementState {
}
