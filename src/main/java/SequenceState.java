/**
 * Plays the animation of one overlay at a stored position. The constructor looks up the
 * OverlayDefinition by sequenceId and loads its AnimationFrames; advance moves frameCursor through
 * their frameLengths until finished; each model getter looks the overlay up again and asks it for
 * the model at frameCursor, or at -1 once finished.
 */
public final class SequenceState extends ModelBase {

	boolean finished;
	AnimationFrames sequence;
	int elapsed;
	int x;
	int plane;
	int frameIndex;
	int sequenceId;
	protected static int unused;
	static boolean flagged;
	int height;
	int z;
	int frameCursor;

	/**
	 * Does nothing once finished. Otherwise it spends the elapsed time on per-frame durations
	 * taken from frameLengths.
	 */
	final void advance(int ticks, int dummy) {
		if (this.finished) {
			return;
		}

		this.elapsed += ticks * -1944452653;

		// The test is strict, so time equal to a frame's length stays on that frame; with lengths
		// 4, 4, 4 and 9 units, two frames are spent and 1 unit carries over.
		while (-33096101 * this.elapsed > this.sequence.frameLengths[this.frameCursor * 1521728277]) {
			this.elapsed -= this.sequence.frameLengths[1521728277 * this.frameCursor] * -1944452653;
			this.frameCursor -= 588923843;

			// frameIds and frameLengths get the same count from opcode 1, so stopping here also
			// keeps frameLengths in bounds.
			if (1521728277 * this.frameCursor >= this.sequence.frameIds.length) {
				this.finished = true;
				break;
			}
		}

	}

	/**
	 * getCurrentFrame, getNextFrame, getPreviousFrame, getLayer and getLoopFrame all run this same
	 * lookup, so they return the same model for the same state.
	 */
	protected final Model2 getCurrentFrame() {
		OverlayDefinition overlay = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -13);
		Model2 model;
		if (!this.finished) {
			model = overlay.getModel(1521728277 * this.frameCursor, -1108834767);
		} else {
			model = overlay.getModel(-1, -2014380373);
		}

		if (null == model) {
			return null;
		}

		return model;
	}

	SequenceState(int sequenceId, int plane, int x, int z, int height, int frameIndex, int frameCursor) {
		this.elapsed = 0;
		this.frameCursor = 0;
		this.finished = false;
		this.sequenceId = sequenceId * 860496883;
		this.plane = plane * 115013461;
		this.x = x * 1874185649;
		this.z = z * -1040954717;
		this.height = height * -2010817715;
		// The frameCursor argument only adds into frameIndex; the frameCursor field always starts
		// at 0.
		this.frameIndex = (frameCursor + frameIndex) * 650653315;
		// The overlay is fetched again here and on every getter call; no field holds the
		// OverlayDefinition.
		int animationId = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -125).animationId * 1613986131;
		// An overlay animationId of −1 leaves sequence null and marks the state finished. advance
		// returns before reading sequence in that case.
		if (-1 != animationId) {
			this.finished = false;
			this.sequence = Utilities.getAnimationFrames(animationId, 1275383604);
		} else {
			this.finished = true;
		}

	}

	protected final Model2 getNextFrame() {
		OverlayDefinition overlay = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -99);
		Model2 model;
		if (!this.finished) {
			model = overlay.getModel(this.frameCursor * 1521728277, 4870842);
		} else {
			model = overlay.getModel(-1, -1073814277);
		}

		if (null == model) {
			return null;
		}

		return model;
	}

	protected final Model2 getPreviousFrame() {
		OverlayDefinition overlay = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -41);
		Model2 model;
		if (!this.finished) {
			model = overlay.getModel(this.frameCursor * 1521728277, -870471284);
		} else {
			model = overlay.getModel(-1, -1364894025);
		}

		if (null == model) {
			return null;
		}

		return model;
	}

	@Override
	protected final Model2 getLayer(int dummy) {
		OverlayDefinition overlay = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -81);
		Model2 model;
		if (!this.finished) {
			model = overlay.getModel(1521728277 * this.frameCursor, -821468756);
		} else {
			model = overlay.getModel(-1, -512474638);
		}

		if (null == model) {
			return null;
		}

		return model;
	}

	protected final Model2 getLoopFrame() {
		OverlayDefinition overlay = Utilities.getOverlayDefinition(1644703035 * this.sequenceId, (byte) -121);
		Model2 model;
		if (!this.finished) {
			model = overlay.getModel(this.frameCursor * 1521728277, 409975676);
		} else {
			model = overlay.getModel(-1, -1538389631);
		}

		if (null == model) {
			return null;
		}

		return model;
	}


}
