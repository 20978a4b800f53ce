/**
 * A single static switch, debugEnabled, which is false until something assigns it.
 */
class ClientFlags {
	static boolean debugEnabled;
}
