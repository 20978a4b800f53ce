import java.awt.Frame;

/**
 * Overlay definition whose model is loaded from modelArchive, then recolored, retextured, lit and
 * cached. Each call then animates, scales and rotates the result.
 */
public class OverlayDefinition extends LinkNode {
  int rotation;
  int modelId;
  int modelFileId;
  public static LruCache cache = new LruCache(64);
  int contrast;
  protected static Frame frame;
  int heightScale;
  public int animationId = 1224264997;
  int ambient;
  public static LruCache modelCache = new LruCache(30);
  short[] recolorFrom;
  short[] recolorTo;
  short[] retextureFrom;
  short[] retextureTo;
  int widthScale = 1976385920;
  static CacheArchive modelArchive;
  protected static int screenWidth;
  public static SoundCodec renderer;

  /**
   * heightScale defaults to the same value as widthScale, so together they leave the model unscaled.
   */
  OverlayDefinition() {
    heightScale = 520608384;
    rotation = 0;
    ambient = 0;
    contrast = 0;
  }

/**
 * Reads the value of a single attribute opcode.
 */
  void decodeField(Buffer buffer, int opcode, byte unused) {
    if (opcode == 1) {
      // Opcode 1 sets the file that getModel loads from modelArchive.
      modelFileId = buffer.readUnsignedShort(601309731) * -361557839;
    } else if (opcode == 2) {
      animationId = buffer.readUnsignedShort(601309731) * -1224264997;
    } else if (4 == opcode) {
      widthScale = buffer.readUnsignedShort(601309731) * 1022073475;
    } else if (5 == opcode) {
      heightScale = buffer.readUnsignedShort(601309731) * -96596043;
    } else if (6 == opcode) {
      rotation = buffer.readUnsignedShort(601309731) * -1618852831;
    } else if (opcode == 7) {
      // Opcodes 7 and 8 read unsigned bytes, which become the lighting offsets below.
      ambient = buffer.readUnsignedByte(1707943121) * 1887218959;
    } else if (8 == opcode) {
      contrast = buffer.readUnsignedByte(-1449215481) * -815443329;
    } else if (opcode == 40) {
      int count = buffer.readUnsignedByte(1922218189);
      recolorFrom = new short[count];
      recolorTo = new short[count];
      for (int index = 0; index < count; index++) {
        recolorFrom[index] = (short) buffer.readUnsignedShort(601309731);
        recolorTo[index] = (short) buffer.readUnsignedShort(601309731);
      }
    } else if (41 == opcode) {
      int count = buffer.readUnsignedByte(1090889699);
      retextureFrom = new short[count];
      retextureTo = new short[count];
      for (int index = 0; index < count; index++) {
        retextureFrom[index] = (short) buffer.readUnsignedShort(601309731);
        retextureTo[index] = (short) buffer.readUnsignedShort(601309731);
      }
    }
  }


  /**
   * Returns null when the model file cannot be loaded, and nothing is cached then. The cache is
   * keyed by modelId.
   */
  public final Model2 getModel(int animFrame, int unused) {
    Model2 cached = (Model2) modelCache.lookup(modelId * 1182185363);
    if (cached == null) {
      Model model = Utilities.loadModel(modelArchive, modelFileId * 960575569, 0);
      if (model == null) {
        return null;
      }
      if (recolorFrom != null) {
        for (int index = 0; index < recolorFrom.length; index++) {
          model.replaceColor(recolorFrom[index], recolorTo[index]);
        }
      }
      if (retextureFrom != null) {
        for (int index = 0; index < retextureFrom.length; index++) {
          model.replaceTexture(retextureFrom[index], retextureTo[index]);
        }
      }
      // The lighting arguments add 64 and 850 to ambient and contrast.
      cached = model.toRenderModel(64 + 1224516079 * ambient, contrast * -1050382977 + 850, -30, -50,
      -30);
      modelCache.put(cached, modelId * 1182185363);
    }
    Model2 rendered;
    // With no sequence set, or animFrame at -1, the cached model is copied without animation.
    if (animationId * 1613986131 == -1 || animFrame == -1) {
      rendered = cached.copyForSpotAnim(true);
    } else {
      rendered = Utilities.getAnimationFrames(animationId * 1613986131, -587285625).buildModel(cached, animFrame, -850531790);
    }
    // Skipped when both factors are 128. widthScale applies to x and z, and heightScale to y.
    if (128 != -1098841045 * widthScale || 1633527453 * heightScale != 128) {
      rendered.scale(-1098841045 * widthScale, 1633527453 * heightScale, -1098841045 * widthScale);
    }
    // rotation is applied in quarter turns
    if (0 != rotation * 1207844833) {
      // Only exactly 90, 180 or 270 rotates. Any other nonzero value leaves the model unrotated.
      if (90 == rotation * 1207844833) {
        rendered.rotate90();
      }
      if (rotation * 1207844833 == 180) {
        rendered.rotate90();
        rendered.rotate90();
      }
      if (1207844833 * rotation == 270) {
        rendered.rotate90();
        rendered.rotate90();
        rendered.rotate90();
      }
    }
    return rendered;
  }


/**
 * Reads attribute opcodes until a zero opcode is met.
 */
  void decodeAll(Buffer buffer, byte unused) {
    while (true) {
      int opcode = buffer.readUnsignedByte(-647127369);
      if (opcode == 0) {
        return;
      }
      decodeField(buffer, opcode, (byte) -22);
    }
  }


}
