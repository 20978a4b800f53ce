/*
 * Decodes a font definition from an opcode stream ending in 0: opcode 2 sets loaded, and every
 * other nonzero opcode is skipped without reading operands. The static fields hold shared glyph
 * data, widths, a kerning flag and font metrics.
 */
import java.awt.FontMetrics;

public class FontDefinition extends LinkNode {
	public static CacheArchive indexLoader;
	public static short[] glyphWidths;
	public static LruCache cache = new LruCache(64);
	public boolean loaded;
	static boolean hasKerning;
	static byte[][] glyphData;
	protected static FontMetrics fontMetrics;

	public FontDefinition() {
		this.loaded = false;
	}

	public void decodeAll(Buffer buf, int dummy) {
		while (true) {
			int field = buf.readUnsignedByte(-2094783449);

			if (0 == field) {
				return;
			}

			this.decodeOpcode(buf, field, 1794521720);
		}
	}

	void decodeOpcode(Buffer buf, int field, int dummy) {
		if (field == 2) {
			this.loaded = true;
		}
	}

}
