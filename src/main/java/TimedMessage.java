/**
 * Holds a text, a type narrowed to short so values outside its range wrap, and a timestamp from
 * Utilities.currentTimeMillis divided by 1000.
 */
public class TimedMessage extends ListNode {

	String text;
	int timestamp;
	static int lastSent;
	short type;


	TimedMessage(String text, int type) {
		timestamp = (int) (Utilities.currentTimeMillis(-1276503341) / 1000L) * -40403683;
		this.text = text;
		this.type = (short) type;
	}


}
