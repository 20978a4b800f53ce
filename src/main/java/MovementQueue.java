/*
 * Moves an actor whose look comes from owner, using the inherited path arrays with index 0 as the
 * newest tile. pushStep prepends the tile one step from the head; addWaypoint prepends a point
 * within 8 tiles or, for a teleport or longer jump, clears the queue and restarts it there. Both
 * reset targetId under the same condition first.
 */
import java.io.File;

public final class MovementQueue extends MovementState {


	ObjectDefinition owner;
	static File emptyPath;

	MovementQueue() {
	}

	@Override
	protected final Model2 getLayer(int guard) {
		return owner == null ? null : getModel(owner);
	}


	/**
	 * Directions 0 to 7 map to dx,dy as (-1,1), (0,1), (1,1), (-1,0), (1,0), (-1,-1), (0,-1),
	 * (1,-1); any other value repeats the head tile. Head (10,10) with direction 2 gives (11,11).
	 */
	final void pushStep(int direction, byte dirCode, byte dummy) {
		int x = this.pathXs[0];
		int y = this.pathYs[0];

		if (direction == 0) {
			--x;
			++y;
		}

		if (1 == direction) {
			++y;
		}

		if (2 == direction) {
			++x;
			++y;
		}

		if (3 == direction) {
			--x;
		}

		if (4 == direction) {
			++x;
		}

		if (5 == direction) {
			--x;
			--y;
		}

		if (6 == direction) {
			--y;
		}

		if (7 == direction) {
			++x;
			--y;
		}

		// targetId goes back to the value MovementState's constructor gives it when its
		// animation's mapSceneId reads 1.
		if (-1510464507 * this.targetId != -1 && Utilities.getAnimationFrames(-1510464507 * this.targetId, -800545010).mapSceneId * 1666085503 == 1) {
			this.targetId = -628033741;
		}

		if (this.stepCount * -1120615269 < 9) {
			this.stepCount += 1987281299;
		}

		for (int i = this.stepCount * -1120615269; i > 0; --i) {
			this.pathXs[i] = this.pathXs[i - 1];
			this.pathYs[i] = this.pathYs[i - 1];
			this.pathDirs[i] = this.pathDirs[i - 1];
		}

		this.pathXs[0] = x;
		this.pathYs[0] = y;
		this.pathDirs[0] = dirCode;
	}

	final void addWaypoint(int x, int y, boolean teleport, int dummy) {
		if (-1510464507 * this.targetId != -1 && Utilities.getAnimationFrames(this.targetId * -1510464507, 849113174).mapSceneId * 1666085503 == 1) {
			this.targetId = -628033741;
		}

		if (!teleport) {
			int dx = x - this.pathXs[0];
			int dy = y - this.pathYs[0];
			// With the head at (10,10), target (18,3) is prepended with direction 1, while (19,10)
			// is past 8 tiles and resets the path.
			if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
				if (this.stepCount * -1120615269 < 9) {
					this.stepCount += 1987281299;
				}

				for (int i = this.stepCount * -1120615269; i > 0; --i) {
					this.pathXs[i] = this.pathXs[i - 1];
					this.pathYs[i] = this.pathYs[i - 1];
					this.pathDirs[i] = this.pathDirs[i - 1];
				}

				this.pathXs[0] = x;
				this.pathYs[0] = y;
				this.pathDirs[0] = 1;
				return;
			}
		}

		this.stepCount = 0;
		this.queueIndex = 0;
		this.queueSize = 0;
		this.pathXs[0] = x;
		this.pathYs[0] = y;
		this.sceneX = this.pathXs[0] * 1975724928 + walkSpeed * 1623845696;
		this.sceneY = this.pathYs[0] * -1966783104 + walkSpeed * 1645726272;
	}

	/**
	 * isMoving, isBlocked, hasOwner and hasTarget all report only whether owner is set.
	 */
	final boolean isMoving() {
		return null != this.owner;
	}

	@Override
	final boolean isBlocked(int dummy) {
		return null != this.owner;
	}

	final boolean hasOwner() {
		return null != this.owner;
	}

	final boolean hasTarget() {
		return null != this.owner;
	}
}
