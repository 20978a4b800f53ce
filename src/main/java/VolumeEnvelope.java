/**
 * Piecewise-linear envelope over points whose x values are fractions of 65536 of a length and
 * whose y values are 16-bit levels. decode reads a form byte, then start and end ints, then the
 * points. After reset, each nextLevel call yields one step of the curve, in 15-bit fixed point
 * internally.
 */
public class VolumeEnvelope {
	int pointCount = 2;
	int[] levelY = new int[2];
	int form;
	int start;
	int segmentEnd;
	int end;
	int slope;
	int currentLevel;
	int elapsed;
	int[] levelX = new int[2];
	int segment;

	final void decode(Buffer buffer) {
		this.form = buffer.readUnsignedByte(-2052470968);
		this.start = buffer.readInt(1872689300);
		this.end = buffer.readInt(1784640766);
		this.decodePoints(buffer);
	}

	final void decodePoints(Buffer buffer) {
		this.pointCount = buffer.readUnsignedByte(1384801737);
		this.levelX = new int[this.pointCount];
		this.levelY = new int[this.pointCount];

		for (int i = 0; i < this.pointCount; ++i) {
			this.levelX[i] = buffer.readUnsignedShort(601309731);
			this.levelY[i] = buffer.readUnsignedShort(601309731);
		}

	}

	final void reset() {
		this.segmentEnd = 0;
		this.segment = 0;
		this.slope = 0;
		this.currentLevel = 0;
		this.elapsed = 0;
	}

	final int nextLevel(int length) {
		// when a segment ends, move to the next point and interpolate linearly with 15 fraction bits
		if (this.elapsed >= this.segmentEnd) {
			this.currentLevel = this.levelY[this.segment++] << 15;
			if (this.segment >= this.pointCount) {
				this.segment = this.pointCount - 1;
			}

			// With the default points and length 100, the first call sets segmentEnd to 99 and
			// slope to (65535 << 15) / 99, and returns 0.
			this.segmentEnd = (int)(this.levelX[this.segment] / 65536.0D * length);
			// The slope is recomputed only while the new segment ends ahead of elapsed; otherwise
			// the previous slope is kept.
			if (this.segmentEnd > this.elapsed) {
				this.slope = ((this.levelY[this.segment] << 15) - this.currentLevel) / (this.segmentEnd - this.elapsed);
			}
		}

		this.currentLevel += this.slope;
		++this.elapsed;
		// Returns the level from before this step's increment, so the first step of a segment
		// yields its starting point.
		return this.currentLevel - this.slope >> 15;
	}

	VolumeEnvelope() {
		this.levelX[0] = 0;
		this.levelX[1] = 65535;
		this.levelY[0] = 0;
		this.levelY[1] = 65535;
	}
}
