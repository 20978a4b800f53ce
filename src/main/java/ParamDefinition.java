/**
 * Definition read as opcode-tagged properties ended by opcode 0; opcode 5 carries an unsigned
 * short kept in lastValue in encoded form, and readProperty ignores other opcodes.
 */
public class ParamDefinition extends LinkNode {
	public static CacheArchive defaultCache;
	public static int instanceCount;
	public int lastValue;
	public static LruCache cache = new LruCache(64);

	ParamDefinition() {
		this.lastValue = 0;
	}

	void readProperty(Buffer buffer, int opcode, byte unused) {
		if (opcode == 5) {
			this.lastValue = buffer.readUnsignedShort(601309731) * 1122042581;
		}
	}

	void readProperties(Buffer buffer, byte unused) {
		while (true) {
			int opcode = buffer.readUnsignedByte(-187032777);
			if (0 == opcode) {
				return;
			}

			this.readProperty(buffer, opcode, (byte)93);
		}
	}

}
