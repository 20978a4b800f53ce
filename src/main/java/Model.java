/**
 * Holds a triangle mesh as parallel arrays: vertex positions, three vertex indices per face,
 * optional per-face attributes, and texture-mapping entries. The mesh is built from one of two
 * binary layouts, chosen by the last two bytes of the data, or by merging or copying other models.
 * In-place transforms edit the vertex arrays and then call invalidate, which drops cached normals
 * and bounds so that computeNormals and computeBounds rebuild them on next use. toRenderModel
 * computes normals, shades every face into a Model2 and hands that model its arrays by reference.
 * Most copy paths also share arrays with their source, so an in-place edit through one model can
 * show up in another.
 */
public class Model extends ModelBase {
	int vertexCount = 0;
	int faceCount = 0;
	/**
	 * Number of texture-mapping entries. It bounds every tex* array, and each non-negative
	 * faceSkin value indexes into them.
	 */
	int texturedFaceCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/**
	 * Together with faceVertexB and faceVertexC, this holds each face's three corners as indices
	 * into vertexX/Y/Z.
	 */
	int[] faceVertexA;
	int[] faceVertexB;
	int[] faceVertexC;
	/**
	 * A value of 1 marks a face as flat-lit by a single FaceLight; 0, or a null array, means
	 * smooth shading from per-vertex normals.
	 */
	byte[] faceType;
	/**
	 * When this is null, every face uses defaultFaceType. The decoders put the header flag there
	 * whenever it is not 255.
	 */
	byte[] faceAlpha;
	/**
	 * A value of -1 marks an untextured face. In toRenderModel such faces are shaded from
	 * faceColor, while textured faces get a lightness value only.
	 */
	short[] faceTexture;
	/**
	 * Holds the index of the face's texture-mapping entry, with -1 meaning none. The & 255 masks
	 * elsewhere read it as unsigned.
	 */
	byte[] faceSkin;
	/**
	 * toRenderModel treats -2 as forcing type 3 and -1 as forcing type 2; other values are passed
	 * through as the output's faceType.
	 */
	byte[] facePriority;
	short[] faceColor;
	byte[] texType;
	short[] texVertexA;
	short[] texVertexB;
	short[] texVertexC;
	byte[] texMapMode;
	short[] texMapA;
	short[] texVertexA2;
	short[] texMapC;
	short[] texMapD;
	short[] texMapE;
	short[] texMapF;
	byte defaultFaceType;
	/**
	 * Holds one label per vertex, read as unsigned bytes. buildGroups turns the labels into
	 * vertexGroups and then sets this field to null.
	 */
	int[] vertexLabel;
	int[] faceLabel;
	/**
	 * The extents from here to minZ are valid only while boundsValid is true. Any transform clears
	 * that flag through invalidate.
	 */
	int maxY;
	int maxX;
	int maxZ;
	int minX;
	int minZ;
	public short materialB;
	public short materialA;
	boolean boundsValid;
	int[][] vertexGroups;
	int[][] faceGroups;
	/**
	 * Per-vertex accumulators filled by computeNormals; null means they have not been computed
	 * yet.
	 */
	VertexNormal[] vertexNormals;
	FaceLight[] faceNormals;
	/**
	 * When set, a non-null entry here replaces vertexNormals for that vertex during shading.
	 * invalidate clears it, and nothing shown rebuilds it.
	 */
	VertexNormal[] vertexNormalsOverride;
	static int[] scratchA = new int[10000];
	static int[] scratchB = new int[10000];
	static int sharedCounter = 0;
	/**
	 * rotateY shifts its products right by 16, so entries in this table and cosTable are treated
	 * as fixed-point values with 16 fraction bits.
	 */
	static int[] sinTable = MathTables.sinTable;
	static int[] cosTable = MathTables.cosTable;

	// Adjusts vertex heights to follow the terrain height map under the model.
	public Model fitToTerrain(int[][] heights, int offsetX, int baseHeight, int offsetZ, boolean copyModel, int maxSlope) {
		// The bounds must be current, because the footprint test below reads minX, maxX, minZ and
		// maxZ.
		computeBounds();
		int x0 = offsetX + minX;
		int x1 = offsetX + maxX;
		int z0 = offsetZ + minZ;
		int z1 = offsetZ + maxZ;
		// The whole footprint must lie inside the height grid, with 128 units per tile. The +128
		// keeps room for the gx+1 and gz+1 neighbours used in interpolation; for example,
		// maxX+offsetX = 300 needs heights.length > 3. A footprint outside the grid returns this
		// unchanged.
		if (x0 >= 0 && (x1 + 128 >> 7) < heights.length && z0 >= 0 && (z1 + 128 >> 7) < heights[0].length) {
			int tx0 = x0 >> 7;
			int tx1 = x1 + 127 >> 7;
			int tz0 = z0 >> 7;
			int tz1 = z1 + 127 >> 7;
			// When all four corner tiles sit exactly at baseHeight, the ground is treated as flat
			// and the model is returned unchanged.
			if (heights[tx0][tz0] == baseHeight && heights[tx1][tz0] == baseHeight && heights[tx0][tz1] == baseHeight && heights[tx1][tz1] == baseHeight)
				return this;
			
			Model target;
			// The copy shares every array except vertexY, which gets a new array, so the source's
			// heights stay untouched. The copy does not carry over normals or bounds.
			if (copyModel) {
				target = new Model();
				target.vertexCount = vertexCount;
				target.faceCount = faceCount;
				target.texturedFaceCount = texturedFaceCount;
				target.vertexX = vertexX;
				target.vertexZ = vertexZ;
				target.faceVertexA = faceVertexA;
				target.faceVertexB = faceVertexB;
				target.faceVertexC = faceVertexC;
				target.faceType = faceType;
				target.faceAlpha = faceAlpha;
				target.facePriority = facePriority;
				target.faceSkin = faceSkin;
				target.faceColor = faceColor;
				target.faceTexture = faceTexture;
				target.defaultFaceType = defaultFaceType;
				target.texType = texType;
				target.texVertexA = texVertexA;
				target.texVertexB = texVertexB;
				target.texVertexC = texVertexC;
				target.texMapA = texMapA;
				target.texVertexA2 = texVertexA2;
				target.texMapC = texMapC;
				target.texMapD = texMapD;
				target.texMapMode = texMapMode;
				target.texMapE = texMapE;
				target.texMapF = texMapF;
				target.vertexLabel = vertexLabel;
				target.faceLabel = faceLabel;
				target.vertexGroups = vertexGroups;
				target.faceGroups = faceGroups;
				target.materialB = materialB;
				target.materialA = materialA;
				target.vertexY = new int[target.vertexCount];
			} else
				target = this;
			
			// A maxSlope of 0 means every vertex follows the terrain fully.
			if (maxSlope == 0) {
				for (int v = 0; v < target.vertexCount; v++) {
					int px = vertexX[v] + offsetX;
					int pz = vertexZ[v] + offsetZ;
					// Interpolates bilinearly within the tile: fx and fz are the position inside
					// the tile, from 0 to 127. For example, px = 200 gives gx = 1 and fx = 72, so
					// heights[1] is weighted 56/128 and heights[2] 72/128 along X before the same
					// blend is done along Z.
					int fx = px & 127;
					int fz = pz & 127;
					int gx = px >> 7;
					int gz = pz >> 7;
					int h = (heights[gx][gz] * (128 - fx) + heights[gx + 1][gz] * fx >> 7) * (128 - fz) + (heights[gx][gz + 1] * (128 - fx) + heights[gx + 1][gz + 1] * fx >> 7) * fz >> 7;
					// The vertex is raised by the terrain height relative to baseHeight, so a
					// vertex at ground level lands on the interpolated surface.
					target.vertexY[v] = vertexY[v] + h - baseHeight;
				}
			} else {
				// Vertices whose computed slope is maxSlope or more keep their original height.
				for (int v = 0; v < target.vertexCount; v++) {
					// The slope is derived from the vertex's y and state left by computeBounds. It
					// is then compared against maxSlope.
					int slope = -vertexY[v] * 65536 / (cacheId * -438963429);
					if (slope < maxSlope) {
						int px = vertexX[v] + offsetX;
						int pz = vertexZ[v] + offsetZ;
						int fx = px & 127;
						int fz = pz & 127;
						int gx = px >> 7;
						int gz = pz >> 7;
						int h = (heights[gx][gz] * (128 - fx) + heights[gx + 1][gz] * fx >> 7) * (128 - fz) + (heights[gx][gz + 1] * (128 - fx) + heights[gx + 1][gz + 1] * fx >> 7) * fz >> 7;
						int desired = h - baseHeight;
						// Only part of the terrain offset is applied, scaled by (maxSlope - slope)
						// / maxSlope. For example, maxSlope 100 and slope 25 apply 75% of the
						// desired offset.
						target.vertexY[v] = vertexY[v] + desired * (maxSlope - slope) / maxSlope;
					} else
						target.vertexY[v] = vertexY[v];
				}
			}

			// Heights changed, so cached bounds and normals on the target must be discarded before
			// they are used again.
			target.invalidate();
			return target;
		}
		return this;
	}

// Decodes the newer format; its header occupies the last 23 bytes of the data.
void decodeModern(byte[] data) {
	// Each cursor reads its own section of the same byte array, so several streams can be consumed
	// in step inside one loop.
	Buffer bufA = new Buffer(data);
	Buffer bufB = new Buffer(data);
	Buffer bufC = new Buffer(data);
	Buffer bufD = new Buffer(data);
	Buffer bufE = new Buffer(data);
	Buffer bufF = new Buffer(data);
	Buffer bufG = new Buffer(data);
	
	// Every position assignment in this class goes through the same multiplication of a byte
	// offset. A new seek has to use it the same way.
	bufA.position = (data.length - 23) * 668327069;
		int nVerts = bufA.readUnsignedShort(601309731);
		int nFaces = bufA.readUnsignedShort(601309731);
		int typeFlag = bufA.readUnsignedByte(738804924);
		int faceTypeFlag = bufA.readUnsignedByte(1886375461);
		int faceAlphaFlag = bufA.readUnsignedByte(-1356687676);
		int facePriorityFlag = bufA.readUnsignedByte(-1525688037);
		int labelFlag = bufA.readUnsignedByte(-445158614);
		int textureFlag = bufA.readUnsignedByte(-1796022762);
		int vertexLabelFlag = bufA.readUnsignedByte(-122231392);
		// sizeA through sizeC are the byte lengths of the X, Y and Z delta streams, sizeD is the
		// length of the face-index stream, and sizeE is the length of the mapping-index section.
		int sizeA = bufA.readUnsignedShort(601309731);
		int sizeB = bufA.readUnsignedShort(601309731);
		int sizeC = bufA.readUnsignedShort(601309731);
		int sizeD = bufA.readUnsignedShort(601309731);
		int sizeE = bufA.readUnsignedShort(601309731);
		// These count mapping types. Type 2 is counted in both nTypeB and nTypeC because it
		// carries one extra field, texMapF.
		int nTypeA = 0;
		int nTypeB = 0;
		int nTypeC = 0;
		
		// The type byte of each mapping entry is stored at the very start of the data. The section
		// offsets therefore begin at typeFlag.
		if (typeFlag > 0) {
			texType = new byte[typeFlag];
			bufA.position = 0;
			for (int k = 0; k < typeFlag; k++) {
				byte b = texType[k] = bufA.readByte(-1529423250);
				if (b == 0)
					nTypeA++;
				if (b >= 1 && b <= 3)
					nTypeB++;
				if (b == 2)
					nTypeC++;
			}
		}
		
		// Start offsets of each data section
		int offset = typeFlag;
		// Each *Offset marks where a section begins; a section only takes space when its flag is set,
		// so the order of these additions must match the data layout exactly.
		int vertexFlagsOffset = offset;
		offset += nVerts;
		int faceTypeOffset = offset;
		if (faceTypeFlag == 1)
			offset += nFaces;
		int faceIndexTypeOffset = offset;
		offset += nFaces;
		int faceAlphaOffset = offset;
		if (faceAlphaFlag == 255)
			offset += nFaces;
		int faceLabelOffset = offset;
		if (labelFlag == 1)
			offset += nFaces;
		int vertexLabelOffset = offset;
		if (vertexLabelFlag == 1)
			offset += nVerts;
		int facePriorityOffset = offset;
		if (facePriorityFlag == 1)
			offset += nFaces;
		int faceIndexOffset = offset;
		offset += sizeD;
		int faceTextureOffset = offset;
		if (textureFlag == 1)
			offset += nFaces * 2;
		int faceSkinOffset = offset;
		offset += sizeE;
		int faceColorOffset = offset;
		offset += nFaces * 2;
		int vertexXOffset = offset;
		offset += sizeA;
		int vertexYOffset = offset;
		offset += sizeB;
		int vertexZOffset = offset;
		offset += sizeC;
		int typeAVertexOffset = offset;
		// A type 0 mapping holds three unsigned shorts, which is 6 bytes.
		offset += nTypeA * 6;
		int typeBVertexOffset = offset;
		// Types 1 to 3 take 6 bytes of vertices here and another 6 bytes for texMapA, texVertexA2
		// and texMapC in the next section.
		offset += nTypeB * 6;
		int texMapAOffset = offset;
		offset += nTypeB * 6;
		int texMapDOffset = offset;
		offset += nTypeB * 2;
		int texMapModeOffset = offset;
		offset += nTypeB;
		int texMapEOffset = offset;
		// offset now points past all sections, at the optional trailing block read at the end.
		offset += nTypeB * 2 + nTypeC * 2;
		
		// The counts are stored before any arrays are allocated, since later methods size their
		// loops from these fields.
		vertexCount = nVerts;
		faceCount = nFaces;
		texturedFaceCount = typeFlag;
		vertexX = new int[nVerts];
		vertexY = new int[nVerts];
		vertexZ = new int[nVerts];
		faceVertexA = new int[nFaces];
		faceVertexB = new int[nFaces];
		faceVertexC = new int[nFaces];
		if (vertexLabelFlag == 1)
			vertexLabel = new int[nVerts];
		if (faceTypeFlag == 1)
			faceType = new byte[nFaces];
		// A flag of 255 means alpha is stored per face. Any other value becomes defaultFaceType
		// for every face.
		if (faceAlphaFlag == 255)
			faceAlpha = new byte[nFaces];
		else
			defaultFaceType = (byte) faceAlphaFlag;
		if (facePriorityFlag == 1)
			facePriority = new byte[nFaces];
		if (labelFlag == 1)
			faceLabel = new int[nFaces];
		if (textureFlag == 1)
			faceTexture = new short[nFaces];
		// faceSkin exists only when faces carry texture ids and mapping entries exist, so a
		// non-null faceSkin implies a non-null faceTexture.
		if (textureFlag == 1 && typeFlag > 0)
			faceSkin = new byte[nFaces];
		faceColor = new short[nFaces];
		if (typeFlag > 0) {
			texVertexA = new short[typeFlag];
			texVertexB = new short[typeFlag];
			texVertexC = new short[typeFlag];
			// Indexed by the mapping's own index, like the arrays above.
			if (nTypeB > 0) {
				texMapA = new short[typeFlag];
				texVertexA2 = new short[typeFlag];
				texMapC = new short[typeFlag];
				texMapD = new short[typeFlag];
				texMapMode = new byte[typeFlag];
				texMapE = new short[typeFlag];
			}
			if (nTypeC > 0)
				texMapF = new short[typeFlag];
		}
		
		bufA.position = vertexFlagsOffset * 668327069;
		bufB.position = vertexXOffset * 668327069;
		bufC.position = vertexYOffset * 668327069;
		bufD.position = vertexZOffset * 668327069;
		bufE.position = vertexLabelOffset * 668327069;
		int vx = 0;
		int vy = 0;
		int vz = 0;
		// Vertices are delta-coded. Bits 1, 2 and 4 of each flag byte say which axis has a delta
		// in its own stream, and an axis without one repeats the previous value. For example, with
		// previous (10,0,5) and flags 1 with dx = -3, the result is (7,0,5).
		for (int v = 0; v < nVerts; v++) {
			int flagsV = bufA.readUnsignedByte(1302429070);
			int dx = 0;
			if ((flagsV & 1) != 0)
				dx = bufB.readSmartSigned((short) -31119);
			int dy = 0;
			if ((flagsV & 2) != 0)
				dy = bufC.readSmartSigned((short) -19769);
			int dz = 0;
			if ((flagsV & 4) != 0)
				dz = bufD.readSmartSigned((short) -6938);
			this.vertexX[v] = vx + dx;
			vertexY[v] = vy + dy;
			vertexZ[v] = vz + dz;
			vx = this.vertexX[v];
			vy = vertexY[v];
			vz = vertexZ[v];
			if (vertexLabelFlag == 1)
				vertexLabel[v] = bufE.readUnsignedByte(-584220620);
		}
		
		bufA.position = faceColorOffset * 668327069;
		bufB.position = faceTypeOffset * 668327069;
		bufC.position = faceAlphaOffset * 668327069;
		bufD.position = facePriorityOffset * 668327069;
		bufE.position = faceLabelOffset * 668327069;
		bufF.position = faceTextureOffset * 668327069;
		bufG.position = faceSkinOffset * 668327069;
		for (int f = 0; f < nFaces; f++) {
			// Sections are read in step, one entry per face, with each cursor advancing only when
			// its flag says the section exists.
			faceColor[f] = (short) bufA.readUnsignedShort(601309731);
			if (faceTypeFlag == 1)
				faceType[f] = bufB.readByte(-1853936830);
			if (faceAlphaFlag == 255)
				faceAlpha[f] = bufC.readByte(-1512685125);
			if (facePriorityFlag == 1)
				facePriority[f] = bufD.readByte(-1638371974);
			if (labelFlag == 1)
				faceLabel[f] = bufE.readUnsignedByte(-479435232);
			if (textureFlag == 1)
				faceTexture[f] = (short) (bufF.readUnsignedShort(601309731) - 1);
			// A mapping index is read only for textured faces. It is also stored plus one, so a
			// stored 0 becomes -1.
			if (faceSkin != null && faceTexture[f] != -1)
				faceSkin[f] = (byte) (bufG.readUnsignedByte(1906504742) - 1);
		}
		
		bufA.position = faceIndexOffset * 668327069;
		bufB.position = faceIndexTypeOffset * 668327069;
		int ia = 0;
		int ib = 0;
		int ic = 0;
		int id = 0;
		// Faces are strip-coded. Each new index is a signed delta from id, the last index read.
		// Type 1 reads three fresh indices. Type 2 keeps ia and moves ic into ib. Type 3 keeps ib
		// and moves ic into ia. Type 4 swaps ia and ib. Types 2 to 4 read one new ic. For example,
		// type 1 with deltas 0,1,1 gives (0,1,2), and a following type 2 with delta 1 gives
		// (0,2,3).
		for (int f = 0; f < nFaces; f++) {
			int typeF = bufB.readUnsignedByte(-1131875875);
			if (typeF == 1) {
				ia = bufA.readSmartSigned((short) -3840) + id;
				ib = bufA.readSmartSigned((short) -29049) + ia;
				ic = bufA.readSmartSigned((short) -3532) + ib;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 2) {
				ib = ic;
				ic = bufA.readSmartSigned((short) -10856) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 3) {
				ia = ic;
				ic = bufA.readSmartSigned((short) -29145) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 4) {
				int swap = ia;
				ia = ib;
				ib = swap;
				ic = bufA.readSmartSigned((short) -21755) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
		}
		
		bufA.position = typeAVertexOffset * 668327069;
		bufB.position = typeBVertexOffset * 668327069;
		bufC.position = texMapAOffset * 668327069;
		bufD.position = texMapDOffset * 668327069;
		bufE.position = texMapModeOffset * 668327069;
		bufF.position = texMapEOffset * 668327069;
		// Each mapping reads from the stream for its type: type 0 from its own section, while
		// types 1 to 3 share the type-1 sections. Type 2 reads two shorts from the bufF stream.
		for (int t = 0; t < typeFlag; t++) {
			// Masking with 255 compares the stored byte as unsigned.
			int tt = texType[t] & 255;
			if (tt == 0) {
				texVertexA[t] = (short) bufA.readUnsignedShort(601309731);
				texVertexB[t] = (short) bufA.readUnsignedShort(601309731);
				texVertexC[t] = (short) bufA.readUnsignedShort(601309731);
			}
			if (tt == 1) {
				texVertexA[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexB[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexC[t] = (short) bufB.readUnsignedShort(601309731);
				texMapA[t] = (short) bufC.readUnsignedShort(601309731);
				texVertexA2[t] = (short) bufC.readUnsignedShort(601309731);
				texMapC[t] = (short) bufC.readUnsignedShort(601309731);
				texMapD[t] = (short) bufD.readUnsignedShort(601309731);
				texMapMode[t] = bufE.readByte(-1591617511);
				texMapE[t] = (short) bufF.readUnsignedShort(601309731);
			}
			if (tt == 2) {
				texVertexA[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexB[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexC[t] = (short) bufB.readUnsignedShort(601309731);
				texMapA[t] = (short) bufC.readUnsignedShort(601309731);
				texVertexA2[t] = (short) bufC.readUnsignedShort(601309731);
				texMapC[t] = (short) bufC.readUnsignedShort(601309731);
				texMapD[t] = (short) bufD.readUnsignedShort(601309731);
				texMapMode[t] = bufE.readByte(-1671741249);
				texMapE[t] = (short) bufF.readUnsignedShort(601309731);
				texMapF[t] = (short) bufF.readUnsignedShort(601309731);
			}
			if (tt == 3) {
				texVertexA[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexB[t] = (short) bufB.readUnsignedShort(601309731);
				texVertexC[t] = (short) bufB.readUnsignedShort(601309731);
				texMapA[t] = (short) bufC.readUnsignedShort(601309731);
				texVertexA2[t] = (short) bufC.readUnsignedShort(601309731);
				texMapC[t] = (short) bufC.readUnsignedShort(601309731);
				texMapD[t] = (short) bufD.readUnsignedShort(601309731);
				texMapMode[t] = bufE.readByte(-1504803364);
				texMapE[t] = (short) bufF.readUnsignedShort(601309731);
			}
		}
		
		// Optional trailing block; its values are read and discarded.
		bufA.position = offset * 668327069;
		// A non-zero first byte means the block is present.
		if (bufA.readUnsignedByte(-1438916690) != 0) {
			new ModelExtra();
			bufA.readUnsignedShort(601309731);
			bufA.readUnsignedShort(601309731);
			bufA.readUnsignedShort(601309731);
			bufA.readInt(1994235698);
		}
	}

	// Decodes the older format; its header occupies the last 18 bytes of the data.
	void decodeLegacy(byte[] data) {
		// These record whether any face was flat (hasTypeA) or textured (hasTypeB), so unused
		// arrays can be dropped at the end.
		int hasTypeA = 0;
		int hasTypeB = 0;
		Buffer bufA = new Buffer(data);
		Buffer bufB = new Buffer(data);
		Buffer bufC = new Buffer(data);
		Buffer bufD = new Buffer(data);
		Buffer bufE = new Buffer(data);
		// All header fields are read in sequence from the last 18 bytes of the data.
		bufA.position = (data.length - 18) * 668327069;
		int nVerts = bufA.readUnsignedShort(601309731);
		int nFaces = bufA.readUnsignedShort(601309731);
		// This format has only one mapping kind: every entry is set to type 0 below.
		int nTex = bufA.readUnsignedByte(1712867483);
		int typeFlag = bufA.readUnsignedByte(1438513363);
		int alphaFlag = bufA.readUnsignedByte(1964791621);
		int priorityFlag = bufA.readUnsignedByte(-239952584);
		int labelFlag = bufA.readUnsignedByte(272821291);
		int vertexLabelFlag = bufA.readUnsignedByte(-70218000);
		int sizeA = bufA.readUnsignedShort(601309731);
		int sizeB = bufA.readUnsignedShort(601309731);
		int sizeC = bufA.readUnsignedShort(601309731);
		int sizeD = bufA.readUnsignedShort(601309731);
		// Unlike the newer format, sections start at byte 0 because there is no leading type-byte
		// block.
		int offset = 0;
		int vertexFlagsOffset = offset;
		offset += nVerts;
		int faceIndexTypeOffset = offset;
		offset += nFaces;
		int faceAlphaOffset = offset;
		if (alphaFlag == 255)
			offset += nFaces;
		int faceLabelOffset = offset;
		if (labelFlag == 1)
			offset += nFaces;
		int faceFlagsOffset = offset;
		if (typeFlag == 1)
			offset += nFaces;
		int vertexLabelOffset = offset;
		if (vertexLabelFlag == 1)
			offset += nVerts;
		int facePriorityOffset = offset;
		if (priorityFlag == 1)
			offset += nFaces;
		int faceIndexOffset = offset;
		offset += sizeD;
		int faceColorOffset = offset;
		offset += nFaces * 2;
		int texVertexOffset = offset;
		// Each mapping is three unsigned shorts, which is 6 bytes.
		offset += nTex * 6;
		int vertexXOffset = offset;
		offset += sizeA;
		int vertexYOffset = offset;
		offset += sizeB;
		int vertexZOffset = offset;
		offset += sizeC;
		vertexCount = nVerts;
		faceCount = nFaces;
		texturedFaceCount = nTex;
		vertexX = new int[nVerts];
		vertexY = new int[nVerts];
		vertexZ = new int[nVerts];
		faceVertexA = new int[nFaces];
		faceVertexB = new int[nFaces];
		faceVertexC = new int[nFaces];
		if (nTex > 0) {
			texType = new byte[nTex];
			texVertexA = new short[nTex];
			texVertexB = new short[nTex];
			texVertexC = new short[nTex];
		}
		if (vertexLabelFlag == 1)
			vertexLabel = new int[nVerts];
		// One flag byte per face drives type, mapping and texture together, so all three arrays
		// are allocated at once.
		if (typeFlag == 1) {
			faceType = new byte[nFaces];
			faceSkin = new byte[nFaces];
			faceTexture = new short[nFaces];
		}
		if (alphaFlag == 255)
			faceAlpha = new byte[nFaces];
		else
			defaultFaceType = (byte) alphaFlag;
		if (priorityFlag == 1)
			facePriority = new byte[nFaces];
		if (labelFlag == 1)
			faceLabel = new int[nFaces];
		faceColor = new short[nFaces];
		bufA.position = vertexFlagsOffset * 668327069;
		bufB.position = vertexXOffset * 668327069;
		bufC.position = vertexYOffset * 668327069;
		bufD.position = vertexZOffset * 668327069;
		bufE.position = vertexLabelOffset * 668327069;
		int vx = 0;
		int vy = 0;
		int vz = 0;
		for (int v = 0; v < nVerts; v++) {
			int flagsV = bufA.readUnsignedByte(-2086385581);
			int dx = 0;
			if ((flagsV & 1) != 0)
				dx = bufB.readSmartSigned((short) -18182);
			int dy = 0;
			if ((flagsV & 2) != 0)
				dy = bufC.readSmartSigned((short) -16607);
			int dz = 0;
			if ((flagsV & 4) != 0)
				dz = bufD.readSmartSigned((short) -10202);
			vertexX[v] = vx + dx;
			vertexY[v] = vy + dy;
			vertexZ[v] = vz + dz;
			vx = vertexX[v];
			vy = vertexY[v];
			vz = vertexZ[v];
			if (vertexLabelFlag == 1)
				vertexLabel[v] = bufE.readUnsignedByte(-1160597945);
		}
		bufA.position = faceColorOffset * 668327069;
		bufB.position = faceFlagsOffset * 668327069;
		bufC.position = faceAlphaOffset * 668327069;
		bufD.position = facePriorityOffset * 668327069;
		bufE.position = faceLabelOffset * 668327069;
		for (int f = 0; f < nFaces; f++) {
			faceColor[f] = (short) bufA.readUnsignedShort(601309731);
			if (typeFlag == 1) {
				// Bit 0 marks a flat face. Bit 1 marks a textured face, whose bits from 2 upward
				// give the mapping index. For example, a flag byte of 11 gives type 1, textured,
				// mapping 11 >> 2 = 2.
				int flagsF = bufB.readUnsignedByte(-233343544);
				if ((flagsF & 1) == 1) {
					faceType[f] = 1;
					hasTypeA = 1;
				} else
					faceType[f] = 0;
				if ((flagsF & 2) == 2) {
					faceSkin[f] = (byte) (flagsF >> 2);
					// For textured faces, the colour field holds the texture id. The colour itself
					// is replaced with 127.
					faceTexture[f] = faceColor[f];
					faceColor[f] = 127;
					if (faceTexture[f] != -1)
						hasTypeB = 1;
				} else {
					faceSkin[f] = -1;
					faceTexture[f] = -1;
				}
			}
			if (alphaFlag == 255)
				faceAlpha[f] = bufC.readByte(-2055976878);
			if (priorityFlag == 1)
				facePriority[f] = bufD.readByte(-1872670518);
			if (labelFlag == 1)
				faceLabel[f] = bufE.readUnsignedByte(-479297383);
		}
		bufA.position = faceIndexOffset * 668327069;
		bufB.position = faceIndexTypeOffset * 668327069;
		int ia = 0;
		int ib = 0;
		int ic = 0;
		int id = 0;
		for (int f = 0; f < nFaces; f++) {
			int typeF = bufB.readUnsignedByte(1838396136);
			if (typeF == 1) {
				ia = bufA.readSmartSigned((short) -13105) + id;
				ib = bufA.readSmartSigned((short) -22936) + ia;
				ic = bufA.readSmartSigned((short) -28426) + ib;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 2) {
				ib = ic;
				ic = bufA.readSmartSigned((short) -27182) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 3) {
				ia = ic;
				ic = bufA.readSmartSigned((short) -3100) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
			if (typeF == 4) {
				int swap = ia;
				ia = ib;
				ib = swap;
				ic = bufA.readSmartSigned((short) -21990) + id;
				id = ic;
				faceVertexA[f] = ia;
				faceVertexB[f] = ib;
				faceVertexC[f] = ic;
			}
		}
		bufA.position = texVertexOffset * 668327069;
		for (int t = 0; t < nTex; t++) {
			texType[t] = 0;
			texVertexA[t] = (short) bufA.readUnsignedShort(601309731);
			texVertexB[t] = (short) bufA.readUnsignedShort(601309731);
			texVertexC[t] = (short) bufA.readUnsignedShort(601309731);
		}
		// Drop texture mappings that merely repeat the face's own vertices
		if (faceSkin != null) {
			boolean pm = false;
			for (int f = 0; f < nFaces; f++) {
				int tex = faceSkin[f] & 255;
				if (tex != 255) {
					// The mask compares the stored shorts as unsigned values against the face's
					// indices.
					if ((texVertexA[tex] & '\uffff') == faceVertexA[f] 
						&& (texVertexB[tex] & '\uffff') == faceVertexB[f] 
						&& (texVertexC[tex] & '\uffff') == faceVertexC[f])
						faceSkin[f] = -1;
					else
						pm = true;
				}
			}
			// pm becomes true once any face keeps a distinct mapping. If none does, faceSkin is
			// dropped entirely.
			if (!pm)
				faceSkin = null;
		}
		// A null array lets later code treat every face as untextured, or as smooth, without
		// checking each entry.
		if (hasTypeB == 0)
			faceTexture = null;
		if (hasTypeA == 0)
			faceType = null;
	}

	/**
	 * Works in two passes. The first sums the counts and decides which optional arrays any source
	 * needs. The second copies the faces and mappings of every source in turn. Null entries in
	 * models are skipped.
	 */
	public Model(Model[] models, int count) {
		defaultFaceType = 0;
		boundsValid = false;
		boolean hasType = false;
		boolean hasFaceAlpha = false;
		boolean hasFacePriority = false;
		boolean hasFaceLabel = false;
		boolean hasFaceTexture = false;
		boolean hasFaceSkin = false;
		vertexCount = 0;
		faceCount = 0;
		texturedFaceCount = 0;
		// -1 marks that no default has been seen yet. A source with per-face alpha, or with a
		// default that differs from an earlier one, forces a per-face array. For example, defaults
		// 0 and 5 give each face its own source's default.
		defaultFaceType = -1;
		for (int m = 0; m < count; m++) {
			Model src = models[m];
			if (src != null) {
				vertexCount += src.vertexCount;
				faceCount += src.faceCount;
				texturedFaceCount += src.texturedFaceCount;
				if (src.faceAlpha != null)
					hasFaceAlpha = true;
				else {
					if (defaultFaceType == -1)
						defaultFaceType = src.defaultFaceType;
					if (defaultFaceType != src.defaultFaceType)
						hasFaceAlpha = true;
				}
				hasType |= src.faceType != null;
				hasFacePriority |= src.facePriority != null;
				hasFaceLabel |= src.faceLabel != null;
				hasFaceTexture |= src.faceTexture != null;
				hasFaceSkin |= src.faceSkin != null;
			}
		}
		vertexX = new int[vertexCount];
		vertexY = new int[vertexCount];
		vertexZ = new int[vertexCount];
		// vertexLabel is always allocated, so merged models have labels even when no source had
		// them; those entries stay 0.
		vertexLabel = new int[vertexCount];
		faceVertexA = new int[faceCount];
		faceVertexB = new int[faceCount];
		faceVertexC = new int[faceCount];
		if (hasType)
			faceType = new byte[faceCount];
		if (hasFaceAlpha)
			faceAlpha = new byte[faceCount];
		if (hasFacePriority)
			facePriority = new byte[faceCount];
		if (hasFaceLabel)
			faceLabel = new int[faceCount];
		if (hasFaceTexture)
			faceTexture = new short[faceCount];
		if (hasFaceSkin)
			faceSkin = new byte[faceCount];
		faceColor = new short[faceCount];
		// When any mapping exists, every mapping array is allocated, because the sources may mix
		// types.
		if (texturedFaceCount > 0) {
			texType = new byte[texturedFaceCount];
			texVertexA = new short[texturedFaceCount];
			texVertexB = new short[texturedFaceCount];
			texVertexC = new short[texturedFaceCount];
			texMapA = new short[texturedFaceCount];
			texVertexA2 = new short[texturedFaceCount];
			texMapC = new short[texturedFaceCount];
			texMapD = new short[texturedFaceCount];
			texMapMode = new byte[texturedFaceCount];
			texMapE = new short[texturedFaceCount];
			texMapF = new short[texturedFaceCount];
		}
		// The counters are reset and reused as write cursors. vertexCount grows only through
		// mergeVertex, so the final vertex count can be lower than the sum.
		vertexCount = 0;
		faceCount = 0;
		texturedFaceCount = 0;
		for (int m = 0; m < count; m++) {
			Model src = models[m];
			if (src != null) {
				for (int f = 0; f < src.faceCount; f++) {
					if (hasType && src.faceType != null)
						faceType[faceCount] = src.faceType[f];
					if (hasFaceAlpha) {
						if (src.faceAlpha != null)
							faceAlpha[faceCount] = src.faceAlpha[f];
						else
							faceAlpha[faceCount] = src.defaultFaceType;
					}
					if (hasFacePriority && src.facePriority != null)
						facePriority[faceCount] = src.facePriority[f];
					if (hasFaceLabel && src.faceLabel != null)
						faceLabel[faceCount] = src.faceLabel[f];
					if (hasFaceTexture) {
						if (src.faceTexture != null)
							faceTexture[faceCount] = src.faceTexture[f];
						else
							faceTexture[faceCount] = -1;
					}
					if (hasFaceSkin) {
						if (src.faceSkin != null && src.faceSkin[f] != -1)
							faceSkin[faceCount] = (byte)(src.faceSkin[f] + texturedFaceCount);
						else
							faceSkin[faceCount] = -1;
					}
					faceColor[faceCount] = src.faceColor[f];
					// Corners are deduplicated by position, so faces from different sources that
					// share a point share one vertex.
					faceVertexA[faceCount] = mergeVertex(src, src.faceVertexA[f]);
					faceVertexB[faceCount] = mergeVertex(src, src.faceVertexB[f]);
					faceVertexC[faceCount] = mergeVertex(src, src.faceVertexC[f]);
					faceCount++;
				}
				for (int t = 0; t < src.texturedFaceCount; t++) {
					byte tt = texType[texturedFaceCount] = src.texType[t];
					if (tt == 0) {
						// Type 0 entries hold vertex indices and must be remapped. Types 1 to 3
						// are copied unchanged.
						texVertexA[texturedFaceCount] = (short)mergeVertex(src, src.texVertexA[t]);
						texVertexB[texturedFaceCount] = (short)mergeVertex(src, src.texVertexB[t]);
						texVertexC[texturedFaceCount] = (short)mergeVertex(src, src.texVertexC[t]);
					}
					if (tt >= 1 && tt <= 3) {
						texVertexA[texturedFaceCount] = src.texVertexA[t];
						texVertexB[texturedFaceCount] = src.texVertexB[t];
						texVertexC[texturedFaceCount] = src.texVertexC[t];
						texMapA[texturedFaceCount] = src.texMapA[t];
						texVertexA2[texturedFaceCount] = src.texVertexA2[t];
						texMapC[texturedFaceCount] = src.texMapC[t];
						texMapD[texturedFaceCount] = src.texMapD[t];
						texMapMode[texturedFaceCount] = src.texMapMode[t];
						texMapE[texturedFaceCount] = src.texMapE[t];
					}
					if (tt == 2)
						texMapF[texturedFaceCount] = src.texMapF[t];
					texturedFaceCount++;
				}
			}
		}
	}

	// Returns the index of an identical vertex, appending the source vertex if none exists yet.
	final int mergeVertex(Model src, int index) {
		int found = -1;
		int px = src.vertexX[index];
		int py = src.vertexY[index];
		int pz = src.vertexZ[index];
		// Searches linearly, so merging costs time proportional to the vertex count for every
		// corner. Only position is compared, so coincident vertices inside one source collapse as
		// well.
		for (int v = 0; v < vertexCount; v++) {
			if (px == vertexX[v] && py == vertexY[v] && pz == vertexZ[v]) {
				found = v;
				break;
			}
		}
		if (found == -1) {
			vertexX[vertexCount] = px;
			vertexY[vertexCount] = py;
			vertexZ[vertexCount] = pz;
			// Only the first occurrence's label is kept when positions collide.
			if (src.vertexLabel != null)
				vertexLabel[vertexCount] = src.vertexLabel[index];
			found = vertexCount++;
		}
		return found;
	}

	/**
	 * Each flag picks sharing or copying for one array group: shareX for positions, shareFaceColor
	 * for faceColor, shareAlpha for faceTexture and shareSkin for facePriority. Every other array,
	 * and the normals, are shared by reference.
	 */
	public Model(Model src, boolean shareX, boolean shareFaceColor, boolean shareAlpha, boolean shareSkin) {
		defaultFaceType = 0;
		boundsValid = false;
		vertexCount = src.vertexCount;
		faceCount = src.faceCount;
		texturedFaceCount = src.texturedFaceCount;
		if (shareX) {
			vertexX = src.vertexX;
			vertexY = src.vertexY;
			vertexZ = src.vertexZ;
		} else {
			vertexX = new int[vertexCount];
			vertexY = new int[vertexCount];
			vertexZ = new int[vertexCount];
			for (int v = 0; v < vertexCount; v++) {
				vertexX[v] = src.vertexX[v];
				vertexY[v] = src.vertexY[v];
				vertexZ[v] = src.vertexZ[v];
			}
		}
		if (shareFaceColor)
			faceColor = src.faceColor;
		else {
			faceColor = new short[faceCount];
			for (int f = 0; f < faceCount; f++)
				faceColor[f] = src.faceColor[f];
		}
		// A copy is made only when sharing is off and the source has textures. Otherwise the
		// reference is shared, which may be null.
		if (!shareAlpha && src.faceTexture != null) {
			faceTexture = new short[faceCount];
			for (int f = 0; f < faceCount; f++)
				faceTexture[f] = src.faceTexture[f];
		} else
			faceTexture = src.faceTexture;
		if (shareSkin)
			facePriority = src.facePriority;
		else {
			facePriority = new byte[faceCount];
			// An unshared priority array is always allocated, filled with 0 when the source has
			// none.
			if (src.facePriority == null) {
				for (int f = 0; f < faceCount; f++)
					facePriority[f] = 0;
			} else {
				for (int f = 0; f < faceCount; f++)
					facePriority[f] = src.facePriority[f];
			}
		}
		// Shared arrays mean that mirror or a replace method on either model also changes the
		// other.
		faceVertexA = src.faceVertexA;
		faceVertexB = src.faceVertexB;
		faceVertexC = src.faceVertexC;
		faceType = src.faceType;
		faceAlpha = src.faceAlpha;
		faceSkin = src.faceSkin;
		defaultFaceType = src.defaultFaceType;
		texType = src.texType;
		texVertexA = src.texVertexA;
		texVertexB = src.texVertexB;
		texVertexC = src.texVertexC;
		texMapA = src.texMapA;
		texVertexA2 = src.texVertexA2;
		texMapC = src.texMapC;
		texMapD = src.texMapD;
		texMapMode = src.texMapMode;
		texMapE = src.texMapE;
		texMapF = src.texMapF;
		vertexLabel = src.vertexLabel;
		faceLabel = src.faceLabel;
		vertexGroups = src.vertexGroups;
		faceGroups = src.faceGroups;
		vertexNormals = src.vertexNormals;
		faceNormals = src.faceNormals;
		vertexNormalsOverride = src.vertexNormalsOverride;
		materialB = src.materialB;
		materialA = src.materialA;
	}

	/**
	 * Only faceType gets a fresh array; everything else is shared with this model.
	 * vertexNormalsOverride is not carried over, and bounds start invalid.
	 */
	public Model copy() {
		Model result = new Model();
		if (faceType != null) {
			result.faceType = new byte[faceCount];
			for (int f = 0; f < faceCount; f++)
				result.faceType[f] = faceType[f];
		}
		result.vertexCount = vertexCount;
		result.faceCount = faceCount;
		result.texturedFaceCount = texturedFaceCount;
		result.vertexX = vertexX;
		result.vertexY = vertexY;
		result.vertexZ = vertexZ;
		result.faceVertexA = faceVertexA;
		result.faceVertexB = faceVertexB;
		result.faceVertexC = faceVertexC;
		result.faceAlpha = faceAlpha;
		result.faceSkin = faceSkin;
		result.facePriority = facePriority;
		result.faceColor = faceColor;
		result.faceTexture = faceTexture;
		result.defaultFaceType = defaultFaceType;
		result.texType = texType;
		result.texVertexA = texVertexA;
		result.texVertexB = texVertexB;
		result.texVertexC = texVertexC;
		result.texMapA = texMapA;
		result.texVertexA2 = texVertexA2;
		result.texMapC = texMapC;
		result.texMapD = texMapD;
		result.texMapMode = texMapMode;
		result.texMapE = texMapE;
		result.texMapF = texMapF;
		result.vertexLabel = vertexLabel;
		result.faceLabel = faceLabel;
		result.vertexGroups = vertexGroups;
		result.faceGroups = faceGroups;
		result.vertexNormals = vertexNormals;
		result.faceNormals = faceNormals;
		result.materialB = materialB;
		result.materialA = materialA;
		return result;
	}

	public void rotateY(int angle) {
		// angle must be a valid index into both tables.
		int sin = sinTable[angle];
		int cos = cosTable[angle];
			for (int v = 0; v < vertexCount; v++) {
				// The new X goes into a temporary first, because the Z line still needs the old X.
				int nx = vertexZ[v] * sin + vertexX[v] * cos >> 16;
				vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin >> 16;
				vertexX[v] = nx;
			}
			invalidate();
	}

	// Converts per-vertex and per-face labels into index groups.
	void buildGroups() {
		if (vertexLabel != null) {
			// Labels are unsigned bytes from 0 to 255, so 256 counters suffice. This is a counting
			// sort: count, size the groups, then fill them.
			int[] counts = new int[256];
			int max = 0;
			for (int v = 0; v < vertexCount; v++) {
				int label = vertexLabel[v];
				counts[label]++;
				if (label > max)
					max = label;
			}
			// Groups are made up to the highest label. Labels without members get empty arrays;
			// for example, labels [2,0,2] give [[1],[],[0,2]].
			vertexGroups = new int[max + 1][];
			for (int g = 0; g <= max; g++) {
				vertexGroups[g] = new int[counts[g]];
				// Counters are reset here and reused as fill positions.
				counts[g] = 0;
			}
			for (int v = 0; v < vertexCount; v++) {
				int label = vertexLabel[v];
				vertexGroups[label][counts[label]++] = v;
			}
			// Clearing the labels makes a repeated call keep the existing groups.
			vertexLabel = null;
		}
		if (faceLabel != null) {
			int[] counts = new int[256];
			int max = 0;
			for (int f = 0; f < faceCount; f++) {
				int label = faceLabel[f];
				counts[label]++;
				if (label > max)
					max = label;
			}
			faceGroups = new int[max + 1][];
			for (int g = 0; g <= max; g++) {
				faceGroups[g] = new int[counts[g]];
				counts[g] = 0;
			}
			for (int f = 0; f < faceCount; f++) {
				int label = faceLabel[f];
				faceGroups[label][counts[label]++] = f;
			}
			faceLabel = null;
		}
	}

	/**
	 * Negating X and Z is a half turn about the Y axis.
	 */
	public void negateXZ() {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] = -vertexX[v];
			vertexZ[v] = -vertexZ[v];
		}
		invalidate();
	}

	/**
	 * A quarter turn: (x,z) becomes (-z,x). For example, (1,0) becomes (0,1).
	 */
	public void rotateYQuarter() {
		for (int v = 0; v < vertexCount; v++) {
			int tmp = vertexZ[v];
			vertexZ[v] = vertexX[v];
			vertexX[v] = -tmp;
		}
		invalidate();
	}

	public void translate(int dx, int dy, int dz) {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] += dx;
			vertexY[v] += dy;
			vertexZ[v] += dz;
		}
		invalidate();
	}

	public void mirror() {
		// Reflecting Z reverses the winding of every face, so swapping corners A and C restores
		// the original winding order.
		for (int v = 0; v < vertexCount; v++)
			vertexZ[v] = -vertexZ[v];
		for (int f = 0; f < faceCount; f++) {
			int tmp = faceVertexA[f];
			faceVertexA[f] = faceVertexC[f];
			faceVertexC[f] = tmp;
		}
		invalidate();
	}

	/**
	 * Scale factors are in 1/128 units, so 128 keeps the size and 256 doubles it. Integer division
	 * truncates toward zero.
	 */
	public void scale(int sx, int sy, int sz) {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] = vertexX[v] * sx / 128;
			vertexY[v] = vertexY[v] * sy / 128;
			vertexZ[v] = vertexZ[v] * sz / 128;
		}
		invalidate();
	}

	public void computeNormals() {
		// The result is cached until invalidate clears it.
		if (vertexNormals != null)
			return;
		vertexNormals = new VertexNormal[vertexCount];
		for (int v = 0; v < vertexCount; v++)
			vertexNormals[v] = new VertexNormal();
		int f = 0;
		while (f < faceCount) {
			int a = faceVertexA[f];
			int b = faceVertexB[f];
			int c = faceVertexC[f];
			int ux = vertexX[b] - vertexX[a];
			int uy = vertexY[b] - vertexY[a];
			int uz = vertexZ[b] - vertexZ[a];
			int vx = vertexX[c] - vertexX[a];
			int vy = vertexY[c] - vertexY[a];
			int vz = vertexZ[c] - vertexZ[a];
			// The face normal is the cross product of edges AB and AC.
			int nx = uy * vz - vy * uz;
			int ny = uz * vx - vz * ux;
			int nz;
			// Halve the cross product until it fits, so the squared length does not overflow
			for (nz = ux * vy - vx * uy; nx > 8192 || ny > 8192 || nz > 8192 || nx < -8192 || ny < -8192 || nz < -8192; nz >>= 1) {
				nx >>= 1;
				ny >>= 1;
			}
			int len = (int) Math.sqrt(nx * nx + ny * ny + nz * nz);
			// Degenerate faces give a length of 0, which is raised to 1 to avoid dividing by zero.
			if (len <= 0)
				len = 1;
			// The normal is rescaled to length 256. For example, (0,8192,0) has length 8192 and
			// becomes (0,256,0).
			int nxs = nx * 256 / len;
			int nys = ny * 256 / len;
			int nzs = nz * 256 / len;
			byte type;
			if (faceType == null)
				type = 0;
			else
				type = faceType[f];
			// Smooth faces add their normal to each corner's accumulator. Flat faces get their own
			// FaceLight, and other types get neither.
			if (type == 0) {
				VertexNormal na = vertexNormals[a];
				na.x += -633758387 * nxs;
				na.y += 270426723 * nys;
				na.z += 89121609 * nzs;
				na.w -= 278918661;
				VertexNormal nb = vertexNormals[b];
				nb.x += -633758387 * nxs;
				nb.y += 270426723 * nys;
				nb.z += 89121609 * nzs;
				nb.w -= 278918661;
				VertexNormal nc = vertexNormals[c];
				nc.x += -633758387 * nxs;
				nc.y += 270426723 * nys;
				nc.z += 89121609 * nzs;
				nc.w -= 278918661;
			} else if (type == 1) {
				if (faceNormals == null)
					faceNormals = new FaceLight[faceCount];
				FaceLight fl = faceNormals[f] = new FaceLight();
				fl.stateA = -1360906855 * nxs;
				fl.stateB = -527710015 * nys;
				fl.stateC = -1678388257 * nzs;
			}
			f++;
		}
	}

	// Data ending in two 0xFF bytes uses the newer format.
	Model(byte[] data) {
		defaultFaceType = 0;
		boundsValid = false;
		if (data[data.length - 1] == -1 && data[data.length - 2] == -1)
			decodeModern(data);
		else
			decodeLegacy(data);
	}

	/**
	 * Results stay cached until invalidate clears boundsValid. With no vertices the sentinels
	 * remain, leaving minX greater than maxX.
	 */
	void computeBounds() {
		if (boundsValid)
			return;
		cacheId = 0;
		maxY = 0;
		minX = 999999;
		maxX = -999999;
		maxZ = -99999;
		minZ = 99999;
		for (int v = 0; v < vertexCount; v++) {
			int px = vertexX[v];
			int py = vertexY[v];
			int pz = vertexZ[v];
			if (px < minX)
				minX = px;
			if (px > maxX)
				maxX = px;
			if (pz < minZ)
				minZ = pz;
			if (pz > maxZ)
				maxZ = pz;
			if (-py > cacheId * -438963429)
				cacheId = -py * -2025378029;
			// maxY starts at 0, so it is never negative.
			if (py > maxY)
				maxY = py;
		}
		boundsValid = true;
	}

	public final Model2 toRenderModel(int lightA, int lightB, int lightC, int lightD, int lightE) {
		computeNormals();
		// The scale is lightB times the light vector's length, divided by 256. For example, lightB
		// 768 and light (0,-50,-10) give length 50 and a scale of 150.
		int scale = lightB * (int) Math.sqrt(lightC * lightC + lightD * lightD + lightE * lightE) >> 8;
		Model2 out = new Model2();
		out.colorA = new int[faceCount];
		out.colorB = new int[faceCount];
		out.colorC = new int[faceCount];
		// Only type 0 mappings used by at least one face become groups. The used array first
		// counts uses, then is reused to map each old index to its group index, or -1.
		if (texturedFaceCount > 0 && faceSkin != null) {
			int[] used = new int[texturedFaceCount];
			for (int f = 0; f < faceCount; f++)
				if (faceSkin[f] != -1)
					used[faceSkin[f] & 255]++;
			out.groupCount = 0;
			for (int t = 0; t < texturedFaceCount; t++)
				if (used[t] > 0 && texType[t] == 0)
					out.groupCount++;
			out.groupColor = new int[out.groupCount];
			out.groupColorB = new int[out.groupCount];
			out.groupColorC = new int[out.groupCount];
			int g = 0;
			for (int t = 0; t < texturedFaceCount; t++) {
				if (used[t] > 0 && texType[t] == 0) {
					out.groupColor[g] = texVertexA[t] & '\uffff';
					out.groupColorB[g] = texVertexB[t] & '\uffff';
					out.groupColorC[g] = texVertexC[t] & '\uffff';
					used[t] = g++;
				} else
					used[t] = -1;
			}
			out.groupIndex = new byte[faceCount];
			for (int f = 0; f < faceCount; f++) {
				if (faceSkin[f] != -1)
					out.groupIndex[f] = (byte) used[faceSkin[f] & 255];
				else
					out.groupIndex[f] = -1;
			}
		}
		for (int f = 0; f < faceCount; f++) {
			byte type;
			if (faceType == null)
				type = 0;
			else
				type = faceType[f];
			byte priority;
			if (facePriority == null)
				priority = 0;
			else
				priority = facePriority[f];
			short label;
			if (faceTexture == null)
				label = -1;
			else
				label = faceTexture[f];
			// Priorities -2 and -1 override the face type, forcing types 3 and 2.
			if (priority == -2)
				type = 3;
			if (priority == -1)
				type = 2;
			// Untextured faces shade their colour. Textured faces only get a lightness from
			// Utilities.shadeLightness.
			if (label == -1) {
				if (type == 0) {
					int color = faceColor[f] & '\uffff';
					VertexNormal na;
					// A per-vertex override normal, when present, takes precedence over the
					// computed accumulator.
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexA[f]] != null)
						na = vertexNormalsOverride[faceVertexA[f]];
					else
						na = vertexNormals[faceVertexA[f]];
					// The intensity is lightA plus the light vector dotted with the vertex's
					// accumulated normal, divided by scale and by a value from the same
					// accumulator.
					int ia = lightA + (lightC * (2096030597 * na.x) + lightD * (446902091 * na.y) + lightE * (-100761863 * na.z)) / (scale * (-1476028109 * na.w));
					out.colorA[f] = Utilities.shadeColor(color, ia);
					VertexNormal nb;
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexB[f]] != null)
						nb = vertexNormalsOverride[faceVertexB[f]];
					else
						nb = vertexNormals[faceVertexB[f]];
					int ib = lightA + (lightC * (2096030597 * nb.x) + lightD * (446902091 * nb.y) + lightE * (-100761863 * nb.z)) / (scale * (-1476028109 * nb.w));
					out.colorB[f] = Utilities.shadeColor(color, ib);
					VertexNormal nc;
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexC[f]] != null)
						nc = vertexNormalsOverride[faceVertexC[f]];
					else
						nc = vertexNormals[faceVertexC[f]];
					int ic = lightA + (lightC * (2096030597 * nc.x) + lightD * (446902091 * nc.y) + lightE * (-100761863 * nc.z)) / (scale * (-1476028109 * nc.w));
					out.colorC[f] = Utilities.shadeColor(color, ic);
				} else if (type == 1) {
					FaceLight fl = faceNormals[f];
					// Flat faces divide by 1.5 times scale. For example, a scale of 150 gives 225.
					int fc = lightA + (lightC * (214322857 * fl.stateA) + lightD * (1551157057 * fl.stateB) + lightE * (-1544574945 * fl.stateC)) / (scale + scale / 2);
					out.colorA[f] = Utilities.shadeColor(faceColor[f] & '\uffff', fc);
					// A colorC of -1 marks a face that uses colorA alone. A value of -2 marks
					// faces of other types, which get no shading here.
					out.colorC[f] = -1;
				} else if (type == 3) {
					out.colorA[f] = 128;
					out.colorC[f] = -1;
				} else
					out.colorC[f] = -2;
			} else {
				if (type == 0) {
					VertexNormal na;
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexA[f]] != null)
						na = vertexNormalsOverride[faceVertexA[f]];
					else
						na = vertexNormals[faceVertexA[f]];
					int ia = lightA + (lightC * (2096030597 * na.x) + lightD * (446902091 * na.y) + lightE * (-100761863 * na.z)) / (scale * (-1476028109 * na.w));
					out.colorA[f] = Utilities.shadeLightness(ia);
					VertexNormal nb;
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexB[f]] != null)
						nb = vertexNormalsOverride[faceVertexB[f]];
					else
						nb = vertexNormals[faceVertexB[f]];
					int ib = lightA + (lightC * (2096030597 * nb.x) + lightD * (446902091 * nb.y) + lightE * (-100761863 * nb.z)) / (scale * (-1476028109 * nb.w));
					out.colorB[f] = Utilities.shadeLightness(ib);
					VertexNormal nc;
					if (vertexNormalsOverride != null && vertexNormalsOverride[faceVertexC[f]] != null)
						nc = vertexNormalsOverride[faceVertexC[f]];
					else
						nc = vertexNormals[faceVertexC[f]];
					int ic = lightA + (lightC * (2096030597 * nc.x) + lightD * (446902091 * nc.y) + lightE * (-100761863 * nc.z)) / (scale * (-1476028109 * nc.w));
					out.colorC[f] = Utilities.shadeLightness(ic);
				} else if (type == 1) {
					FaceLight fl = faceNormals[f];
					int fc = lightA + (lightC * (214322857 * fl.stateA) + lightD * (1551157057 * fl.stateB) + lightE * (-1544574945 * fl.stateC)) / (scale + scale / 2);
					out.colorA[f] = Utilities.shadeLightness(fc);
					out.colorC[f] = -1;
				} else
					out.colorC[f] = -2;
			}
		}
		// This consumes the labels, so a second render call reuses the groups built here.
		buildGroups();
		out.vertexCount = vertexCount;
		out.vertexX = vertexX;
		out.vertexY = vertexY;
		out.vertexZ = vertexZ;
		out.faceCount = faceCount;
		out.faceVertexA = faceVertexA;
		out.faceVertexB = faceVertexB;
		out.faceVertexC = faceVertexC;
		out.faceAlpha = faceAlpha;
		// The output's faceType field receives facePriority, not faceType.
		out.faceType = facePriority;
		out.defaultType = defaultFaceType;
		out.vertexGroups = vertexGroups;
		out.faceGroups = faceGroups;
		out.faceTexture = faceTexture;
		return out;
	}

	public void replaceTexture(short from, short to) {
		// Models without textures are left alone. Every matching face is replaced, and because
		// faceTexture may be shared by copies, they change too.
		if (faceTexture == null)
			return;
		for (int f = 0; f < faceCount; f++)
			if (faceTexture[f] == from)
				faceTexture[f] = to;
	}

	/**
	 * Bounds start invalid, so the first computeBounds call always scans the vertices.
	 */
	Model() {
		defaultFaceType = 0;
		boundsValid = false;
	}

	public void rotateYNegQuarter() {
			// The opposite quarter turn to rotateYQuarter: (x,z) becomes (z,-x). For example,
			// (1,0) becomes (0,-1).
			for (int v = 0; v < vertexCount; v++) {
				int tmp = vertexX[v];
				vertexX[v] = vertexZ[v];
				vertexZ[v] = -tmp;
			}
			invalidate();
	}

	public void replaceColor(short from, short to) {
			// faceColor may be shared with models made by copy or the copy constructor, which then
			// change as well.
			for (int f = 0; f < faceCount; f++) {
				if (faceColor[f] == from)
					faceColor[f] = to;
			}

	}

	/**
	 * Only this model's references are cleared; copies sharing the same normal arrays keep them.
	 * vertexNormalsOverride is dropped for good.
	 */
	void invalidate() {
		vertexNormals = null;
		vertexNormalsOverride = null;
		faceNormals = null;
		boundsValid = false;
	}
}
