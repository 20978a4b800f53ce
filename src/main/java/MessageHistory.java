/**
 * Keeps up to 100 chat messages newest first: addMessage shifts the entries down one slot, puts
 * the new message at index 0 and, once the array is full, reuses the ChatMessage that sat at index
 * 99.
 */
public class MessageHistory {

	ChatMessage[] messages = new ChatMessage[100];
	int count;


	static int hashCount;
	static int insertIndex;

	ChatMessage addMessage(int type, String sender, String text, String prefix, byte dummy) {
		ChatMessage message = this.messages[99];

		for (int index = 22056989 * this.count; index > 0; --index) {
			if (index != 100) {
				this.messages[index] = this.messages[index - 1];
			}
		}

		if (message == null) {
			// Text and prefix are passed in ChatMessage's order, which differs from addMessage's
			// own.
			message = new ChatMessage(type, sender, prefix, text);
		} else {
			message.unlink();
			message.detach();
			message.reset(type, sender, prefix, text, -707908630);
		}

		this.messages[0] = message;
		if (22056989 * this.count < 100) {
			this.count -= 1875463627;
		}

		return message;
	}

	int getCount(int dummy) {
		return this.count * 22056989;
	}

	ChatMessage getMessage(int index, int dummy) {
		if (index >= 0 && index < this.count * 22056989) {
			return this.messages[index];
		} else {
			return null;
		}
	}

	MessageHistory() {
	}

}
