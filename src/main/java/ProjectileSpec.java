/**
 * Holds one interface-style component read from a binary buffer and turns its ids into fonts,
 * sprites, click masks and models through static caches shared by every instance. readHeader and
 * readBody each fill the fields from a different stream layout, with sections chosen by typeCode,
 * and readHeader also uses flagGroup. Most int fields are stored multiplied by one fixed constant
 * and are compared or used after multiplying by another, so new code touching a field should reuse
 * the constants already paired with that field. The high half of parentId is copied from
 * componentId during reading, so componentId should hold its final value before either reader
 * runs. The getters report a loader returning nothing through the static loadFailed flag and keep
 * results in the LRU caches.
 */
public class ProjectileSpec extends KeyedNode {
	/**
	 * Cleared at the start of getFont, getSprite, getSpriteSheet and getRenderable, and set only
	 * when a loader returns null. After a null result it tells whether nothing was configured
	 * (false) or a load came back empty (true).
	 */
	public static boolean loadFailed;
	public static CacheArchive interfaceArchive;
	/**
	 * Click masks from getFrameSet, keyed by the same packed long that getSpriteSheet builds.
	 */
	public static LruCache maskCache;
	/**
	 * Shared by getSprite, keyed by the plain slot sprite id, and by getSpriteSheet, keyed by the
	 * packed long. With no outline, no flips and no edge colour the packed key equals the plain
	 * id, so both methods then use one entry.
	 */
	public static LruCache spriteCache;
	public static LruCache modelCache;
	public static LruCache fontCache;
	/**
	 * Archive that getRenderable loads kind 1 models from.
	 */
	public static CacheArchive modelArchive;
	public static boolean[] loadedInterfaces;
	/**
	 * False after readHeader and true after readBody, so it records which layout last filled this
	 * spec.
	 */
	public boolean dirty;
	/**
	 * Picks which typed sections of the stream each reader consumes.
	 */
	public int typeCode;
	/**
	 * Read only by readHeader. It chooses the default actionText and adds effectFlags bits 22 or
	 * 0.
	 */
	public int flagGroup;
	public int widthUnits;
	public int levelX;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public int x;
	public int transparency;
	public int offsetX;
	public int offsetY;
	public int hotspotX;
	public int hotspotY;
	public int parentId;
	/**
	 * keyTable and valueTable are parallel, one entry per pair read by readHeader, holding keys
	 * from 0 to 255 and values from 0 to 65535.
	 */
	public int[] keyTable;
	public int[] valueTable;
	/**
	 * Rows of 16-bit values where 65535 is stored as -1.
	 */
	public int[][] groupTable;
	public int delayAw;
	public boolean hidden;
	public int valueAn;
	public boolean filled;
	public int unusedA;
	public int lineWidth;
	public boolean flagAb;
	public int baseSpriteA;
	public int altSprite;
	public int spriteAngle;
	public boolean tiled;
	public int outlineLevel;
	public int shadowColor;
	public boolean flippedVertically;
	public boolean flippedHorizontally;
	public int defaultBd;
	public int defaultBg;
	int defaultBh;
	int defaultBn;
	public int defaultBb;
	public int defaultBa;
	public int valueBw;
	public int valueBl;
	public int pitch;
	public int yaw;
	public int weightBu;
	public int modelZoom;
	public int valueBt;
	public int valueBm;
	public boolean flagBv;
	public int seedBk;
	public int fontId;
	public String text;
	public String textBq;
	public int lineHeight;
	public int horizontalAlignment;
	public int verticalAlignment;
	public boolean shadowed;
	public int valueCj;
	public int valueCv;
	/**
	 * slotOffsetsX, slotOffsetsY and slotSprites are filled only by type 2 headers, always with 20
	 * entries. An empty slot has sprite -1 and zero offsets.
	 */
	public int[] slotOffsetsX;
	public int[] slotOffsetsY;
	public int[] slotSprites;
	/**
	 * Five entries, filled by type 2 and type 7 headers. An empty action string leaves its entry
	 * null.
	 */
	public String[] menuActions;
	/**
	 * readHeader builds this by OR-ing bits: 0 for flagGroup 6, 11 to 16 from a 6-bit field, 22
	 * for flagGroup 1, 4 or 5, 23 to 27 for menu actions 0 to 4, and 28 to 31 from type 2
	 * switches. readBody replaces the whole value.
	 */
	public int effectFlags;
	public String textCg;
	public String[] optionTexts;
	public ProjectileSpec parent;
	public ProjectileSpec[] children;
	public int countCm;
	public int countCy;
	public boolean flagCr;
	public String nameText;
	public boolean flagCu;
	public int defaultDn;
	public String textDy;
	public String actionText;
	public SizeClass kindType;
	public int countEm;
	public int valueEt;
	public int valueEf;
	public boolean flagEz;
	public boolean flagEp;
	public int defaultEe;
	public int valueEr;
	public int valueEo;
	public int valueEv;
	public int valueEu;
	public int defaultEh;
	public boolean flagEq;
	public boolean flagEb;
	public int componentId;
	public int hashSeedB;
	/**
	 * Each data array filled by readObjectArray holds Integer or String entries, or null when its
	 * count byte was zero.
	 */
	public Object[] argsArray;
	public Object[] buffers;
	public Object[] dataCw;
	public Object[] dataCe;
	public Object[] dataCa;
	public Object[] dataDw;
	public Object[] dataCd;
	public Object[] dataDk;
	public Object[] dataDq;
	public Object[] dataDz;
	public Object[] dataDm;
	public Object[] dataCq;
	public Object[] dataCk;
	public Object[] dataCs;
	public Object[] dataCl;
	public Object[] dataCn;
	public Object[] dataCp;
	public Object[] dataDa;
	public Object[] dataDe;
	public Object[] dataDp;
	public Object[] dataDc;
	public Object[] dataDg;
	public Object[] dataDd;
	public Object[] dataDr;
	public Object[] dataDj;
	public Object[] dataDv;
	public Object[] dataDx;
	public Object[] dataDu;
	public int[] varTriggers;
	public int[] inventoryTriggers;
	public int[] statTriggers;
	/**
	 * sortKeys and sortValues are parallel, sized sizeY times sizeZ by type 2 and type 7 headers,
	 * and swapEntries keeps their pairs aligned.
	 */
	public int[] sortKeys;
	public int[] sortValues;
	public int y;
	public int width;
	public int height;
	public int flagAl;
	public int flagAv;
	public int color;
	public int weightAk;
	public int hoverColor;
	public int weightAo;
	public int scrollX;
	public int scrollY;
	public int pendingCount;
	static {
		loadFailed = false;
	}
    
	/**
	 * Several defaults equal what the readers store when a field carries the 65535 unset marker,
	 * for example parentId, defaultDn, fontId and defaultBb. A spec that never reads such a
	 * field looks the same as one that read the marker.
	 */
	public ProjectileSpec() {
        dirty = false;
        // Only the high 16 bits of this value reach parentId, during reading.
        componentId = 1215669939;
        hashSeedB = -1286450557;
        flagGroup = 0;
        widthUnits = 0;
        offsetX = 0;
        offsetY = 0;
        hotspotX = 0;
        hotspotY = 0;
        levelX = 0;
        sizeX = 0;
        sizeY = 0;
        sizeZ = 0;
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        flagAl = -580201809;
        flagAv = -1068121053;
        parentId = -1746466503;
        hidden = false;
        scrollX = 0;
        scrollY = 0;
        valueAn = 0;
        delayAw = 0;
        color = 0;
        weightAk = 0;
        hoverColor = 0;
        weightAo = 0;
        filled = false;
        kindType = SizeClass.NONE;
        transparency = 0;
        unusedA = 0;
        lineWidth = 421032131;
        flagAb = false;
        baseSpriteA = -1471727691;
        altSprite = 1494372101;
        spriteAngle = 0;
        tiled = false;
        outlineLevel = 0;
        shadowColor = 0;
        defaultBd = -151374437;
        defaultBg = 806787775;
        defaultBh = -338425929;
        defaultBn = -709519371;
        defaultBb = 1200125979;
        defaultBa = 242417873;
        valueBw = 0;
        valueBl = 0;
        pitch = 0;
        yaw = 0;
        weightBu = 0;
        modelZoom = 129048108;
        valueBt = 0;
        valueBm = 0;
        flagBv = false;
        seedBk = 1766095206;
        fontId = 112671305;
        text = "";
        textBq = "";
        lineHeight = 0;
        horizontalAlignment = 0;
        verticalAlignment = 0;
        shadowed = false;
        valueCj = 0;
        valueCv = 0;
        effectFlags = 0;
        textCg = "";
        parent = null;
        countCm = 0;
        countCy = 0;
        flagCr = false;
        nameText = "";
        flagCu = false;
        defaultDn = -1307459879;
        textDy = "";
        // Same text that readHeader falls back to when flagGroup is 1 and the action string is
        // empty.
        actionText = UiStrings.defaultAction;
        countEm = -597654583;
        valueEt = 0;
        valueEf = 0;
        pendingCount = 0;
        flagEz = false;
        flagEp = false;
        defaultEe = -970221847;
        valueEr = 0;
        valueEo = 0;
        valueEv = 0;
        valueEu = -1502746861;
        defaultEh = -14507793;
        flagEq = false;
        flagEb = false;
    }
    
    /**
     * Fields are read in exactly this order: common fields, parentId, defaultDn, the key table,
     * the group table, the type sections 0 to 8, then the flagGroup sections. Reordering or
     * skipping any read shifts every later field. For type 4 the stream holds alignment, line
     * height, font and shadow, then two strings, then color, then three more ints.
     */
    void readHeader(final Buffer buffer, final int n) {
        this.dirty = false;
        this.typeCode = buffer.readUnsignedByte(872388162) * -1533375859;
        this.flagGroup = buffer.readUnsignedByte(1234671482) * 114107187;
        this.widthUnits = buffer.readUnsignedShort(601309731) * 281610023;
        this.levelX = buffer.readShortSignedLE(1538494774) * -925136209;
        this.sizeX = buffer.readShortSignedLE(1641139872) * -1221460085;
        this.sizeY = buffer.readUnsignedShort(601309731) * -963444247;
        this.sizeZ = buffer.readUnsignedShort(601309731) * 1250302895;
        this.transparency = buffer.readUnsignedByte(424537767) * -308020659;
        this.parentId = buffer.readUnsignedShort(601309731) * 1746466503;
        // 65535 marks an unset value
        if (this.parentId * 384363255 == 65535) {
            this.parentId = -1746466503;
        }
        else {
            // Only the low 16 bits come from the stream. The upper 16 bits are taken from
            // componentId.
            this.parentId = 1746466503 * ((this.componentId * -1406630011 & 0xFFFF0000) + this.parentId * 384363255);
        }
        this.defaultDn = buffer.readUnsignedShort(601309731) * 1307459879;
        if (65535 == -140304745 * this.defaultDn) {
            this.defaultDn = -1307459879;
        }
        // A count of zero leaves keyTable and valueTable untouched, so a fresh spec keeps them
        // null.
        final int c = buffer.readUnsignedByte(-2136171743);
        if (c > 0) {
            this.keyTable = new int[c];
            this.valueTable = new int[c];
            for (int i = 0; i < c; ++i) {
                this.keyTable[i] = buffer.readUnsignedByte(-1793099657);
                this.valueTable[i] = buffer.readUnsignedShort(601309731);
            }
        }
        // Each row length is a 16-bit count, so a row can hold up to 65535 entries.
        final int groupCount = buffer.readUnsignedByte(-1310855771);
        if (groupCount > 0) {
            this.groupTable = new int[groupCount][];
            for (int j = 0; j < groupCount; ++j) {
                final int length = buffer.readUnsignedShort(601309731);
                this.groupTable[j] = new int[length];
                for (int k = 0; k < length; ++k) {
                    this.groupTable[j][k] = buffer.readUnsignedShort(601309731);
                    if (this.groupTable[j][k] == 65535) {
                        this.groupTable[j][k] = -1;
                    }
                }
            }
        }
        if (this.typeCode * -114997179 == 0) {
            this.delayAw = buffer.readUnsignedShort(601309731) * 720009073;
            this.hidden = (buffer.readUnsignedByte(-347351394) == 1);
        }
        // Type 1 reads a short and a byte and throws them away. This keeps later type 1 fields
        // aligned before the text block below.
        if (this.typeCode * -114997179 == 1) {
        	buffer.readUnsignedShort(601309731);
        	buffer.readUnsignedByte(-1207393722);
        }
        if (2 == -114997179 * this.typeCode) {
            // For example, sizeY 4 and sizeZ 5 give 20 entries in each array.
            this.sortKeys = new int[this.sizeY * 1755702873 * (this.sizeZ * -1846666417)];
            this.sortValues = new int[this.sizeZ * -1846666417 * (this.sizeY * 1755702873)];
            if (1 == buffer.readUnsignedByte(-1476494329)) {
                // The four switches set bits 28, 30, 31 and 29, in that stream order.
                this.effectFlags = (this.effectFlags * 565204351 | 0x10000000) * -1621005697;
            }
            if (buffer.readUnsignedByte(1097465101) == 1) {
                this.effectFlags = -1621005697 * (this.effectFlags * 565204351 | 0x40000000);
            }
            if (buffer.readUnsignedByte(-1717662105) == 1) {
                this.effectFlags = -1621005697 * (this.effectFlags * 565204351 | 0x80000000);
            }
            if (buffer.readUnsignedByte(-1399350767) == 1) {
                this.effectFlags = -1621005697 * (this.effectFlags * 565204351 | 0x20000000);
            }
            this.valueCj = buffer.readUnsignedByte(572532244) * 1634840009;
            this.valueCv = buffer.readUnsignedByte(-1118783018) * 1005247471;
            this.slotOffsetsX = new int[20];
            this.slotOffsetsY = new int[20];
            this.slotSprites = new int[20];
            // Each slot starts with a presence byte. Only a value of 1 is followed by two signed
            // shorts and an int sprite id.
            for (int l = 0; l < 20; ++l) {
                if (buffer.readUnsignedByte(1809300173) == 1) {
                    this.slotOffsetsX[l] = buffer.readShortSignedLE(1270852794);
                    this.slotOffsetsY[l] = buffer.readShortSignedLE(666159355);
                    this.slotSprites[l] = buffer.readInt(1377033492);
                }
                else {
                    this.slotSprites[l] = -1;
                }
            }
            this.menuActions = new String[5];
            for (int slot = 0; slot < 5; ++slot) {
                final String action = buffer.readCString(1389949642);
                if (action.length() > 0) {
                    this.menuActions[slot] = action;
                    // Addition binds tighter than the shift, so slot 2 sets 1 << 25.
                    this.effectFlags = -1621005697 * (this.effectFlags * 565204351 | 1 << 23 + slot);
                }
            }
        }
        if (3 == this.typeCode * -114997179) {
            this.filled = (buffer.readUnsignedByte(-1753873776) == 1);
        }
        // Type 1 and type 4 share this text-style block. For type 1 it follows the discarded short
        // and byte, and color comes after it.
        if (-114997179 * this.typeCode == 4 || -114997179 * this.typeCode == 1) {
            this.horizontalAlignment = buffer.readUnsignedByte(-995783280) * 869423319;
            this.verticalAlignment = buffer.readUnsignedByte(-1007024519) * 139868597;
            this.lineHeight = buffer.readUnsignedByte(-1478762647) * 255200427;
            this.fontId = buffer.readUnsignedShort(601309731) * -112671305;
            if (this.fontId * 1624385543 == 65535) {
                this.fontId = 112671305;
            }
            this.shadowed = (buffer.readUnsignedByte(208789280) == 1);
        }
        if (4 == -114997179 * this.typeCode) {
            this.text = buffer.readCString(784443372);
            this.textBq = buffer.readCString(1030237109);
        }
        // color is present for types 1, 3 and 4.
        if (1 == this.typeCode * -114997179 || 3 == this.typeCode * -114997179 || 4 == -114997179 * this.typeCode) {
            this.color = buffer.readInt(2006461064) * 401057001;
        }
        // Types 3 and 4 carry three more ints after color.
        if (3 == this.typeCode * -114997179 || 4 == -114997179 * this.typeCode) {
            this.weightAk = buffer.readInt(1460039419) * -1914019167;
            this.hoverColor = buffer.readInt(2140342249) * -1138622849;
            this.weightAo = buffer.readInt(1241068531) * 1632136259;
        }
        if (5 == -114997179 * this.typeCode) {
            this.baseSpriteA = buffer.readInt(1558900154) * 1471727691;
            this.altSprite = buffer.readInt(1212062757) * -1494372101;
        }
        // Neither model kind field is read here. Both go back to their constructor values, while
        // the two model ids are read with 65535 as unset.
        if (6 == this.typeCode * -114997179) {
            this.defaultBd = -151374437;
            this.defaultBg = buffer.readUnsignedShort(601309731) * -806787775;
            if (65535 == -722588991 * this.defaultBg) {
                this.defaultBg = 806787775;
            }
            this.defaultBh = -338425929;
            this.defaultBn = buffer.readUnsignedShort(601309731) * 709519371;
            if (-572857437 * this.defaultBn == 65535) {
                this.defaultBn = -709519371;
            }
            this.defaultBb = buffer.readUnsignedShort(601309731) * -1200125979;
            if (this.defaultBb * 931487213 == 65535) {
                this.defaultBb = 1200125979;
            }
            this.defaultBa = buffer.readUnsignedShort(601309731) * -242417873;
            if (65535 == 1650108367 * this.defaultBa) {
                this.defaultBa = 242417873;
            }
            this.modelZoom = buffer.readUnsignedShort(601309731) * -2060293821;
            this.pitch = buffer.readUnsignedShort(601309731) * 1843136807;
            this.yaw = buffer.readUnsignedShort(601309731) * -1929352761;
        }
        // Type 7 sizes the sort arrays like type 2 and reads a shorter layout: alignment, font,
        // shadow, color, two signed shorts and one flag for bit 30, then five actions that set
        // bits 23 to 27.
        if (this.typeCode * -114997179 == 7) {
            this.sortKeys = new int[-1846666417 * this.sizeZ * (1755702873 * this.sizeY)];
            this.sortValues = new int[this.sizeZ * -1846666417 * (1755702873 * this.sizeY)];
            this.horizontalAlignment = buffer.readUnsignedByte(-257964738) * 869423319;
            this.fontId = buffer.readUnsignedShort(601309731) * -112671305;
            if (65535 == this.fontId * 1624385543) {
                this.fontId = 112671305;
            }
            this.shadowed = (buffer.readUnsignedByte(-1693307461) == 1);
            this.color = buffer.readInt(1419376845) * 401057001;
            this.valueCj = buffer.readShortSignedLE(345315006) * 1634840009;
            this.valueCv = buffer.readShortSignedLE(603086677) * 1005247471;
            if (1 == buffer.readUnsignedByte(951150759)) {
                this.effectFlags = (this.effectFlags * 565204351 | 0x40000000) * -1621005697;
            }
            this.menuActions = new String[5];
            for (int slot = 0; slot < 5; ++slot) {
                final String action = buffer.readCString(1418924629);
                if (action.length() > 0) {
                    this.menuActions[slot] = action;
                    this.effectFlags = (this.effectFlags * 565204351 | 1 << slot + 23) * -1621005697;
                }
            }
        }
        if (this.typeCode * -114997179 == 8) {
            this.text = buffer.readCString(-83927500);
        }
        // Only the low 6 bits of the short are kept. For example 0x0045 gives 5, and 5 << 11 adds
        // 0x2800.
        if (this.flagGroup * 418877435 == 2 || -114997179 * this.typeCode == 2) {
            this.nameText = buffer.readCString(1201671639);
            this.textDy = buffer.readCString(-72251922);
            final int bits = buffer.readUnsignedShort(601309731) & 0x3F;
            this.effectFlags = (this.effectFlags * 565204351 | bits << 11) * -1621005697;
        }
        // An empty action string falls back per group: 1 uses the default action, 4 and 5 use the
        // select action, and 6 uses the continue action.
        if (418877435 * this.flagGroup == 1 || 4 == this.flagGroup * 418877435 || (5 == this.flagGroup * 418877435 || 418877435 * this.flagGroup == 6)) {
            this.actionText = buffer.readCString(953034438);
            if (this.actionText.length() == 0) {
                if (this.flagGroup * 418877435 == 1) {
                    this.actionText = UiStrings.defaultAction;
                }
                if (4 == 418877435 * this.flagGroup) {
                    this.actionText = UiStrings.selectAction;
                }
                if (418877435 * this.flagGroup == 5) {
                    this.actionText = UiStrings.selectAction;
                }
                if (6 == 418877435 * this.flagGroup) {
                    this.actionText = UiStrings.continueAction;
                }
            }
        }
        if (1 == this.flagGroup * 418877435 || this.flagGroup * 418877435 == 4 || 5 == 418877435 * this.flagGroup) {
            this.effectFlags = (565204351 * this.effectFlags | 0x400000) * -1621005697;
        }
        if (418877435 * this.flagGroup == 6) {
            this.effectFlags = (565204351 * this.effectFlags | 0x1) * -1621005697;
        }
    }
    
    /**
     * A different layout from readHeader. A leading byte is read and thrown away, flagGroup is not
     * read and keeps its value, and effectFlags is replaced rather than OR-ed. The fields are
     * followed by eighteen object arrays and three int arrays in a fixed order.
     */
    void readBody(final Buffer buffer, final int n) {
    	buffer.readUnsignedByte(995741810);
		this.dirty = true;
		this.typeCode = buffer.readUnsignedByte(1199932850) * -1533375859;
        this.widthUnits = buffer.readUnsignedShort(601309731) * 281610023;
        this.levelX = buffer.readShortSignedLE(1641934387) * -925136209;
        this.sizeX = buffer.readShortSignedLE(906706128) * -1221460085;
        this.sizeY = buffer.readUnsignedShort(601309731) * -963444247;
        // Only type 9 reads sizeZ as a signed short. Every other type reads it unsigned.
        if (9 == -114997179 * this.typeCode) {
            this.sizeZ = buffer.readShortSignedLE(1441796284) * 1250302895;
        }
        else {
            this.sizeZ = buffer.readUnsignedShort(601309731) * 1250302895;
        }
        // Four signed bytes. For type 6 the two hotspot values later decide whether extra shorts
        // are present.
        this.hotspotX = buffer.readByte(-1652332364) * -529619881;
        this.hotspotY = buffer.readByte(-1557870806) * -874721523;
        this.offsetX = buffer.readByte(-1554928963) * 87593727;
        this.offsetY = buffer.readByte(-1628880133) * -117691337;
        this.parentId = buffer.readUnsignedShort(601309731) * 1746466503;
        if (this.parentId * 384363255 == 65535) {
        	this.parentId = -1746466503;
        }
        else {
        	// For example, if componentId's value has high half 0x0005 and the stream gives 7,
        	// parentId becomes 0x00050007. 65535 instead resets parentId to its default.
        	this.parentId = 1746466503 * (this.parentId * 384363255 + (-1406630011 * this.componentId & 0xFFFF0000));
        }
        this.hidden = (buffer.readUnsignedByte(1483775155) == 1);
        if (-114997179 * this.typeCode == 0) {
            this.valueAn = buffer.readUnsignedShort(601309731) * -376275023;
            this.delayAw = buffer.readUnsignedShort(601309731) * 720009073;
            this.flagEq = (buffer.readUnsignedByte(946271681) == 1);
        }
        // Type 5 fills everything getSpriteSheet packs into its cache key. altSprite is not read
        // here and keeps its earlier value.
        if (5 == -114997179 * this.typeCode) {
            this.baseSpriteA = buffer.readInt(1936308692) * 1471727691;
            this.spriteAngle = buffer.readUnsignedShort(601309731) * -199316759;
            this.tiled = (buffer.readUnsignedByte(1045786241) == 1);
            this.transparency = buffer.readUnsignedByte(15996749) * -308020659;
            this.outlineLevel = buffer.readUnsignedByte(1465638086) * 309115405;
            this.shadowColor = buffer.readInt(1575418242) * -1841409007;
            this.flippedVertically = (buffer.readUnsignedByte(1891164865) == 1);
            this.flippedHorizontally = (buffer.readUnsignedByte(355394207) == 1);
        }
        // The stream length depends on earlier reads. A nonzero hotspotX adds a short stored in
        // valueBt, and a nonzero hotspotY adds a short that is read and thrown away.
        if (this.typeCode * -114997179 == 6) {
            this.defaultBd = -151374437;
            this.defaultBg = buffer.readUnsignedShort(601309731) * -806787775;
            if (-722588991 * this.defaultBg == 65535) {
                this.defaultBg = 806787775;
            }
            this.valueBw = buffer.readShortSignedLE(1027331304) * -636897415;
            this.valueBl = buffer.readShortSignedLE(822433282) * -2110032091;
            this.pitch = buffer.readUnsignedShort(601309731) * 1843136807;
            this.yaw = buffer.readUnsignedShort(601309731) * -1929352761;
            this.weightBu = buffer.readUnsignedShort(601309731) * 599625177;
            this.modelZoom = buffer.readUnsignedShort(601309731) * -2060293821;
            this.defaultBb = buffer.readUnsignedShort(601309731) * -1200125979;
            if (65535 == this.defaultBb * 931487213) {
                this.defaultBb = 1200125979;
            }
            this.flagBv = (buffer.readUnsignedByte(-1679590335) == 1);
            // Read and thrown away so the later fields line up.
            buffer.readUnsignedShort(601309731);
            if (0 != 1216251751 * this.hotspotX) {
                this.valueBt = buffer.readUnsignedShort(601309731) * -1250846013;
            }
            if (this.hotspotY * 130324421 != 0) {
                buffer.readUnsignedShort(601309731);
            }
        }
        if (4 == -114997179 * this.typeCode) {
            this.fontId = buffer.readUnsignedShort(601309731) * -112671305;
            if (65535 == this.fontId * 1624385543) {
                this.fontId = 112671305;
            }
            this.text = buffer.readCString(2075228669);
            this.lineHeight = buffer.readUnsignedByte(-1332556370) * 255200427;
            this.horizontalAlignment = buffer.readUnsignedByte(-1289874814) * 869423319;
            this.verticalAlignment = buffer.readUnsignedByte(41271657) * 139868597;
            this.shadowed = (buffer.readUnsignedByte(779475602) == 1);
            this.color = buffer.readInt(1289286516) * 401057001;
        }
        if (3 == -114997179 * this.typeCode) {
            this.color = buffer.readInt(1146277036) * 401057001;
            this.filled = (buffer.readUnsignedByte(-796713106) == 1);
            this.transparency = buffer.readUnsignedByte(1441003695) * -308020659;
        }
        // Type 9 stores a line width byte, a color and one flag.
        if (-114997179 * this.typeCode == 9) {
            this.lineWidth = buffer.readUnsignedByte(-1268570931) * 421032131;
            this.color = buffer.readInt(1699453837) * 401057001;
            this.flagAb = (buffer.readUnsignedByte(-729143790) == 1);
        }
        // A 24-bit little-endian value replaces all earlier bits, so no value read here can set
        // bits 24 to 31.
        this.effectFlags = buffer.readMediumLE(-1629333345) * -1621005697;
        this.textCg = buffer.readCString(707707884);
        // A count of zero leaves optionTexts as it was, and up to 255 strings follow.
        final int c = buffer.readUnsignedByte(1276447838);
        if (c > 0) {
            this.optionTexts = new String[c];
            for (int i = 0; i < c; ++i) {
                this.optionTexts[i] = buffer.readCString(1607104219);
            }
        }
        this.countCm = buffer.readUnsignedByte(822207425) * -1876892443;
        this.countCy = buffer.readUnsignedByte(-127465974) * -1953519815;
        this.flagCr = (buffer.readUnsignedByte(-1707472286) == 1);
        this.nameText = buffer.readCString(2142730191);
        // Each call also sets flagCu when its count is nonzero, so flagCu ends true if any of the
        // eighteen arrays had entries.
        this.dataCw = this.readObjectArray(buffer, -1617680524);
        this.dataCe = this.readObjectArray(buffer, -1535376203);
        this.dataCa = this.readObjectArray(buffer, -1915776581);
        this.dataDw = this.readObjectArray(buffer, -1743226647);
        this.dataCd = this.readObjectArray(buffer, -1755975012);
        this.dataDk = this.readObjectArray(buffer, -2115474532);
        this.buffers = this.readObjectArray(buffer, -1598635627);
        this.dataDq = this.readObjectArray(buffer, -1989184809);
        this.dataDz = this.readObjectArray(buffer, -2101687132);
        this.dataDm = this.readObjectArray(buffer, -1668971317);
        this.dataCq = this.readObjectArray(buffer, -1566725010);
        this.dataCk = this.readObjectArray(buffer, -1530482171);
        this.dataCs = this.readObjectArray(buffer, -2063564744);
        this.dataCl = this.readObjectArray(buffer, -1703204063);
        this.dataCn = this.readObjectArray(buffer, -1579127097);
        this.argsArray = this.readObjectArray(buffer, -1650256037);
        this.dataCp = this.readObjectArray(buffer, -1734110631);
        this.dataDa = this.readObjectArray(buffer, -1555545419);
        this.varTriggers = this.readIntArray(buffer, -1086962141);
        this.inventoryTriggers = this.readIntArray(buffer, -1086962141);
        this.statTriggers = this.readIntArray(buffer, -1086962141);
    }
    
    /**
     * Returns null rather than an empty array when the count byte is zero. Otherwise it reads up
     * to 255 four-byte ints.
     */
    int[] readIntArray(final Buffer buffer, final int n) {
        final int c = buffer.readUnsignedByte(-1387866193);
        if (c == 0) {
            return null;
        }
        final int[] values = new int[c];
        for (int i = 0; i < c; ++i) {
            values[i] = buffer.readInt(1696079275);
        }
        return values;
    }
    
    /**
     * An entry whose tag is neither 0 nor 1 stays null and consumes no payload bytes.
     */
    Object[] readObjectArray(final Buffer buffer, final int n) {
        final int c = buffer.readUnsignedByte(-1183558876);
        if (0 == c) {
            return null;
        }
        final Object[] values = new Object[c];
        for (int i = 0; i < c; ++i) {
            // 0 = integer entry, 1 = string entry
            final int tag = buffer.readUnsignedByte(575375108);
            if (tag == 0) {
                values[i] = new Integer(buffer.readInt(1465091218));
            }
            else if (1 == tag) {
                values[i] = buffer.readCString(1159695692);
            }
        }
        // Reached only when at least one entry was read, so an empty array leaves flagCu
        // unchanged.
        this.flagCu = true;
        return values;
    }
    
    /**
     * Grows optionTexts to exactly n + 1 entries when needed, copying the old entries. For
     * example, length 2 with n 4 gives length 5 with entries 2 and 3 null. n must not be negative.
     */
    public void setOption(final int n, final String s, final int n2) {
        if (null == this.optionTexts || this.optionTexts.length <= n) {
            final String[] optionTexts = new String[n + 1];
            if (this.optionTexts != null) {
                for (int i = 0; i < this.optionTexts.length; ++i) {
                    optionTexts[i] = this.optionTexts[i];
                }
            }
            this.optionTexts = optionTexts;
        }
        this.optionTexts[n] = s;
    }
    
    /**
     * A fontId of -1 returns null with loadFailed left false. Otherwise a cache hit returns at
     * once, and a miss loads from the secondary archive and caches only a non-null result.
     */
    public ArchiveAsset getFont(final int n) {
        ProjectileSpec.loadFailed = false;
        if (-1 == 1624385543 * this.fontId) {
            return null;
        }
        final ArchiveAsset asset = (ArchiveAsset)ProjectileSpec.fontCache.lookup(this.fontId * 1624385543);
        if (asset != null) {
            return asset;
        }
        final ArchiveAsset loaded = Utilities.loadAsset(ActionType.handler, AssetArchives.secondary, 1624385543 * this.fontId, 0, 1963174901);
        if (null != loaded) {
            ProjectileSpec.fontCache.put(loaded, 1624385543 * this.fontId);
        }
        else {
            ProjectileSpec.loadFailed = true;
        }
        return loaded;
    }
    
    /**
     * An out-of-range slot or an empty slot returns null with loadFailed false. slotSprites must
     * be non-null, which only a type 2 header guarantees.
     */
    public Sprite getSprite(final int slot, final byte b) {
        ProjectileSpec.loadFailed = false;
        if (slot >= 0 && slot < this.slotSprites.length) {
            final int spriteId = this.slotSprites[slot];
            if (spriteId == -1) {
                return null;
            }
            final Sprite sprite = (Sprite)ProjectileSpec.spriteCache.lookup(spriteId);
            if (sprite != null) {
                return sprite;
            }
            final Sprite loaded = Utilities.loadSprite(ActionType.handler, spriteId, 0, (byte)(-21));
            if (loaded != null) {
                ProjectileSpec.spriteCache.put(loaded, spriteId);
            }
            else {
                ProjectileSpec.loadFailed = true;
            }
            return loaded;
        }
        else {
            return null;
        }
    }
    
    /**
     * Picks altSprite or baseSpriteA and returns the transformed sprite cached under a key that
     * includes every transform setting. altSprite -1 with alternate true gives null even when a
     * base sprite exists.
     */
    public Sprite getSpriteSheet(final boolean alternate, final byte b2) {
        ProjectileSpec.loadFailed = false;
        int spriteId;
        if (alternate) {
            spriteId = this.altSprite * 2127616563;
        }
        else {
            spriteId = 190759267 * this.baseSpriteA;
        }
        if (-1 == spriteId) {
            return null;
        }
        // Cache key packs the sprite id with outline level, flip flags and edge colour
        final long key = spriteId + ((long)(this.outlineLevel * -719903547) << 36) + (((this.flippedVertically ? 1L : 0L) << 38) + ((this.flippedHorizontally ? 1L : 0L) << 39) + ((long)(487660785 * this.shadowColor) << 40));
        final Sprite sprite = (Sprite)ProjectileSpec.spriteCache.lookup(key);
        if (null != sprite) {
            return sprite;
        }
        final Sprite loaded = Utilities.loadSprite(ActionType.handler, spriteId, 0, (byte)(-71));
        if (null == loaded) {
            ProjectileSpec.loadFailed = true;
            return null;
        }
        // Flips come first. Padding by outlineLevel comes next, then one outline pass per level, so
        // outlineLevel 2 pads by 2 and draws two outlines. The edge tint comes last.
        if (this.flippedVertically) {
            loaded.flipVertical();
        }
        if (this.flippedHorizontally) {
            loaded.flipHorizontal();
        }
        if (this.outlineLevel * -719903547 > 0) {
            loaded.pad(this.outlineLevel * -719903547);
        }
        if (this.outlineLevel * -719903547 >= 1) {
            loaded.outline(1);
        }
        // Levels above 2 still pad by the full level but draw only these two passes, so level 3
        // pads by 3 with two outlines.
        if (this.outlineLevel * -719903547 >= 2) {
            loaded.outline(16777215);
        }
        if (0 != 487660785 * this.shadowColor) {
            loaded.outlineEdges(this.shadowColor * 487660785);
        }
        // Stored under the packed key. When nothing is transformed that key is the plain id used
        // by getSprite.
        ProjectileSpec.spriteCache.put(loaded, key);
        return loaded;
    }
    
    /**
     * Falls back to the base sprite when altSprite is -1, unlike getSpriteSheet. It builds the
     * same packed key but in maskCache, and only reaches getSpriteSheet on a mask cache miss.
     */
    public SpriteMask getFrameSet(boolean alternate, final int n) {
        if (2127616563 * this.altSprite == -1) {
            alternate = false;
        }
        final int spriteId = alternate ? (2127616563 * this.altSprite) : (this.baseSpriteA * 190759267);
        if (spriteId == -1) {
            return null;
        }
        final long key = spriteId + ((long)(this.outlineLevel * -719903547) << 36) + ((this.flippedVertically ? 1L : 0L) << 38) + ((this.flippedHorizontally ? 1L : 0L) << 39) + ((long)(this.shadowColor * 487660785) << 40);
        final SpriteMask mask = (SpriteMask)ProjectileSpec.maskCache.lookup(key);
        if (null != mask) {
            return mask;
        }
        final Sprite spriteSheet = this.getSpriteSheet(alternate, (byte)(-2));
        if (spriteSheet == null) {
            return null;
        }
        final Sprite fullSprite = spriteSheet.copyToSourceSize();
        final int[] rowStarts = new int[fullSprite.height];
        final int[] rowLengths = new int[fullSprite.height];
        // For each row, record where the first and last transparent pixels are
        for (int i = 0; i < fullSprite.height; ++i) {
            int start = 0;
            int end = fullSprite.width;
            for (int j = 0; j < fullSprite.width; ++j) {
                if (fullSprite.pixels[i * fullSprite.width + j] == 0) {
                    start = j;
                    break;
                }
            }
            for (int k = fullSprite.width - 1; k >= start; --k) {
                if (0 == fullSprite.pixels[k + i * fullSprite.width]) {
                    end = 1 + k;
                    break;
                }
            }
            // For example, a row of six pixels 5,0,0,7,0,9 gives start 1 and end 5, so length 4. A
            // row with no zero pixel spans from 0 to the full width.
            rowStarts[i] = start;
            rowLengths[i] = end - start;
        }
        // Row lengths come before row starts in the argument order.
        final SpriteMask created = new SpriteMask(fullSprite.width, fullSprite.height, rowLengths, rowStarts, spriteId);
        ProjectileSpec.maskCache.put(created, key);
        return created;
    }
    
    /**
     * Chooses the kind and id from defaultBh and defaultBn when alternate is set, otherwise from
     * defaultBd and defaultBg. It caches the unanimated model under (kind << 16) + id, for example
     * kind 1 with id 300 gives 65836.
     */
    public Model2 getRenderable(final AnimationFrames animationFrames, final int frameIndex, final boolean alternate, final ModelProvider provider, final int n2) {
        ProjectileSpec.loadFailed = false;
        int kind;
        int id;
        if (alternate) {
            kind = -198801913 * this.defaultBh;
            id = this.defaultBn * -572857437;
        }
        else {
            kind = -1836504941 * this.defaultBd;
            id = -722588991 * this.defaultBg;
        }
        // Kind 0 means no model. Kind 1 also needs a valid id.
        if (0 == kind) {
            return null;
        }
        if (kind == 1 && id == -1) {
            return null;
        }
        Model2 model2 = (Model2)ProjectileSpec.modelCache.lookup((kind << 16) + id);
        if (null == model2) {
            // Kind 1 loads from modelArchive, kind 2 from a model source, kind 3 from the caller's
            // provider, and kind 4 from a model definition. All four end in toRenderModel with the
            // same last three arguments.
            if (1 == kind) {
                final Model model = Utilities.loadModel(ProjectileSpec.modelArchive, id, 0);
                if (model == null) {
                    ProjectileSpec.loadFailed = true;
                    return null;
                }
                model2 = model.toRenderModel(64, 768, -50, -10, -50);
            }
            if (2 == kind) {
                final Model created = Utilities.loadModelSource(id, -716787718).createModel((byte)105);
                if (null == created) {
                    ProjectileSpec.loadFailed = true;
                    return null;
                }
                model2 = created.toRenderModel(64, 768, -50, -10, -50);
            }
            if (3 == kind) {
                // A missing provider returns null without setting loadFailed. The cache key holds
                // only kind and id, so a later call with any provider reuses the first model
                // cached for that id.
                if (null == provider) {
                    return null;
                }
                final Model model3 = provider.getModel(1905973062);
                if (model3 == null) {
                    ProjectileSpec.loadFailed = true;
                    return null;
                }
                model2 = model3.toRenderModel(64, 768, -50, -10, -50);
            }
            if (4 == kind) {
                final ModelDefinition definition = Utilities.getModelDefinition(id, -1503791503);
                final Model built = definition.buildModel(10, (byte)(-107));
                if (null == built) {
                    ProjectileSpec.loadFailed = true;
                    return null;
                }
                // Only kind 4 shifts the first two arguments by the definition's ambient and
                // contrast.
                model2 = built.toRenderModel(64 + 1784204379 * definition.ambient, -1438314951 * definition.contrast + 768, -50, -10, -50);
            }
            ProjectileSpec.modelCache.put(model2, (kind << 16) + id);
        }
        // The overlay is applied after the cache step, so the cached entry stays in its base pose
        // and each call builds its own animated copy.
        if (null != animationFrames) {
            model2 = animationFrames.buildWithOverlay(model2, frameIndex, (byte)16);
        }
        return model2;
    }
    
    /**
     * Swaps the same two positions in both sort arrays so each key stays paired with its value.
     * Both arrays must exist, which only type 2 and type 7 headers ensure.
     */
    public void swapEntries(final int first, final int second, final int n3) {
        int swap = this.sortKeys[second];
        this.sortKeys[second] = this.sortKeys[first];
        this.sortKeys[first] = swap;
        swap = this.sortValues[second];
        this.sortValues[second] = this.sortValues[first];
        this.sortValues[first] = swap;
    }
    
    static {
        // Capacities are 8 masks, 200 sprites, 50 models and 20 fonts, all shared across every
        // spec.
        ProjectileSpec.maskCache = new LruCache(8);
        ProjectileSpec.spriteCache = new LruCache(200);
        ProjectileSpec.modelCache = new LruCache(50);
        ProjectileSpec.fontCache = new LruCache(20);
    }
}
