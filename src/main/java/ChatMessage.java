/**
 * Holds one chat line with its type, sender, prefix and text, plus an expiry drawn from the shared
 * MessageIds.counter, which each construction or reset steps, and a timestamp from client.cycle;
 * reset refills a recycled instance the same way the constructor fills a new one.
 */
public class ChatMessage extends LinkNode {

	String prefix;
	int messageType;
	String sender;
	int expiry;
	String text;


	static int serverPort;
	static Archive[] chatSlots;
	int timestamp;

	void reset(int type, String sender, String prefix, String text, int dummy) {
		expiry = (((MessageIds.counter -= 1566642701) * -1118211269) - 1) * 1784995131;
		this.timestamp = client.cycle * -2003559417;
		this.messageType = type * 1213707571;
		this.sender = sender;
		this.prefix = prefix;
		this.text = text;
	}

	ChatMessage(int type, String sender, String prefix, String text) {
		this.expiry = (((MessageIds.counter -= 1566642701) * -1118211269) - 1) * 1784995131;
		this.timestamp = client.cycle * -2003559417;
		this.messageType = 1213707571 * type;
		this.sender = sender;
		this.prefix = prefix;
		this.text = text;
	}


}
