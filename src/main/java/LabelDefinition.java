/**
 * Decodes a label definition from an opcode stream ending in 0: opcodes 1 and 2 each set a
 * character, 3 the default text, 4 one int, and 5 or 6 a counted table of int values paired with
 * names or with int ids.
 */
public class LabelDefinition extends LinkNode {


	public int variantCount;
	public int variantIndex;
	public int[] variantIds;
	public String defaultText;
	public String[] variantNames;
	public int[] variantValues;
	public char firstChar;
	public char secondChar;

	public static LruCache cache = new LruCache(64);
	static Sprite[] sprites;
	static int counter;

	public LabelDefinition() {
		// The default is the four-character string "null", not a null reference.
		this.defaultText = "null";
		this.variantCount = 0;
	}

	public void decodeAll(Buffer buf, int dummy) {
		while (true) {
			int field = buf.readUnsignedByte(1715840102);
			if (field == 0) {
				return;
			}

			decodeOpcode(buf, field, (byte) -80);
		}
	}

	void decodeOpcode(Buffer buf, int field, byte dummy) {
		if (field == 1) {
			// A single unsigned byte, so only characters 0 to 255 can result.
			this.firstChar = (char) buf.readUnsignedByte(529180918);
		} else if (2 == field) {
			this.secondChar = (char) buf.readUnsignedByte(182281511);
		} else if (field == 3) {
			this.defaultText = buf.readCString(469228069);
		} else if (4 == field) {
			this.variantIndex = buf.readInt(1179460665) * -1759981393;
		} else if (field == 5) {
			// Opcodes 5 and 6 both replace variantCount and variantValues; if both appear the
			// later one wins, while the other's names or ids stay from the earlier.
			this.variantCount = buf.readUnsignedShort(601309731) * -19629831;
			this.variantValues = new int[this.variantCount * -1889613495];
			this.variantNames = new String[this.variantCount * -1889613495];

			for (int i = 0; i < this.variantCount * -1889613495; ++i) {
				// Each entry is an int immediately followed by its string, interleaved rather than
				// in two runs.
				this.variantValues[i] = buf.readInt(1677710892);
				this.variantNames[i] = buf.readCString(688628809);
			}
		} else if (field == 6) {
			this.variantCount = buf.readUnsignedShort(601309731) * -19629831;
			this.variantValues = new int[this.variantCount * -1889613495];
			this.variantIds = new int[this.variantCount * -1889613495];

			for (int i = 0; i < this.variantCount * -1889613495; ++i) {
				this.variantValues[i] = buf.readInt(1405392519);
				this.variantIds[i] = buf.readInt(2067513016);
			}
		}

	}

}
