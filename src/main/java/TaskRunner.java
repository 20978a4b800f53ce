/**
 * Holds the game server's stream, opened at login and dropped on failure.
 */
class TaskRunner {
	static SoundCodec worker;
}
