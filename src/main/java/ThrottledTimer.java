/**
 * Frame pacer. deadlineNanos is stored encoded and holds the deadline for the next tick.
 */
public class ThrottledTimer extends AbstractStreamer {
	/**
	 * Plain nanosecond values are written after multiplying by 6560850793622314627L and read back
	 * by multiplying by -6876303366425337813L. handleByte, syncClock and stampNow reset it to the
	 * current time.
	 */
	long deadlineNanos = 6560850793622314627L * System.nanoTime();

	@Override
	void handleByte(byte unused) {
		this.deadlineNanos = System.nanoTime() * 6560850793622314627L;
	}

	void syncClock() {
		this.deadlineNanos = 6560850793622314627L * System.nanoTime();
	}

	@Override
	int computeValue(int delta, int minSleepMs, short unused) {
		long stepNanos = 1000000L * minSleepMs;
		long remaining = this.deadlineNanos * -6876303366425337813L - System.nanoTime();
		// A deadline already passed gives a negative remainder, which is raised to the minimum, so
		// with minSleepMs 1 the call still sleeps 1 ms.
		if (remaining < stepNanos) {
			remaining = stepNanos;
		}

		Utilities.sleep(remaining / 1000000L);
		long now = System.nanoTime();

		int ticks;
		// ticks < 1 forces one step even when the deadline is still ahead after the sleep, and
		// ticks < 10 caps how far it catches up.
		for (ticks = 0; ticks < 10 && (ticks < 1 || this.deadlineNanos * -6876303366425337813L < now); this.deadlineNanos += delta * 8009390480661046976L) {
			++ticks;
		}

		if (this.deadlineNanos * -6876303366425337813L < now) {
			this.deadlineNanos = now * 6560850793622314627L;
		}

		return ticks;
	}

	ThrottledTimer() {
	}

	void stampNow() {
		this.deadlineNanos = 6560850793622314627L * System.nanoTime();
	}

	int paceFrames(int delta, int minSleepMs) {
		long stepNanos = 1000000L * minSleepMs;
		long remaining = this.deadlineNanos * -6876303366425337813L - System.nanoTime();
		if (remaining < stepNanos) {
			remaining = stepNanos;
		}

		Utilities.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;

		while (ticks < 10 && (ticks < 1 || this.deadlineNanos * -6876303366425337813L < now)) {
			++ticks;
			this.deadlineNanos += delta * 8009390480661046976L;
		}

		if (this.deadlineNanos * -6876303366425337813L < now) {
			this.deadlineNanos = now * 6560850793622314627L;
		}

		return ticks;
	}

	int paceTicks(int delta, int minSleepMs) {
		long stepNanos = 1000000L * minSleepMs;
		long remaining = this.deadlineNanos * -6876303366425337813L - System.nanoTime();
		if (remaining < stepNanos) {
			remaining = stepNanos;
		}

		Utilities.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;

		while (ticks < 10 && (ticks < 1 || this.deadlineNanos * -6876303366425337813L < now)) {
			++ticks;
			this.deadlineNanos += delta * 8009390480661046976L;
		}

		if (this.deadlineNanos * -6876303366425337813L < now) {
			this.deadlineNanos = now * 6560850793622314627L;
		}

		return ticks;
	}

	int paceSteps(int delta, int minSleepMs) {
		long stepNanos = 1000000L * minSleepMs;
		long remaining = this.deadlineNanos * -6876303366425337813L - System.nanoTime();
		if (remaining < stepNanos) {
			remaining = stepNanos;
		}

		Utilities.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;

		while (ticks < 10 && (ticks < 1 || this.deadlineNanos * -6876303366425337813L < now)) {
			++ticks;
			this.deadlineNanos += delta * 8009390480661046976L;
		}

		if (this.deadlineNanos * -6876303366425337813L < now) {
			this.deadlineNanos = now * 6560850793622314627L;
		}

		return ticks;
	}
}
