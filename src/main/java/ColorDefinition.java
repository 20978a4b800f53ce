/**
 * Decodes a color definition from an opcode stream and converts its packed RGB color, and an
 * optional anchor color, into hue, saturation and lightness scaled by 256. decodeAll hands each
 * opcode to decodeField, which stores the raw colors; applyColor then runs rgbToHsl on them, so it
 * gives meaningful values only after decoding. rgbToHsl writes its results into the shared hue,
 * saturation and lightness fields, which is why the anchor's values are copied out before the main
 * color is converted over them.
 */
public class ColorDefinition extends LinkNode {
  public boolean opaque;
  public int anchorColor;
  public int defaultId = -1713398577;

  public static CacheArchive configArchive;
  static SpriteSet wheelHandler;
  public int color = 0;
  static int[] hslScratch;
  static int[] spriteBuffer;
  public int anchorHue;
  public int anchorLightness;
  public int anchorSaturation;
  public int hue;
  public int saturation;
  public int lightness;
  public static LruCache cache = new LruCache(64);

  /**
   * The anchor color's HSL must be copied into the anchor fields before the second conversion,
   * because that call overwrites hue, saturation and lightness with the color.
   */
  public void applyColor(int unused) {
    if (-1 != anchorColor * -1090279361) {
      rgbToHsl(anchorColor * -1090279361, -2137878655);
      anchorHue = hue * 1418308911;
      anchorSaturation = saturation * -1932367069;
      anchorLightness = lightness * 1136021047;
    }
    rgbToHsl(color * 1834822735, -1894495036);
  }

/**
 * Reads attribute opcodes until a zero opcode is met.
 */
  public void decodeAll(Buffer buffer, int unused, int unused2) {
    while (true) {
      int opcode = buffer.readUnsignedByte(594762048);
      if (opcode == 0) {
        return;
      }
      decodeField(buffer, opcode, unused, 1212409731);
    }
  }


/**
 * Reads the value of a single attribute opcode.
 */
  void decodeField(Buffer buffer, int opcode, int unused, int unused2) {
    if (opcode == 1) {
      // Opcodes 1 and 7 read a medium little-endian value as packed RGB, and rgbToHsl takes red
      // from bits 16-23, green from 8-15 and blue from 0-7.
      color = buffer.readMediumLE(-1629333345) * 1546283695;
    } else if (2 == opcode) {
      defaultId = buffer.readUnsignedByte(1797904348) * 1713398577;
    } else if (opcode == 5) {
      // Opcode 5 reads no value and only clears opaque, which the constructor sets true. An
      // unlisted opcode reads no bytes at all.
      opaque = false;
    } else if (opcode == 7) {
      anchorColor = buffer.readMediumLE(-1629333345) * 1080313791;
    }
  }


  void rgbToHsl(int rgb, int unused) {
    // Each channel is divided by 256 rather than 255, so full intensity gives about 0.996, never
    // 1.0.
    double red = (rgb >> 16 & 0xff) / 256.0;
    double green = (rgb >> 8 & 0xff) / 256.0;
    double blue = (rgb & 0xff) / 256.0;
    double min = red;
    if (green < min) {
      min = green;
    }
    if (blue < min) {
      min = blue;
    }
    double max = red;
    if (green > max) {
      max = green;
    }
    if (blue > max) {
      max = blue;
    }
    double hueValue = 0.0;
    double sat = 0.0;
    double light = (min + max) / 2.0;
    // For a grey, min equals max, so hue and saturation stay 0 and only lightness is set. Example:
    // 0xFF0000 gives max 0.996, min 0, lightness 0.498, saturation 0.996 / 0.996 = 1 and hue 0.
    if (min != max) {
      if (light < 0.5) {
        sat = (max - min) / (min + max);
      }
      if (light >= 0.5) {
        sat = (max - min) / (2.0 - max - min);
      }
      if (max == red) {
        hueValue = (green - blue) / (max - min);
      } else if (max == green) {
        hueValue = (blue - red) / (max - min) + 2.0;
      } else if (blue == max) {
        hueValue = (red - green) / (max - min) + 4.0;
      }
    }
    // The sector value runs from -1 to 5, and is negative when red is largest and blue exceeds
    // green. It is mapped to 256 steps per turn and is not clamped. In the red example, lightness
    // becomes 127 and saturation 256; 256 lies outside 0..255, so it is replaced below.
    hue = -1701127591 * (int) (hueValue / 6.0 * 256.0);
    saturation = (int) (256.0 * sat) * -888902537;
    lightness = -231648407 * (int) (light * 256.0);
    if (saturation * -382522041 < 0) {
      saturation = 0;
    } else if (saturation * -382522041 > 255) {
      saturation = 963119753;
    }
    if (486567129 * lightness < 0) {
      lightness = 0;
    } else if (lightness * 486567129 > 255) {
      lightness = 1059198359;
    }
  }

  public ColorDefinition() {
    opaque = true;
    anchorColor = -1080313791;
  }
}
