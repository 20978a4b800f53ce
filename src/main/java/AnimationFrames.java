/**
 * Holds one animation definition decoded from a byte stream and builds posed Model2 copies from
 * it. decodeAll reads opcodes until a 0 and hands each to decodeOpcode, which fills frameLengths
 * and frameIds (opcode 1), blendMask, recolorTargets, textureIds and scalar fields; fixDefaults
 * then fills two fields still unset. Each build method splits a frameIds entry into a bank number
 * and a part number, fetches the bank through Utilities.getInstrumentBank, copies the incoming
 * model and adds or blends the part. frameIds is null until opcode 1 is decoded, so building
 * before that throws NullPointerException.
 */
public class AnimationFrames extends LinkNode {

	public int scaleX;
	public int loopOffset;
	public int[] frameIds;
	public int[] frameLengths;
	public int rotationSeed;
	public int clipFlags;
	public boolean castsShadow;
	public int[] textureIds;
	public int offsetHeight;
	public int ambientLevel;
	public int scaleY;

	public static CacheArchive indexLoader;
	public static CacheArchive modelLoader;

	static LruCache definitionCache = new LruCache(100);
	public int mapSceneId;
	static LruCache instrumentCache = new LruCache(64);
	public static CacheArchive animLoader;

	/**
	 * Filled by opcode 3 with one entry per byte read, then 9999999 as an extra last entry;
	 * buildBlended passes it to blendParts.
	 */
	int[] blendMask;
	/**
	 * Packed bank and part keys built like frameIds by opcode 12; buildWithOverlay reads the entry
	 * at the same index as the frame.
	 */
	int[] recolorTargets;
	static CacheEntry definitionIndex;

	/**
	 * Copies the model and adds the part named by frameIds[frameIndex]. If the bank is missing,
	 * the result is a plain copy with the flag set to true.
	 */
	Model2 buildModel(Model2 model, int frameIndex, int dummy) {
		// high 16 bits select the bank, low 16 bits the part inside it
		int packedId = this.frameIds[frameIndex];
		InstrumentBank bank = Utilities.getInstrumentBank(packedId >> 16, (byte) -13);
		int partId = packedId & '\uffff';

		if (null == bank) {
			return model.copy(true);
		}

		// The copy flag is the negation of isLooping for this part, so a looping part gives a copy
		// made with false.
		Model2 result = model.copy(!bank.isLooping(partId, -185144799));
		result.addPart(bank, partId);
		return result;
	}

	/**
	 * A nonzero opcode that decodeOpcode does not match consumes no operand bytes, so the next
	 * byte is read as an opcode.
	 */
	void decodeAll(Buffer buf, byte dummy) {
		while (true) {
			int field = buf.readUnsignedByte(915903057);
			if (field == 0) {
				return;
			}

			decodeOpcode(buf, field, (short) 16933);
		}
	}

	void decodeOpcode(Buffer buf, int field, short dummy) {
		if (field == 1) {
			// Layout is a count, then count durations, then count low halves, then count high
			// halves. Count 2 with durations 5 and 7, lows 10 and 11 and highs 3 and 3 gives
			// frameIds 196618 and 196619, bank 3 parts 10 and 11.
			int modelCount = buf.readUnsignedShort(601309731);
			this.frameLengths = new int[modelCount];

			int i;
			for (i = 0; i < modelCount; i++) {
				this.frameLengths[i] = buf.readUnsignedShort(601309731);
			}

			this.frameIds = new int[modelCount];

			for (i = 0; i < modelCount; i++) {
				this.frameIds[i] = buf.readUnsignedShort(601309731);
			}

			for (i = 0; i < modelCount; i++) {
				// Second pass over the same array: each entry already holds its low 16 bits and
				// gains the high 16 here.
				this.frameIds[i] = (buf.readUnsignedShort(601309731) << 16) + this.frameIds[i];
			}
		} else if (2 == field) {
			this.loopOffset = buf.readUnsignedShort(601309731) * 1381809091;
		} else if (field == 3) {
			int configCount = buf.readUnsignedByte(-1698337321);
			// One extra slot holds the closing 9999999 after the bytes read; a count of 0 leaves
			// that value as the only entry.
			this.blendMask = new int[configCount + 1];

			for (int i = 0; i < configCount; i++) {
				this.blendMask[i] = buf.readUnsignedByte(-54920617);
			}

			this.blendMask[configCount] = 9999999;
		} else if (field == 4) {
			// Opcode 4 carries no operand; its presence alone sets the flag.
			this.castsShadow = true;
		} else if (5 == field) {
			this.scaleY = buf.readUnsignedByte(1243616751) * -2071100989;
		} else if (6 == field) {
			this.scaleX = buf.readUnsignedShort(601309731) * -2094077721;
		} else if (field == 7) {
			this.rotationSeed = buf.readUnsignedShort(601309731) * -798217761;
		} else if (8 == field) {
			this.clipFlags = buf.readUnsignedByte(1521010599) * -1394658317;
		} else if (field == 9) {
			this.offsetHeight = buf.readUnsignedByte(212013103) * -2095833927;
		} else if (10 == field) {
			this.mapSceneId = buf.readUnsignedByte(-325600638) * 1339772287;
		} else if (11 == field) {
			this.ambientLevel = buf.readUnsignedByte(-1794592849) * -1817166163;
		} else if (12 == field) {
			int recolorCount = buf.readUnsignedByte(794809802);
			// Same split as frameIds: all low halves first, then all high halves added above them.
			this.recolorTargets = new int[recolorCount];

			int i;
			for (i = 0; i < recolorCount; i++) {
				this.recolorTargets[i] = buf.readUnsignedShort(601309731);
			}

			for (i = 0; i < recolorCount; i++) {
				this.recolorTargets[i] = (buf.readUnsignedShort(601309731) << 16) + this.recolorTargets[i];
			}
		} else if (field == 13) {
			int textureCount = buf.readUnsignedByte(810422068);
			this.textureIds = new int[textureCount];

			for (int i = 0; i < textureCount; i++) {
				this.textureIds[i] = buf.readMediumLE(-1629333345);
			}
		}

	}

	/**
	 * Fills offsetHeight and mapSceneId only if they still read as -1. The value chosen depends on
	 * whether opcode 3 supplied blendMask.
	 */
	void fixDefaults(int dummy) {
		if (-1 == this.offsetHeight * -1690621559) {
			if (this.blendMask != null) {
				this.offsetHeight = 103299442;
			} else {
				this.offsetHeight = 0;
			}
		}

		if (-1 == this.mapSceneId * 1666085503) {
			if (this.blendMask != null) {
				this.mapSceneId = -1615422722;
			} else {
				this.mapSceneId = 0;
			}
		}
	}

	/**
	 * Same flow as buildModel but through copyMirrored, including the copy made with true when the
	 * bank is missing.
	 */
	Model2 buildMirrored(Model2 model, int frameIndex, int dummy) {
		int partKey = this.frameIds[frameIndex];
		InstrumentBank bank = Utilities.getInstrumentBank(partKey >> 16, (byte) -87);
		int partId = partKey & '\uffff';
		if (bank == null) {
			return model.copyMirrored(true);
		}

		Model2 result = model.copyMirrored(!bank.isLooping(partId, -185144799));
		result.addPart(bank, partId);
		return result;
	}

	/**
	 * If this frame's bank is missing, falls back to the other set's buildModel. If only the other
	 * bank is missing, adds this part alone. With both present, they are blended using blendMask,
	 * and the copy flag holds only if neither part loops.
	 */
	public Model2 buildBlended(Model2 model, int frameA, AnimationFrames frames, int frameB, int dummy) {
		int keyA = this.frameIds[frameA];
		InstrumentBank bankA = Utilities.getInstrumentBank(keyA >> 16, (byte) 8);
		int partA = keyA & '\uffff';
		if (null == bankA) {
			// With the first bank missing the result depends only on frames and frameB, and
			// blendMask is not used.
			return frames.buildModel(model, frameB, 2067160941);
		}

		int keyB = frames.frameIds[frameB];
		InstrumentBank bankB = Utilities.getInstrumentBank(keyB >> 16, (byte) -25);
		int partB = keyB & '\uffff';
		if (null == bankB) {
			Model2 result = model.copy(!bankA.isLooping(partA, -185144799));
			result.addPart(bankA, partA);
			return result;
		}

		// The non-short-circuit & always evaluates both isLooping calls.
		Model2 result = model.copy(!bankA.isLooping(partA, -185144799) & !bankB.isLooping(partB, -185144799));
		result.blendParts(bankA, partA, bankB, partB, this.blendMask);
		return result;
	}

	/**
	 * Adds this frame's part and, when recolorTargets supplies a usable key at the same index, a
	 * second part from that key's bank; the copy flag then needs both parts to be non-looping.
	 */
	public Model2 buildWithOverlay(Model2 model, int frameIndex, byte dummy) {
		int partKey = this.frameIds[frameIndex];
		InstrumentBank bank = Utilities.getInstrumentBank(partKey >> 16, (byte) -33);
		int partId = partKey & '\uffff';
		if (bank == null) {
			return model.copy(true);
		}

		InstrumentBank overlayBank = null;
		int overlayPart = 0;
		// recolorTargets may be null or shorter than frameIds; frames past its end get no second
		// part.
		if (null != this.recolorTargets && frameIndex < this.recolorTargets.length) {
			int overlayKey = this.recolorTargets[frameIndex];
			overlayBank = Utilities.getInstrumentBank(overlayKey >> 16, (byte) -82);
			overlayPart = overlayKey & '\uffff';
		}

		// A low half of 0xFFFF means no second part even when its bank resolves.
		if (overlayBank != null && '\uffff' != overlayPart) {
			Model2 result = model.copy(!bank.isLooping(partId, -185144799) & !overlayBank.isLooping(overlayPart, -185144799));

			result.addPart(bank, partId);
			result.addPart(overlayBank, overlayPart);
			return result;
		} else {
			Model2 result = model.copy(!bank.isLooping(partId, -185144799));

			result.addPart(bank, partId);
			return result;
		}
	}

	/**
	 * Only the low two bits of rotation count, so 5 acts as 1 and 4 as 0. The copy is turned, the
	 * part added, then turned the opposite way (rotateCw pairs with rotateCcw, rotate180 with
	 * itself), so the part is applied in the turned frame; quadrant 0 turns nothing.
	 */
	Model2 buildRotated(Model2 model, int frameIndex, int rotation, short dummy) {
		int partKey = this.frameIds[frameIndex];
		InstrumentBank bank = Utilities.getInstrumentBank(partKey >> 16, (byte) -119);
		int partId = partKey & '\uffff';
		if (null == bank) {
			return model.copy(true);
		}

		Model2 result = model.copy(!bank.isLooping(partId, -185144799));
		int quadrant = rotation & 3;
		if (1 == quadrant) {
			result.rotateCw();
		} else if (quadrant == 2) {
			result.rotate180();
		} else if (3 == quadrant) {
			result.rotateCcw();
		}

		result.addPart(bank, partId);
		if (quadrant == 1) {
			result.rotateCcw();
		} else if (quadrant == 2) {
			result.rotate180();
		} else if (quadrant == 3) {
			result.rotateCw();
		}

		return result;
	}

	AnimationFrames() {
		this.loopOffset = -1381809091;
		this.castsShadow = false;
		this.scaleY = -1765570353;
		this.scaleX = 2094077721;
		this.rotationSeed = 798217761;
		this.clipFlags = -632219911;
		this.offsetHeight = 2095833927;
		this.mapSceneId = -1339772287;
		this.ambientLevel = 660634970;
	}

}
