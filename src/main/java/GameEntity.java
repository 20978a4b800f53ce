class GameEntity {
}
