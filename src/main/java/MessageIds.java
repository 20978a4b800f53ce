/**
 * The chat history and the count its messages take their expiry from.
 */
class MessageIds {
	static int counter;
	/**
	 * A single history for the whole client, made at class load.
	 */
	static MessageHistory chat = new MessageHistory();
}
