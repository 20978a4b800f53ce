/**
 * Decodes a model definition from an opcode stream and builds models from the model archive.
 * decodeAll feeds each opcode to decodeField, which fills the model id list, recolor and retexture
 * pairs, and option model ids. isLoaded and isReady report whether those files are ready.
 * getModelData and getOptionModel then load the files, merge them and apply the pairs. createModel
 * goes through buildModel, which returns null until isLoaded passes, and lights the merged model.
 */
public class ModelDefinition extends LinkNode implements IconArchive {
  public int version = -1309841575;

  int[] modelIds;
  short[] recolorFrom;
  short[] recolorTo;

  short[] retextureFrom;
  short[] retextureTo;
  int[] optionModels = new int[]{-1, -1, -1, -1, -1};
  public boolean flatShade = false;
  static int instanceCount;
  static LruCache cache = new LruCache(64);
  static Sprite spriteLoader;
  static Archive[] spritePool;
  public static int nextId = 0;

/**
 * Reads attribute opcodes until a zero opcode is met.
 */
  void decodeAll(Buffer buffer, int extra) {
    while (true) {
      int opcode = buffer.readUnsignedByte(-130747676);
      if (opcode == 0) {
        return;
      }
      decodeField(buffer, opcode, 1644929529);
    }
  }


/**
 * Reads the value of a single attribute opcode.
 */
  void decodeField(Buffer buffer, int opcode, int extra) {
    if (1 == opcode) {
      version = buffer.readUnsignedByte(131901183) * 1309841575;
    } else if (opcode == 2) {
      // A count byte precedes the ids. A count of 0 leaves an empty array rather than null, so
      // isLoaded reports true and getModelData merges zero models.
      int count = buffer.readUnsignedByte(-370051908);
      modelIds = new int[count];
      for (int index = 0; index < count; index++) {
        modelIds[index] = buffer.readUnsignedShort(601309731);
      }
    } else if (3 == opcode) {
      flatShade = true;
    } else if (opcode == 40) {
      int count = buffer.readUnsignedByte(-579007584);
      // Both arrays are filled pairwise from one count, so they have equal length. The model
      // methods rely on this when they index recolorTo with recolorFrom's length.
      recolorFrom = new short[count];
      recolorTo = new short[count];
      for (int index = 0; index < count; index++) {
        recolorFrom[index] = (short) buffer.readUnsignedShort(601309731);
        recolorTo[index] = (short) buffer.readUnsignedShort(601309731);
      }
    } else if (opcode == 41) {
      int count = buffer.readUnsignedByte(643326415);
      // Here the first short of each pair goes to retextureTo. The model methods pass retextureTo
      // as replaceTexture's first argument, so the first value read is still the first argument,
      // as with recolorFrom in opcode 40.
      retextureTo = new short[count];
      retextureFrom = new short[count];
      for (int index = 0; index < count; index++) {
        retextureTo[index] = (short) buffer.readUnsignedShort(601309731);
        retextureFrom[index] = (short) buffer.readUnsignedShort(601309731);
      }
    } else if (opcode >= 60 && opcode < 70) {
      optionModels[opcode - 60] = buffer.readUnsignedShort(601309731);
    }
  }


  public Model getModelData(int unused) {
    // getModelData does not check readiness itself; buildModel calls isLoaded before it.
    if (null == modelIds) {
      return null;
    }
    Model[] models = new Model[modelIds.length];
    for (int index = 0; index < modelIds.length; index++) {
      models[index] = Utilities.loadModel(IndexComparator.modelArchive, modelIds[index], 0);
    }
    Model model;
    // A single id is used as loaded; several ids are merged into one new Model.
    if (models.length == 1) {
      model = models[0];
    } else {
      model = new Model(models, models.length);
    }
    if (null != recolorFrom) {
      for (int index = 0; index < recolorFrom.length; index++) {
        model.replaceColor(recolorFrom[index], recolorTo[index]);
      }
    }
    if (null != retextureTo) {
      for (int index = 0; index < retextureTo.length; index++) {
        model.replaceTexture(retextureTo[index], retextureFrom[index]);
      }
    }
    return model;
  }


  public boolean isReady(int unused) {
    boolean ready = true;
    // All five slots are checked without an early exit. Slots holding -1 are skipped, so a
    // definition with no option models counts as ready.
    for (int index = 0; index < 5; index++) {
      if (optionModels[index] != -1 && !IndexComparator.modelArchive.isFileReady(optionModels[index], 0, -979494635)) {
        ready = false;
      }
    }
    return ready;
  }

  public boolean isLoaded(short unused) {
    if (modelIds == null) {
      return true;
    }
    boolean loaded = true;
    for (int index = 0; index < modelIds.length; index++) {
      if (!IndexComparator.modelArchive.isFileReady(modelIds[index], 0, -979494635)) {
        loaded = false;
      }
    }
    return loaded;
  }


  public Model getOptionModel(int unused) {
    Model[] models = new Model[5];
    int count = 0;
    // Set slots are packed to the front. For example, slots {-1, 7, -1, 9, -1} give two models and
    // a count of 2. Unlike getModelData, the result is always a new merged Model, even for one or
    // zero entries.
    for (int index = 0; index < 5; index++) {
      if (-1 != optionModels[index]) {
        models[count++] = Utilities.loadModel(IndexComparator.modelArchive, optionModels[index], 0);
      }
    }
    Model model = new Model(models, count);
    if (recolorFrom != null) {
      for (int index = 0; index < recolorFrom.length; index++) {
        model.replaceColor(recolorFrom[index], recolorTo[index]);
      }
    }
    if (retextureTo != null) {
      for (int index = 0; index < retextureTo.length; index++) {
        model.replaceTexture(retextureTo[index], retextureFrom[index]);
      }
    }
    return model;
  }

	int ambient;

	int contrast;

	// The item's model for a stack of count (one model serves every count): its models merged
	// and recoloured; null while a model file is not loaded.
	Model buildModel(int count, byte guard) {
		return isLoaded((short) 0) ? getModelData(0) : null;
	}

	// The model lit as an item on the ground.
	@Override
	public Model2 createModel(int count, short guard) {
		Model model = buildModel(count, (byte) 0);
		return model == null ? null : model.toRenderModel(64 + 1784204379 * ambient, 768 + -1438314951 * contrast, -50, -10, -50);
	}
}
