/**
 * A lit model, as Model.toRenderModel makes it: its corners' shaded colours, ready to be moved by
 * animation frames and drawn. Coordinates: x east, y down (a negative y is above the model's
 * base), z north.
 */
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

	// A face with a corner nearer the camera than this, or behind it, is not drawn.
	static final int NEAR = 50;

	// The pivot that an animation frame's type 0 transform sets for the transforms after it.
	static int pivotX;
	static int pivotY;
	static int pivotZ;

	/**
	 * A copy with vertices of its own for frames to move; faceType is shared, or copied when a
	 * frame changes it. Every other array is shared.
	 */
	Model2 copy(boolean shareFaceType) {
		Model2 copy = new Model2();
		copy.cacheId = cacheId;
		copy.vertexCount = vertexCount;
		// Vertices are cloned because frames move them in place; shared arrays would move the
		// source model too.
		copy.vertexX = vertexX.clone();
		copy.vertexY = vertexY.clone();
		copy.vertexZ = vertexZ.clone();
		copy.faceCount = faceCount;
		copy.faceVertexA = faceVertexA;
		copy.faceVertexB = faceVertexB;
		copy.faceVertexC = faceVertexC;
		copy.colorA = colorA;
		copy.colorB = colorB;
		copy.colorC = colorC;
		copy.groupCount = groupCount;
		copy.groupColor = groupColor;
		copy.groupColorB = groupColorB;
		copy.groupColorC = groupColorC;
		copy.groupIndex = groupIndex;
		copy.faceAlpha = faceAlpha;
		copy.defaultType = defaultType;
		// When faceType is null, a zeroed array is made so that type 5 transforms have somewhere
		// to write.
		copy.faceType = shareFaceType ? faceType : faceType == null ? new byte[faceCount] : faceType.clone();
		copy.vertexGroups = vertexGroups;
		copy.faceGroups = faceGroups;
		copy.faceTexture = faceTexture;
		return copy;
	}

	// The copy mirrored in z; its faces' first and third corners swap, so that they face out.
	Model2 copyMirrored(boolean shareFaceType) {
		Model2 copy = copy(shareFaceType);
		// Mirroring reverses each face's winding; swapping A and C restores it, so that faces are
		// not culled as seen from behind.
		copy.faceVertexA = faceVertexC;
		copy.faceVertexC = faceVertexA;
		for (int v = 0; v < vertexCount; v++) {
			copy.vertexZ[v] = -vertexZ[v];
		}
		return copy;
	}

	Model2 copyForSequence(boolean shareFaceType) {
		return copy(shareFaceType);
	}

	Model2 copyForSpotAnim(boolean shareFaceType) {
		return copy(shareFaceType);
	}

	// Applies frame frameId of the bank to every group the frame names.
	void addPart(InstrumentBank bank, int frameId) {
		// A null mask applies the frame to every label.
		applyFrame(bank.instruments[frameId], null, true);
	}

	/**
	 * Applies frame A to the labels in mask (ascending, ending with 9999999) and frame B to the
	 * others. Pivots take all their labels in both.
	 */
	void blendParts(InstrumentBank bankA, int frameA, InstrumentBank bankB, int frameB, int[] mask) {
		// Frame A runs first, then B; B's type 0 transforms recompute the pivot for its own
		// transforms.
		applyFrame(bankA.instruments[frameA], mask, true);
		applyFrame(bankB.instruments[frameB], mask, false);
	}

	/**
	 * Each transform of the frame acts on the labels of its group in the frame's base: type 0 sets
	 * the pivot (the middle of the labels' vertices, moved by the values), 1 moves the vertices,
	 * 2 turns them about the pivot (x, y and z angles in 2048ths of a turn), 3 scales them from it
	 * (128ths) and 5 adds the first value to the faces' transparency (faceType, 0 to 255). With a
	 * mask, the labels taken are those whose presence in it equals inMask; without one, all.
	 */
	void applyFrame(FrameIndex frame, int[] mask, boolean inMask) {
		for (int transform = 0; transform < frame.transformCount; transform++) {
			int group = frame.order[transform];
			int type = frame.source.groups[group];
			int[] labels = frame.source.frames[group];
			int dx = frame.valuesX[transform];
			int dy = frame.valuesY[transform];
			int dz = frame.valuesZ[transform];
			if (type == 0) {
				int count = 0;
				pivotX = pivotY = pivotZ = 0;
				for (int label : labels) {
					for (int v : group(vertexGroups, label)) {
						pivotX += vertexX[v];
						pivotY += vertexY[v];
						pivotZ += vertexZ[v];
						count++;
					}
				}
				// Clamped to 1, so a group with no vertices leaves the pivot at just the offset.
				count = Math.max(count, 1);
				pivotX = pivotX / count + dx;
				pivotY = pivotY / count + dy;
				pivotZ = pivotZ / count + dz;
				continue;
			}
			for (int label : labels) {
				if (mask != null && masked(mask, label) != inMask) {
					continue;
				}
				if (type == 5) {
					for (int f : group(faceGroups, label)) {
						// Clamped to 0 to 255; at 255 propagate skips the face.
						faceType[f] = (byte) Math.max(0, Math.min(255, (faceType[f] & 255) + dx));
					}
					continue;
				}
				for (int v : group(vertexGroups, label)) {
					if (type == 1) {
						vertexX[v] += dx;
						vertexY[v] += dy;
						vertexZ[v] += dz;
					} else if (type == 2) {
						// Angles are wrapped into 0 to 2047 before the table lookups.
						turn(v, dx & 2047, dy & 2047, dz & 2047);
					} else if (type == 3) {
						// Integer scaling from the pivot, truncated toward zero. Example: 256
						// doubles the distance and 64 halves it.
						vertexX[v] = pivotX + (vertexX[v] - pivotX) * dx / 128;
						vertexY[v] = pivotY + (vertexY[v] - pivotY) * dy / 128;
						vertexZ[v] = pivotZ + (vertexZ[v] - pivotZ) * dz / 128;
					}
				}
			}
		}
	}

	static int[] group(int[][] groups, int label) {
		// A null group table, or a label past its end, acts on no vertices or faces.
		return groups != null && label < groups.length ? groups[label] : new int[0];
	}

	static boolean masked(int[] mask, int label) {
		// The mask must end with a value above every label, such as 9999999, or the loop runs past
		// its end.
		for (int index = 0; mask[index] <= label; index++) {
			if (mask[index] == label) {
				return true;
			}
		}
		return false;
	}

	// Turns a vertex about the pivot: about z, then x, then y.
	void turn(int v, int pitch, int yaw, int roll) {
		int[] sin = MathTables.sinTable;
		int[] cos = MathTables.cosTable;
		int x = vertexX[v] - pivotX;
		int y = vertexY[v] - pivotY;
		int z = vertexZ[v] - pivotZ;
		// The tables are scaled by 65536, hence the shift by 16. turned keeps x until y has been
		// computed from the old x.
		int turned = x * cos[roll] + y * sin[roll] >> 16;
		y = y * cos[roll] - x * sin[roll] >> 16;
		x = turned;
		turned = y * cos[pitch] - z * sin[pitch] >> 16;
		z = y * sin[pitch] + z * cos[pitch] >> 16;
		y = turned;
		turned = x * cos[yaw] + z * sin[yaw] >> 16;
		z = z * cos[yaw] - x * sin[yaw] >> 16;
		vertexX[v] = turned + pivotX;
		vertexY[v] = y + pivotY;
		vertexZ[v] = z + pivotZ;
	}

	// A quarter turn clockwise, seen from above: east goes south.
	void rotateCw() {
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v];
			vertexX[v] = vertexZ[v];
			// Example: (x, z) = (100, 0), east, becomes (0, -100), south.
			vertexZ[v] = -x;
		}
	}

	void rotateCcw() {
		for (int v = 0; v < vertexCount; v++) {
			int x = vertexX[v];
			// Example: (100, 0), east, becomes (0, 100), north.
			vertexX[v] = -vertexZ[v];
			vertexZ[v] = x;
		}
	}

	void rotate180() {
		for (int v = 0; v < vertexCount; v++) {
			vertexX[v] = -vertexX[v];
			vertexZ[v] = -vertexZ[v];
		}
	}

	void rotate90() {
		rotateCw();
	}

	// Turns the model about x by angle (2048ths of a turn): a positive angle tips its front (its
	// south side) down.
	void rotatePitch(int angle) {
		int sin = MathTables.sinTable[angle & 2047];
		int cos = MathTables.cosTable[angle & 2047];
		for (int v = 0; v < vertexCount; v++) {
			int y = vertexY[v] * cos - vertexZ[v] * sin >> 16;
			vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos >> 16;
			vertexY[v] = y;
		}
	}

	// Scales each axis by its factor in 128ths.
	void scale(int sx, int sy, int sz) {
		for (int v = 0; v < vertexCount; v++) {
			// 128 keeps the size and 64 halves it; the division truncates toward zero.
			vertexX[v] = vertexX[v] * sx / 128;
			vertexY[v] = vertexY[v] * sy / 128;
			vertexZ[v] = vertexZ[v] * sz / 128;
		}
	}

	/**
	 * Draws the model into the raster, inside its clip, whose middle is the point the camera looks
	 * at. The model is turned clockwise (seen from above) by orientation (2048ths of a turn) and
	 * placed at (x, y, z) from the camera; the camera's yaw turns the view clockwise from north and
	 * its pitch tips it down. Faces are drawn far to near; a face seen from behind is not drawn,
	 * nor one with a corner nearer than NEAR.
	 */
	@Override
	void propagate(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int uid) {
		int sin = MathTables.sinTable[orientation & 2047];
		int cos = MathTables.cosTable[orientation & 2047];
		int centerX = (RenderTarget.clipLeft + RenderTarget.clipRight) / 2;
		// The view's centre is the middle of the current clip.
		int centerY = (RenderTarget.clipTop + RenderTarget.clipBottom) / 2;
		int[] screenX = new int[vertexCount];
		int[] screenY = new int[vertexCount];
		int[] depth = new int[vertexCount];
		for (int v = 0; v < vertexCount; v++) {
			// The model's own orientation is applied first, then its place relative to the camera.
			int px = (vertexX[v] * cos + vertexZ[v] * sin >> 16) + x;
			int pz = (vertexZ[v] * cos - vertexX[v] * sin >> 16) + z;
			int py = vertexY[v] + y;
			int viewX = px * yawCos - pz * yawSin >> 16;
			int ahead = pz * yawCos + px * yawSin >> 16;
			int viewY = py * pitchCos - ahead * pitchSin >> 16;
			depth[v] = py * pitchSin + ahead * pitchCos >> 16;
			// Vertices nearer than NEAR are not projected; every face using one is skipped below.
			if (depth[v] >= NEAR) {
				// Perspective divide. Example: viewX 100 at depth 512, with windowSize 512, lands
				// 100 pixels right of the centre.
				screenX[v] = centerX + viewX * MathTables.windowSize / depth[v];
				screenY[v] = centerY + viewY * MathTables.windowSize / depth[v];
			}
		}
		long[] order = new long[faceCount];
		for (int f = 0; f < faceCount; f++) {
			// The depth sum goes in the high 32 bits and the face index, never negative, in the
			// low 32, so an ascending sort orders faces by depth; the walk from the end draws far
			// to near.
			order[f] = (long) (depth[faceVertexA[f]] + depth[faceVertexB[f]] + depth[faceVertexC[f]]) << 32 | f;
		}
		java.util.Arrays.sort(order);
		int[] cornerX = new int[3];
		int[] cornerY = new int[3];
		int[] cornerZ = new int[3];
		int[] shade = new int[3];
		float[] u = new float[3];
		float[] w = new float[3];
		for (int index = faceCount - 1; index >= 0; index--) {
			int f = (int) order[index];
			int[] corners = {faceVertexA[f], faceVertexB[f], faceVertexC[f]};
			int alpha = faceType == null ? 0 : faceType[f] & 255;
			// A colorC of -2 hides the face, and an alpha of 255 is fully transparent.
			if (colorC[f] == -2 || alpha == 255) {
				continue;
			}
			boolean behind = false;
			for (int corner = 0; corner < 3; corner++) {
				cornerX[corner] = screenX[corners[corner]];
				cornerY[corner] = screenY[corners[corner]];
				cornerZ[corner] = depth[corners[corner]];
				behind |= cornerZ[corner] < NEAR;
			}
			// The 2D cross product in long, to avoid overflow. Zero or positive means the face is
			// seen from behind or has no area.
			if (behind || (long) (cornerX[1] - cornerX[0]) * (cornerY[2] - cornerY[0]) - (long) (cornerY[1] - cornerY[0]) * (cornerX[2] - cornerX[0]) >= 0) {
				continue;
			}
			shade[0] = colorA[f];
			// A colorC of -1 means flat shading: colorA at all three corners.
			shade[1] = colorC[f] == -1 ? colorA[f] : colorB[f];
			shade[2] = colorC[f] == -1 ? colorA[f] : colorC[f];
			int[] texels = faceTexture == null || faceTexture[f] == -1 || MathTables.source == null ? null : MathTables.source.getPixels(faceTexture[f], 0);
			if (texels != null) {
				int g = groupIndex == null ? -1 : groupIndex[f];
				// Without a texture group, the face's own corners A, B, C serve as P, M, N.
				mapTexture(corners, g == -1 ? corners[0] : groupColor[g], g == -1 ? corners[1] : groupColorB[g], g == -1 ? corners[2] : groupColorC[g], u, w);
			}
			MathTables.drawTriangle(cornerX, cornerY, cornerZ, shade, u, w, texels, alpha);
		}
	}

	// The texture place (u, w) of each corner, on the mapping triangle P, M, N: P is the
	// texture's corner (0, 0), M lies at (1, 0) and N at (0, 1).
	void mapTexture(int[] corners, int p, int m, int n, float[] u, float[] w) {
		double[] across = {vertexX[m] - vertexX[p], vertexY[m] - vertexY[p], vertexZ[m] - vertexZ[p]};
		double[] down = {vertexX[n] - vertexX[p], vertexY[n] - vertexY[p], vertexZ[n] - vertexZ[p]};
		double aa = dot(across, across);
		double ad = dot(across, down);
		double dd = dot(down, down);
		// Zero when the mapping triangle has no area; every corner then gets (0, 0).
		double determinant = aa * dd - ad * ad;
		for (int corner = 0; corner < 3; corner++) {
			int v = corners[corner];
			double[] offset = {vertexX[v] - vertexX[p], vertexY[v] - vertexY[p], vertexZ[v] - vertexZ[p]};
			double along = dot(offset, across);
			double below = dot(offset, down);
			// Solves offset = u * across + w * down by projection onto the plane of P, M, N.
			// Example: the corner at M gets u = 1 and w = 0.
			u[corner] = determinant == 0 ? 0 : (float) ((along * dd - below * ad) / determinant);
			w[corner] = determinant == 0 ? 0 : (float) ((below * aa - along * ad) / determinant);
		}
	}

	static double dot(double[] first, double[] second) {
		return first[0] * second[0] + first[1] * second[1] + first[2] * second[2];
	}
}
