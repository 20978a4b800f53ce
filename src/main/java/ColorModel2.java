/**
 * Decodes one color from an opcode stream and derives HSL-style integer fields from it. decodeAll
 * reads opcodes until a 0, and only opcode 1 is acted on, reading the color. applyHsl then passes
 * that color to rgbToHsl, which fills saturation, lightness, chroma and scaledHue, so it must run
 * after decoding.
 */
public class ColorModel2 extends LinkNode {

	public static LruCache hslCache = new LruCache(64);
	public int scaledHue;
	int color;
	public int lightness;
	public int saturation;
	public int chroma;
	static UrlLoader colorCache;


	protected static int canvasHeight;

	void decodeField(Buffer buf, int field, int context, int dummy) {
		if (1 == field) {
			this.color = buf.readMediumLE(-1629333345) * 1084610469;
		}

	}

	void rgbToHsl(int rgb, byte dummy) {
		// Dividing by 256 maps 255 to 0.99609375, so every channel stays below 1.
		double red = (rgb >> 16 & 255) / 256.0D;
		double green = (rgb >> 8 & 255) / 256.0D;
		double blue = (rgb & 255) / 256.0D;
		double min = red;
		if (green < red) {
			min = green;
		}

		if (blue < min) {
			min = blue;
		}

		double max = red;
		if (green > red) {
			max = green;
		}

		if (blue > max) {
			max = blue;
		}

		double hueValue = 0.0D;
		double sat = 0.0D;
		double light = (min + max) / 2.0D;
		// A grey input, where min equals max, keeps saturation and hue at 0.
		if (min != max) {
			if (light < 0.5D) {
				sat = (max - min) / (max + min);
			}

			if (light >= 0.5D) {
				sat = (max - min) / (2.0D - max - min);
			}

			if (max == red) {
				hueValue = (green - blue) / (max - min);
			} else if (max == green) {
				hueValue = 2.0D + (blue - red) / (max - min);
			} else if (blue == max) {
				hueValue = 4.0D + (red - green) / (max - min);
			}
		}

		// Hue becomes a fraction of a turn: pure green gives 2 before this division and 1/3 after
		// it, while pure red gives 0, with lightness 127 from 0.498 times 256.
		hueValue /= 6.0D;
		this.saturation = -724969141 * (int) (256.0D * sat);
		this.lightness = -341198829 * (int) (light * 256.0D);
		if (1156573283 * this.saturation < 0) {
			this.saturation = 0;
		} else if (this.saturation * 1156573283 > 255) {
			this.saturation = -183537227;
		}

		if (985584155 * this.lightness < 0) {
			this.lightness = 0;
		} else if (this.lightness * 985584155 > 255) {
			this.lightness = -1106355475;
		}

		if (light > 0.5D) {
			this.chroma = (int) (512.0D * (sat * (1.0D - light))) * 126342521;
		} else {
			this.chroma = (int) (sat * light * 512.0D) * 126342521;
		}

		if (this.chroma * 1069515977 < 1) {
			this.chroma = 126342521;
		}

		this.scaledHue = (int) (1069515977 * this.chroma * hueValue) * -2078348005;
	}

	ColorModel2() {
	}

	void decodeAll(Buffer buf, int context, int dummy) {
		while (true) {
			int field = buf.readUnsignedByte(-1711835582);
			if (field == 0) {
				return;
			}

			decodeField(buf, field, context, -553601530);
		}
	}

	void applyHsl(int dummy) {
		this.rgbToHsl(-177653715 * this.color, (byte) 29);
	}


}
