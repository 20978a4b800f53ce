/**
 * Decodes an object definition from an opcode stream and builds its models. decodeAll passes each
 * opcode to decodeField, which fills the name, actions, animations, two model id lists, recolor
 * and retexture pairs, scales and a variant table. When the variant table is set, getRenderedModel
 * and getModelData delegate to the definition that getVariant picks from a varbit or varp value.
 * Otherwise getRenderedModel merges, recolors, retextures and lights the modelIdsAlt models,
 * caches the result in modelIdCache under id, then animates and scales a copy on every call.
 * getModelData builds an unlit, uncached model from modelIds in the same way.
 */
public class ObjectDefinition extends LinkNode implements ModelSource {
  /**
   * Key under which getRenderedModel caches this definition's lit model in modelIdCache.
   */
  public int id;
  /**
   * Filled by opcode 60 and read only by getModelData; getRenderedModel builds from modelIdsAlt
   * instead.
   */
  int[] modelIds;
  public String name = "null";
  public int sizeX = 390338771;
  public int standAnimation = -1453397645;
  public int clipX = 2072833335;
  public int offsetY = -1223494645;
  /**
   * Filled by opcode 1 and read only by getRenderedModel.
   */
  int[] modelIdsAlt;
  public int offsetZ = 790299297;
  public int walkAnimation = -1670959379;
  public int contrast = -1238173017;
  public int ambientColor = -1398408659;
  public String[] actions = new String[5];
  short[] recolorFrom;
  short[] recolorTo;
  short[] retextureFrom;
  short[] retextureTo;
  public boolean solid = true;
  public int lightIntensity = 1018136833;
  int widthScale = -1039214720;
  int heightScale = -1037785984;
  public boolean interactive = false;
  int ambient = 0;
  int mapSceneId = 0;
  public int ambientLight = 1200845493;
  public int mapIconId = 870081248;
  int varbitId = -1268301811;
  int varpId = -1536724271;
  /**
   * Definition ids indexed by the varbit or varp value. When set, both model methods delegate to
   * the chosen definition and ignore this one's model lists.
   */
  public int[] variantModels;
  public boolean clipped = true;
  public boolean castsShadow = true;
  public boolean hollow = false;
  public int soundId = -2018911178;
  static CacheArchive configArchive;
  static CacheArchive modelArchive;
  public static LruCache objectCache = new LruCache(64);
  public static LruCache modelIdCache = new LruCache(50);

  void onReset(int unused) {}

  public final Model2 getRenderedModel(AnimationFrames primaryFrames, int primaryFrame, AnimationFrames secondaryFrames,
  int secondaryFrame, byte unused) {
    // A definition with variants renders through the selected variant. It returns null when no
    // variant is selected.
    if (null != variantModels) {
      ObjectDefinition variant = getVariant((byte) 0);
      if (null == variant) {
        return null;
      } else {
        return variant.getRenderedModel(primaryFrames, primaryFrame, secondaryFrames, secondaryFrame, (byte) -111);
      }
    }

    // The cache holds the lit model before animation, so each call animates or copies it and never
    // changes the cached instance.
    Model2 cached = (Model2) modelIdCache.lookup(id * 62809461);
    if (cached == null) {
      // Every file is checked before any is loaded. If one is missing, the method returns null
      // without caching, so a later call builds again.
      int missing = 0;
      for (int index = 0; index < modelIdsAlt.length; index++) {
        if (!modelArchive.isFileReady(modelIdsAlt[index], 0, -979494635)) {
          missing = 1;
        }
      }
      if (missing != 0) {
        return null;
      }
      Model[] models = new Model[modelIdsAlt.length];
      for (int index = 0; index < modelIdsAlt.length; index++) {
        models[index] = Utilities.loadModel(modelArchive, modelIdsAlt[index], 0);
      }
      Model model;
      // A single model is used as loaded; several are merged into one new Model.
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
      if (retextureFrom != null) {
        for (int index = 0; index < retextureFrom.length; index++) {
          model.replaceTexture(retextureFrom[index], retextureTo[index]);
        }
      }
      // The lighting arguments add 64 and 850 to ambient and mapSceneId.
      cached = model.toRenderModel(64 + 1393093063 * ambient, 850 + mapSceneId * -557283681,
      -30, -50, -30);
      // The put happens only after a full build, so a missing file never leaves an entry in the
      // cache.
      modelIdCache.put(cached, 62809461 * id);
    }
    Model2 rendered;
    // With both frame sets the two are blended; with one, only that set is applied. With neither,
    // copyForSequence gives a copy, so the scaling below does not change the cached model.
    if (null != primaryFrames && null != secondaryFrames) {
      rendered = primaryFrames.buildBlended(cached, primaryFrame, secondaryFrames, secondaryFrame, -99868885);
    } else if (null != primaryFrames) {
      rendered = primaryFrames.buildModel(cached, primaryFrame, 2067160941);
    } else if (secondaryFrames != null) {
      rendered = secondaryFrames.buildModel(cached, secondaryFrame, 2067160941);
    } else {
      rendered = cached.copyForSequence(true);
    }
    // Scaling is skipped when both factors read 128. The width factor is passed as the first and
    // third arguments and the height factor as the second.
    if (widthScale * -2048435889 != 128 || -962135815 * heightScale != 128) {
      rendered.scale(-2048435889 * widthScale, heightScale * -962135815, widthScale * -2048435889);
    }
    return rendered;
  }


/**
 * Reads attribute opcodes until a zero opcode is met.
 */
  void decodeAll(Buffer buffer, int unused) {
    while (true) {
      int opcode = buffer.readUnsignedByte(1722632454);
      if (opcode == 0) {
        return;
      }
      decodeField(buffer, opcode, (byte) 52);
    }
  }


/**
 * Reads the value of a single attribute opcode.
 */
  void decodeField(Buffer buffer, int opcode, byte unused) {
    // Opcode 1 fills modelIdsAlt and opcode 60 fills modelIds. Each list is a count byte followed
    // by that many unsigned shorts.
    if (opcode == 1) {
      int count = buffer.readUnsignedByte(217318738);
      modelIdsAlt = new int[count];
      for (int index = 0; index < count; index++) {
        modelIdsAlt[index] = buffer.readUnsignedShort(601309731);
      }
    } else if (2 == opcode) {
      name = buffer.readCString(-136971669);
    } else if (12 == opcode) {
      sizeX = buffer.readUnsignedByte(-162903757) * 390338771;
    } else if (opcode == 13) {
      standAnimation = buffer.readUnsignedShort(601309731) * 1453397645;
    } else if (opcode == 14) {
      walkAnimation = buffer.readUnsignedShort(601309731) * 1670959379;
    } else if (opcode == 15) {
      clipX = buffer.readUnsignedShort(601309731) * -2072833335;
    } else if (16 == opcode) {
      offsetY = buffer.readUnsignedShort(601309731) * 1223494645;
    } else if (17 == opcode) {
      // Opcode 17 reads four shorts in this fixed order. walkAnimation is also set by opcode 14,
      // and whichever opcode comes later wins.
      walkAnimation = buffer.readUnsignedShort(601309731) * 1670959379;
      contrast = buffer.readUnsignedShort(601309731) * 1238173017;
      offsetZ = buffer.readUnsignedShort(601309731) * -790299297;
      ambientColor = buffer.readUnsignedShort(601309731) * 1398408659;
    } else if (opcode >= 30 && opcode < 35) {
      // Opcodes 30 to 34 fill action slots 0 to 4. An action equal to TextConstants.hiddenOption,
      // ignoring case, is stored as null.
      actions[opcode - 30] = buffer.readCString(635002880);
      if (actions[opcode - 30].equalsIgnoreCase(TextConstants.hiddenOption)) {
        actions[opcode - 30] = null;
      }
    } else if (40 == opcode) {
      int count = buffer.readUnsignedByte(-2127945528);
      recolorFrom = new short[count];
      recolorTo = new short[count];
      for (int index = 0; index < count; index++) {
        recolorFrom[index] = (short) buffer.readUnsignedShort(601309731);
        recolorTo[index] = (short) buffer.readUnsignedShort(601309731);
      }
    } else if (41 == opcode) {
      int count = buffer.readUnsignedByte(-453342433);
      retextureFrom = new short[count];
      retextureTo = new short[count];
      for (int index = 0; index < count; index++) {
        retextureFrom[index] = (short) buffer.readUnsignedShort(601309731);
        retextureTo[index] = (short) buffer.readUnsignedShort(601309731);
      }
    } else if (opcode == 60) {
      int count = buffer.readUnsignedByte(-238189421);
      modelIds = new int[count];
      for (int index = 0; index < count; index++) {
        modelIds[index] = buffer.readUnsignedShort(601309731);
      }
    } else if (opcode == 93) {
      solid = false;
    } else if (opcode == 95) {
      lightIntensity = buffer.readUnsignedShort(601309731) * -1018136833;
    } else if (97 == opcode) {
      widthScale = buffer.readUnsignedShort(601309731) * 998514095;
    } else if (98 == opcode) {
      heightScale = buffer.readUnsignedShort(601309731) * -2054928055;
    } else if (99 == opcode) {
      interactive = true;
    } else if (100 == opcode) {
      // Opcodes 100 and 101 read signed bytes, so a negative value lowers the lighting arguments
      // below 64 and 850.
      ambient = buffer.readByte(-1890164649) * 1273890807;
    } else if (opcode == 101) {
      mapSceneId = buffer.readByte(-1956863264) * -1164634785;
    } else if (102 == opcode) {
      ambientLight = buffer.readUnsignedShort(601309731) * -1200845493;
    } else if (103 == opcode) {
      mapIconId = buffer.readUnsignedShort(601309731) * 295625495;
    } else if (opcode == 106) {
      // A read of 65535 resets the field to the same value it starts with. getVariant then tests
      // the varp instead, and if that is also reset, no variant is chosen.
      varbitId = buffer.readUnsignedShort(601309731) * 1268301811;
      if (65535 == varbitId * 2055795003) {
        varbitId = -1268301811;
      }
      varpId = buffer.readUnsignedShort(601309731) * 1536724271;
      if (65535 == varpId * 1800919503) {
        varpId = -1536724271;
      }
      // count + 1 entries follow, so a count of 2 gives entries 0 to 2. Any entry of 65535 becomes
      // -1, which getVariant and hasVariant treat as no variant.
      int count = buffer.readUnsignedByte(1021950478);
      variantModels = new int[count + 1];
      for (int index = 0; index <= count; index++) {
        variantModels[index] = buffer.readUnsignedShort(601309731);
        if (variantModels[index] == 65535) {
          variantModels[index] = -1;
        }
      }
    } else if (opcode == 107) {
      clipped = false;
    } else if (opcode == 109) {
      castsShadow = false;
    } else if (opcode == 111) {
      hollow = true;
    } else if (112 == opcode) {
      soundId = buffer.readUnsignedByte(-856289167) * -1069456075;
    }
  }


  public final Model getModelData(byte unused) {
    // Delegation follows the same rule as getRenderedModel, so a definition with variants never
    // uses its own modelIds here.
    if (null != variantModels) {
      ObjectDefinition variant = getVariant((byte) 0);
      if (variant == null) {
        return null;
      } else {
        return variant.getModelData((byte) 41);
      }
    }
    // Without modelIds there is no model, unlike ModelDefinition's isLoaded, which treats that
    // case as ready.
    if (modelIds == null) {
      return null;
    }
    // If any file is missing, the method returns null before loading anything; the result is
    // neither lit nor cached.
    int missing = 0;
    for (int index = 0; index < modelIds.length; index++) {
      if (!modelArchive.isFileReady(modelIds[index], 0, -979494635)) {
        missing = 1;
      }
    }
    if (missing != 0) {
      return null;
    }
    Model[] models = new Model[modelIds.length];
    for (int index = 0; index < modelIds.length; index++) {
      models[index] = Utilities.loadModel(modelArchive, modelIds[index], 0);
    }
    Model model;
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
    if (null != retextureFrom) {
      for (int index = 0; index < retextureFrom.length; index++) {
        model.replaceTexture(retextureFrom[index], retextureTo[index]);
      }
    }
    return model;
  }


/**
 * Picks the variant selected by the current varbit or varp value.
 */
  public final ObjectDefinition getVariant(byte unused) {
    int variantIndex = -1;
    // The varbit takes precedence over the varp. If neither is set, variantIndex stays -1 and the
    // result is null.
    if (varbitId * 2055795003 != -1) {
      variantIndex = Utilities.getVarbit(2055795003 * varbitId, -1288246160);
    } else if (varpId * 1800919503 != -1) {
      variantIndex = VarpStore.values[varpId * 1800919503];
    }
    // The value must index an entry that is not -1. For example, a value of 2 with variantModels
    // {-1, 10, 20} loads definition 20, and a value of 0 or 3 gives null.
    if (variantIndex >= 0 && variantIndex < variantModels.length && variantModels[variantIndex]
    != -1) {
        return Utilities.getObjectDefinition(variantModels[variantIndex], 2049449506);
      } else {
        return null;
      }
  }


  public boolean hasVariant(int unused) {
    // A definition without variants always reports true.
    if (variantModels == null) {
      return true;
    }
    int variantIndex = -1;
    // Same selection as getVariant, but it only tells whether a definition id would be found,
    // without loading it.
    if (varbitId * 2055795003 != -1) {
      variantIndex = Utilities.getVarbit(2055795003 * varbitId, 737786723);
    } else if (1800919503 * varpId != -1) {
      variantIndex = VarpStore.values[varpId * 1800919503];
    }
    if (variantIndex >= 0 && (variantIndex < variantModels.length && variantModels[variantIndex]
    != -1)) {
      return true;
    }
    return false;
  }

  ObjectDefinition() {}

  // The head models, as getModelData gives them.
  @Override
  public Model createModel(byte guard) {
    return getModelData(guard);
  }

}
