/**
 * Reads two filter sides from a Buffer and turns them into direct-form coefficients for a position
 * between a start and an end setting. decode reads each side's order, the start values of every
 * section, any end values the changed mask asks for, and the envelope points that drive position.
 * computeCoefficients interpolates each section through pole and angle and multiplies the sections
 * into one polynomial. It publishes float and 16.16 fixed-point copies in shared static arrays,
 * which the next call overwrites.
 */
public class IirFilter {
	static float[][] coefficients = new float[2][8];
	int[] orders = new int[2];
	int[][][] gainsA = new int[2][2][4];
	int[][][] gainsB = new int[2][2][4];
	int[] frequencies = new int[2];
	static int[][] fixedCoefficients = new int[2][8];
	static float scale;
	static int fixedScale;

	int computeCoefficients(int side, float position) {
		if (side == 0) {
			// Side 0 also sets the overall gain: the two 16-bit endpoints are interpolated and
			// turned into an amplitude as 0.1 to the power of the decibel value over 20.
			scale = (float)Math.pow(0.1D, (this.frequencies[0] + (this.frequencies[1] - this.frequencies[0]) * position) * 0.0030517578F / 20.0F);
			fixedScale = (int)(scale * 65536.0F);
		}

		if (this.orders[side] == 0) {
			return 0;
		} else {
			float radius = pole(side, 0, position);
			coefficients[side][0] = -2.0F * radius * (float)Math.cos((double)angle(side, 0, position));
			coefficients[side][1] = radius * radius;

			int i;
			// multiply the second-order sections together into one polynomial
			for (i = 1; i < this.orders[side]; ++i) {
				float nextRadius = pole(side, i, position);
				float linear = -2.0F * nextRadius * (float)Math.cos((double)angle(side, i, position));
				float square = nextRadius * nextRadius;
				// Multiplying by (1 + linear z^-1 + square z^-2) extends the polynomial by two
				// terms. The two highest terms are set first and the inner loop runs downward, so
				// each update reads terms not yet changed. With a single section the coefficients
				// are just -2r cos(angle) and r squared.
				coefficients[side][i * 2 + 1] = square * coefficients[side][i * 2 - 1];
				coefficients[side][i * 2] = linear * coefficients[side][i * 2 - 1] + square * coefficients[side][i * 2 - 2];

				for (int j = i * 2 - 1; j >= 2; --j) {
					coefficients[side][j] += linear * coefficients[side][j - 1] + square * coefficients[side][j - 2];
				}

				coefficients[side][1] += coefficients[side][0] * linear + square;
				coefficients[side][0] += linear;
			}

			if (side == 0) {
				for (i = 0; i < this.orders[0] * 2; ++i) {
					coefficients[0][i] *= scale;
				}
			}

			for (i = 0; i < this.orders[side] * 2; ++i) {
				fixedCoefficients[side][i] = (int)(coefficients[side][i] * 65536.0F);
			}

			// Returns twice the order, the number of coefficients: 0 for an unused side, 4 for
			// order 2.
			return this.orders[side] * 2;
		}
	}

	final void decode(Buffer buffer, VolumeEnvelope envelope) {
		int count = buffer.readUnsignedByte(-356567983);
		// high nibble is the order of the first side, low nibble of the second
		this.orders[0] = count >> 4;
		this.orders[1] = count & 15;
		if (count != 0) {
			this.frequencies[0] = buffer.readUnsignedShort(601309731);
			this.frequencies[1] = buffer.readUnsignedShort(601309731);
			// Bit side * 4 + index of changed says that section has its own end values, e.g. bit 6
			// for side 1, section 2; sections with a clear bit copy their start values.
			int changed = buffer.readUnsignedByte(-488887373);

			int side;
			int index;
			for (side = 0; side < 2; ++side) {
				for (index = 0; index < this.orders[side]; ++index) {
					this.gainsA[side][0][index] = buffer.readUnsignedShort(601309731);
					this.gainsB[side][0][index] = buffer.readUnsignedShort(601309731);
				}
			}

			for (side = 0; side < 2; ++side) {
				for (index = 0; index < this.orders[side]; ++index) {
					if ((changed & 1 << side * 4 << index) != 0) {
						this.gainsA[side][1][index] = buffer.readUnsignedShort(601309731);
						this.gainsB[side][1][index] = buffer.readUnsignedShort(601309731);
					} else {
						this.gainsA[side][1][index] = this.gainsA[side][0][index];
						this.gainsB[side][1][index] = this.gainsB[side][0][index];
					}
				}
			}

			// Envelope points are read only when something differs between start and end.
			if (changed != 0 || this.frequencies[1] != this.frequencies[0]) {
				envelope.decodePoints(buffer);
			}
		} else {
			this.frequencies[1] = 0;
			this.frequencies[0] = 0;
		}

	}

	float pole(int side, int index, float position) {
		// Interpolates the section's magnitude value and maps it so that 0 gives radius 0 and
		// larger values approach 1.
		float exponent = -((float)this.gainsB[side][0][index] + position * (float)(this.gainsB[side][1][index] - this.gainsB[side][0][index])) * 0.0015258789F;
		return 1.0F - (float)Math.pow(10.0D, (double)(exponent / 20.0F));
	}

	float angle(int side, int index, float position) {
		float value = ((float)this.gainsA[side][0][index] + position * (float)(this.gainsA[side][1][index] - this.gainsA[side][0][index])) * 1.2207031E-4F;
		return Utilities.toAngle(value);
	}

	IirFilter() {
	}
}
