/**
 * Base state for a moving actor: path arrays pathXs, pathYs and pathDirs of 10 entries each
 * counted by stepCount, four hit slots filled by queueHit, and getModel, which picks a walk or
 * stand animation and the frame reached by AppletShell.cycle. isBlocked is false here and
 * overridden by subclasses.
 */
public abstract class MovementState extends ModelBase {

	int clipMask;
	int pathLength;
	int pathBlocked;
	int stepCount;
	int cursorX;
	int targetId;
	int queueIndex;
	int queueSize;
	int spawnCount;
	int sceneX;
	int lockedX;
	boolean forced;
	int destY;
	int cursorY;
	int hitType;
	int waitTicks;
	int faceDir;
	int speedScale;
	int moveCounter;
	int animId;
	int emoteId;
	int animFrame;
	String overheadText;
	boolean hidden;
	boolean interacting;
	int seqCount;
	int seqStart;
	int seqLast;
	int seqTicks;
	int dirtyFlag;
	int moveDelay;
	int windIntensity;
	int hitDelay;
	int[] hitX;
	int[] hitY;
	int[] hitExpire;
	int sceneY;
	int pathY;
	int[] pathXs;
	int[] pathYs;
	byte[] pathDirs;
	boolean running = false;
	int walkSpeed = -1814399341;
	int runSpeed = -1920700857;
	int idleCounter;
	int plane;
	int pathFlag;
	int turnSpeed;
	int facingSeed = 1613158093;
	int lastDir;
	int spinSpeed;
	int pathSkip;
	int emoteTicks;
	int stallTicks;
	int bumpCount;
	int pathCost;
	int hitCount;
	int interactTicks;
	int lastDelay;

	/**
	 * Clears stepCount and queueIndex only; the path array contents and queueSize stay as they
	 * were.
	 */
	final void resetPath(int dummy) {
		this.stepCount = 0;
		this.queueIndex = 0;
	}

	boolean isBlocked(int dummy) {
		return false;
	}

	/**
	 * Takes the first slot whose expiry is at or before time and gives it time + 70; when all four
	 * expire later, the hit is dropped. At time 100 with expiries 150, 90, 0, 0, slot 1 is taken
	 * and expires at 170.
	 */
	final void queueHit(int x, int y, int time, int dummy) {
		for (int slot = 0; slot < 4; ++slot) {
			if (this.hitExpire[slot] <= time) {
				this.hitX[slot] = x;
				this.hitY[slot] = y;
				this.hitExpire[slot] = time + 70;
				return;
			}
		}

	}

	/**
	 * The actor as the type draws it: with steps to take its walk animation (the type's
	 * walkAnimation), else its stand animation (standAnimation), looping at the frame the client's
	 * cycle has reached.
	 */
	final Model2 getModel(ObjectDefinition type) {
		int id = stepCount * -1120615269 > 0 ? type.walkAnimation * 10985755 : type.standAnimation * -1443652539;
		// An id of -1 means no animation, so the type is rendered with a null AnimationFrames.
		if (id == -1) {
			return type.getRenderedModel(null, 0, null, 0, (byte) 0);
		}
		AnimationFrames animation = Utilities.getAnimationFrames(id, 0);
		int frame = 0;
		// The cycle modulo the summed lengths is walked frame by frame. Lengths 5 and 7 at cycle
		// 20: 20 mod 12 is 8, 8 is at least 5 so time becomes 3 at frame 1, and 3 is under 7, so
		// frame 1 is used. Lengths summing to 0 make the modulo throw ArithmeticException.
		for (int time = AppletShell.cycle % java.util.Arrays.stream(animation.frameLengths).sum(); time >= animation.frameLengths[frame]; frame++) {
			time -= animation.frameLengths[frame];
		}
		return type.getRenderedModel(animation, frame, null, 0, (byte) 0);
	}

	MovementState() {
		this.pathBlocked = -683302477;
		this.cursorX = 1408032649;
		this.spawnCount = 792163041;
		this.destY = -1332164591;
		this.hitCount = -17108963;
		this.cursorY = 133743345;
		this.overheadText = null;
		this.interacting = false;
		this.idleCounter = -1547293772;
		this.faceDir = 0;
		this.speedScale = 0;
		this.hitX = new int[4];
		this.hitY = new int[4];
		this.hitExpire = new int[4];
		this.interactTicks = 1510710360;
		this.seqCount = 917751295;
		this.hidden = false;
		this.seqStart = 286452277;
		this.animFrame = -348505231;
		this.seqTicks = 0;
		this.dirtyFlag = 0;
		this.targetId = -628033741;
		this.waitTicks = 0;
		this.hitType = 0;
		this.animId = 0;
		this.windIntensity = 0;
		this.moveDelay = 46858877;
		this.hitDelay = 0;
		this.pathY = 0;
		this.moveCounter = 0;
		this.stallTicks = 534637848;
		this.bumpCount = 0;
		this.lastDelay = -1755785760;
		this.stepCount = 0;
		this.pathXs = new int[10];
		this.pathYs = new int[10];
		this.pathDirs = new byte[10];
		this.queueSize = 0;
		this.queueIndex = 0;
	}

}
