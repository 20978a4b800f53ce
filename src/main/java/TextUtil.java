/**
 * Static-only store of shared text state set once in the static block: counters at 0, strings
 * empty, textMode STANDARD, enabled true, ready false and a 256-entry charCounts table; the
 * constructor throws Error, so no instance is made.
 */
public class TextUtil {

	static int lastValue;
	static int index = 0;
	static int tempValue;
	static int offset;
	static TextMode textMode;
	static String loadingText;
	static int dbValue;
	static String label;
	static String charset;
	static Sprite nodeMap;
	static int total;
	static boolean flag;
	static String tempText;
	static int level;
	static String pad;
	static String name;
	static int lastIndex;
	static int hash;
	static int[] charCounts;
	static boolean enabled;
	static int loadingPercent;
	static String lastText;
	static Archive[] nodeList;
	static int mask;
	static boolean ready;
	static String prefix;
	static String suffix;
	static Archive currentNode;
	static int count;
	static int magic;


	TextUtil() throws Throwable {
		throw new Error();
	}

	static {
		charCounts = new int[256];
		tempValue = 0;
		mask = 0;
		lastIndex = 0;
		total = 0;
		lastValue = 0;
		offset = 0;
		loadingPercent = -1576830658;
		loadingText = "";
		count = 0;
		tempText = "";
		suffix = "";
		pad = "";
		lastText = "";
		label = "";
		name = "";
		textMode = TextMode.STANDARD;
		enabled = true;
		level = 0;
		// Characters in index order: 26 capitals, 26 lower-case letters, 10 digits, then
		// punctuation, with space last.
		charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:\'@#~,<.>/?\\| ";
		prefix = "1234567890";
		ready = false;
		magic = -1695851073;
		// index was already set to 0 by its declaration, which runs before this block, so hash
		// gets only the constant term.
		hash = TextUtil.index * 1094864867 - 245218582;
	}
}
