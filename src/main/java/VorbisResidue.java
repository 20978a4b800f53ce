/**
 * A Vorbis floor of type 1 (VorbisDecoder.floors): a curve of line segments through
 * points whose x the setup gives and whose y each audio packet gives, as steps of the amplitude
 * by which the spectrum is multiplied.
 */
class VorbisResidue {
	// The 256 steps of the amplitude, from 1.0649863e-7 (about -140 dB) to 1.
	static final float[] AMPLITUDES = new float[256];
	/**
	 * Indexed by multiplier - 1, so multiplier must be 1 to 4.
	 */
	static final int[] RANGES = {256, 128, 86, 64};
	int[] partitionClasses;
	int[] classDimensions;
	int[] classSubclasses;
	int[] classMasterbooks;
	int[][] subclassBooks;
	int multiplier;
	int[] xList;
	// The points in the order of their x; this packet's y of each; the points the curve goes
	// through.
	int[] order;
	int[] yList;
	boolean[] used;

	static {
		for (int step = 0; step < 256; step++) {
			// The exponent is linear in step, so each step multiplies by the same factor.
			AMPLITUDES[step] = (float) Math.pow(1.0649863E-7, (255 - step) / 255.0);
		}
	}

	VorbisResidue() {
		// These 16 bits are read only to move past them.
		Utilities.readBits(16);
		partitionClasses = new int[Utilities.readBits(5)];
		int classes = 0;
		for (int partition = 0; partition < partitionClasses.length; partition++) {
			partitionClasses[partition] = Utilities.readBits(4);
			classes = Math.max(classes, partitionClasses[partition] + 1);
		}
		classDimensions = new int[classes];
		classSubclasses = new int[classes];
		classMasterbooks = new int[classes];
		subclassBooks = new int[classes][];
		for (int type = 0; type < classes; type++) {
			// Each class has 1 to 8 dimensions and 0 to 3 subclass bits.
			classDimensions[type] = Utilities.readBits(3) + 1;
			classSubclasses[type] = Utilities.readBits(2);
			if (classSubclasses[type] != 0) {
				// A masterbook is read only when the class has subclasses; otherwise it stays 0
				// and is never used.
				classMasterbooks[type] = Utilities.readBits(8);
			}
			subclassBooks[type] = new int[1 << classSubclasses[type]];
			for (int book = 0; book < subclassBooks[type].length; book++) {
				// Stored plus one, so 0 in the stream becomes -1, meaning no book.
				subclassBooks[type][book] = Utilities.readBits(8) - 1;
			}
		}
		multiplier = Utilities.readBits(2) + 1;
		int rangeBits = Utilities.readBits(4);
		// Two slots are kept for the end points, x 0 and x 1 << rangeBits (256 for 8 bits).
		int count = 2;
		for (int type : partitionClasses) {
			count += classDimensions[type];
		}
		xList = new int[count];
		xList[1] = 1 << rangeBits;
		count = 2;
		for (int type : partitionClasses) {
			for (int point = 0; point < classDimensions[type]; point++) {
				xList[count++] = Utilities.readBits(rangeBits);
			}
		}
		order = new int[count];
		for (int point = 0; point < count; point++) {
			int place = point;
			// Insertion sort of point indices by x; the strict comparison keeps equal x in read
			// order.
			for (; place > 0 && xList[order[place - 1]] > xList[point]; place--) {
				order[place] = order[place - 1];
			}
			order[place] = point;
		}
		yList = new int[count];
		used = new boolean[count];
	}

	// Reads this packet's y values; false when the floor is unused (the packet is silent here).
	boolean read() {
		if (Utilities.readBit() == 0) {
			return false;
		}
		int bits = Utilities.bitLength(RANGES[multiplier - 1] - 1, 0);
		yList[0] = Utilities.readBits(bits);
		yList[1] = Utilities.readBits(bits);
		int point = 2;
		for (int type : partitionClasses) {
			int subclassBits = classSubclasses[type];
			// The masterbook entry packs one subclass per dimension, lowest first: with 2 bits,
			// entry 0b1101 picks subclasses 1 then 3.
			int books = subclassBits == 0 ? 0 : VorbisDecoder.codebooks[classMasterbooks[type]].decodeEntry();
			for (int dimension = 0; dimension < classDimensions[type]; dimension++) {
				int book = subclassBooks[type][books & (1 << subclassBits) - 1];
				books >>>= subclassBits;
				// A point with no book gets y 0, which apply reads as unused.
				yList[point++] = book < 0 ? 0 : VorbisDecoder.codebooks[book].decodeEntry();
			}
		}
		return true;
	}

	// Turns the y values into the points' heights (each a change from the line between its
	// neighbours before it), then multiplies buffer[0..length) by the curve through them.
	void apply(float[] buffer, int length) {
		int range = RANGES[multiplier - 1];
		used[0] = used[1] = true;
		for (int point = 2; point < yList.length; point++) {
			int low = 0;
			int high = 1;
			// The nearest points on either side are looked for only among those read earlier,
			// starting from the two end points.
			for (int before = 2; before < point; before++) {
				if (xList[before] < xList[point] && xList[before] > xList[low]) {
					low = before;
				}
				if (xList[before] > xList[point] && xList[before] < xList[high]) {
					high = before;
				}
			}
			int predicted = height(xList[low], yList[low], xList[high], yList[high], xList[point]);
			int value = yList[point];
			// Room below and above the prediction: range 256, predicted 200 gives min(56, 200) * 2
			// = 112.
			int room = Math.min(range - predicted, predicted) * 2;
			used[point] = value != 0;
			if (value == 0) {
				// A zero keeps the predicted height, and the curve is not drawn through this
				// point.
				yList[point] = predicted;
				continue;
			}
			used[low] = used[high] = true;
			if (value >= room) {
				// Past the room, the value counts from the side with more space.
				yList[point] = range - predicted > predicted ? value : range - value - 1;
			} else {
				// Odd values go down, even values up: predicted 100, value 3 gives 98, value 4
				// gives 102.
				yList[point] = (value & 1) != 0 ? predicted - (value + 1) / 2 : predicted + value / 2;
			}
		}
		int x = 0;
		int y = yList[0] * multiplier;
		for (int point : order) {
			// Point 0 is the start (x 0), so only later used points are drawn to.
			if (point > 0 && used[point]) {
				line(x, y, xList[point], yList[point] * multiplier, buffer, length);
				x = xList[point];
				y = yList[point] * multiplier;
			}
		}
		if (x < length) {
			// Past the last point the curve stays flat at its height up to length.
			line(x, y, length, y, buffer, length);
		}
	}

	// The height at x of the line from (x0, y0) to (x1, y1), rounded toward y0.
	static int height(int x0, int y0, int x1, int y1, int x) {
		// From (0, 10) to (8, 2) at x 3: 8 * 3 / 8 = 3, so the height is 7.
		int offset = Math.abs(y1 - y0) * (x - x0) / (x1 - x0);
		return y1 < y0 ? y0 - offset : y0 + offset;
	}

	// Multiplies buffer[x0..x1) (below length) by the steps of the line from (x0, y0) to (x1, y1),
	// drawn in whole steps.
	static void line(int x0, int y0, int x1, int y1, float[] buffer, int length) {
		int width = x1 - x0;
		// The slope is split into a whole part and a remainder, added up in error as in
		// Bresenham's algorithm; from (0, 0) to (4, 6) the steps are 0, 1, 3, 4.
		int base = (y1 - y0) / width;
		int error = 0;
		int rise = Math.abs(y1 - y0) - Math.abs(base) * width;
		for (int x = x0, y = y0; x < x1 && x < length; x++) {
			// y must stay within 0 to 255 here.
			buffer[x] *= AMPLITUDES[y];
			error += rise;
			if (error >= width) {
				error -= width;
				y += y1 < y0 ? base - 1 : base + 1;
			} else {
				y += base;
			}
		}
	}
}
