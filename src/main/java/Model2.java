class Model2 extends ModelBase {
	int vertexCount;

	int[] vertexX;

	int[] vertexY;

	int[] vertexZ;

	int faceCount;

	int[] faceVertexA;

	int[] faceVertexB;

	int[] faceVertexC;

	int[] colorA;

	int[] colorB;

	int[] colorC;

	int groupCount;

	int[] groupColor;

	int[] groupColorB;

	int[] groupColorC;

	byte[] groupIndex;

	byte[] faceAlpha;

	byte defaultType;

	byte[] faceType;

	int[][] vertexGroups;

	int[][] faceGroups;

	short[] faceTexture;

	Model2 copy(boolean shareFaceType) {
		return null;
	}

	Model2 copyMirrored(boolean shareFaceType) {
		return null;
	}

	Model2 copyForSequence(boolean shareFaceType) {
		return null;
	}

	Model2 copyForSpotAnim(boolean shareFaceType) {
		return null;
	}

	void addPart(InstrumentBank bank, int frameId) {
	}

	void blendParts(InstrumentBank bankA, int frameA, InstrumentBank bankB, int frameB, int[] mask) {
	}

	void rotateCw() {
	}

	void rotateCcw() {
	}

	void rotate180() {
	}

	void rotate90() {
	}

	void rotatePitch(int angle) {
	}

	void scale(int sx, int sy, int sz) {
	}
}
