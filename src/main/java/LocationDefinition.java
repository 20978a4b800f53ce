public class LocationDefinition extends LinkNode {

	public int varpId;
	public int lowBit;
	public int highBit;
	public static CacheArchive indexLoader;
	public static LruCache cache = new LruCache(64);

	static int[] tileFlags;
	static byte[][][] tileOverlays;
	static LandscapeLoader landscapeLoader;

	public void decodeAll(Buffer buf, byte dummy) {
		while (true) {
			int field = buf.readUnsignedByte(-782034681);
			if (0 == field) {
				return;
			}

			decodeOpcode(buf, field, 634642727);
		}
	}

	/**
	 * Opcode 1 reads varpId as two bytes, then lowBit and highBit as one byte each. Other opcodes
	 * read nothing.
	 */
	void decodeOpcode(Buffer buf, int field, int dummy) {
		if (1 == field) {
			this.varpId = buf.readUnsignedShort(601309731) * -845004015;
			this.lowBit = buf.readUnsignedByte(1633456986) * -126616717;
			this.highBit = buf.readUnsignedByte(268386145) * 88203587;
		}
	}

}
