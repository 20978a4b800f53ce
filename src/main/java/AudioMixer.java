/*
 * Mixes a tree of Effect streams into an int sample buffer and keeps an output device supplied.
 * pump is called repeatedly. It reopens the device once a retry deadline passes and resizes the
 * device buffer when it is too small. It then mixes 256-frame chunks through mix and step until
 * the buffered amount reaches a target, and every two seconds it retunes that target from the
 * shortfalls it saw. mix spreads stream work over eight buckets under a per-tick work budget, then
 * lets head write the mixed audio.
 */
import java.awt.Component;

public class AudioMixer {
	// int and long fields hold their values multiplied by fixed constants
	static int unusedFlag;
	int bytesQueued;
	Effect[] buckets;
	int writeOffset;
	int[] buffer;
	long deadline;
	boolean dirty;
	int pending;
	int capacity;
	Effect head;
	long lastMixTime;
	int limit;
	long nextAdjustTime;
	int readOffset;
	int remaining;
	Effect[] tails;
	int maxBudget;
	public static int sampleRate;
	public static int sharedCount;
	protected static String statusText;

	public final synchronized void setHead(Effect stream, int unused) {
		this.head = stream;
	}

	public final void markDirty(int unused) {
		this.dirty = true;
	}

	/**
	 * Marks the state dirty so the next two-second adjustment window is discarded, then tries
	 * start; if start throws, the device is reset and deadline is set two seconds ahead so pump
	 * reopens it then.
	 */
	public final synchronized void scheduleRetry(int unused) {
		this.dirty = true;

		try {
			this.start();
		} catch (Exception e) {
			this.reset();
			this.deadline = (Utilities.currentTimeMillis(-1847896741) + 2000L) * -5432438206819808935L;
		}

	}

	/**
	 * Removes this mixer from the shared holder's two channel slots. Only when both slots end up
	 * empty does it ask the holder to stop, polling every 50 ms until the holder no longer reports
	 * running. Clearing buffer afterwards makes later pump calls do nothing.
	 */
	public final synchronized void close(int unused) {
		if (null != ResourceHolder.instance) {
			int allClosed = 1;

			for (int i = 0; i < 2; ++i) {
				if (ResourceHolder.instance.channels[i] == this) {
					ResourceHolder.instance.channels[i] = null;
				}

				if (ResourceHolder.instance.channels[i] != null) {
					allClosed = 0;
				}
			}

			if (allClosed != 0) {
				ResourceHolder.instance.stopRequested = true;

				while (ResourceHolder.instance.running) {
					Utilities.sleep(50L);
				}

				ResourceHolder.instance = null;
			}
		}

		this.reset();
		this.buffer = null;
	}

	/**
	 * Clears count frames (twice as many ints in stereo) and spends count from the remaining
	 * budget. When the budget runs out it refills it and redistributes work through the buckets,
	 * and head.fill then writes the mixed samples.
	 */
	final void mix(int[] samples, int count) {
		int length = count;
		if (AudioSettings.stereo) {
			length = count << 1;
		}

		Utilities.clearInts(samples, 0, length);
		this.remaining -= -592470813 * count;
		if (this.head != null && 132286667 * this.remaining <= 0) {
			// The budget is refilled by a sixteenth of the sample rate: at 22050 Hz that is 1378
			// frames, so the bucket scan runs about sixteen times per second of audio.
			this.remaining += (sampleRate * 1548144289 >> 4) * -592470813;
			Utilities.prepareStream(this.head, (short) -13612);
			// The head enters at its own volume limit, which enqueue files in bucket level >> 5.
			this.enqueue(this.head, this.head.volumeLimit(), 42814877);
			int workload = 0;
			int pendingMask = 255;
			int level = 7;

			// visit the buckets from the highest level down until the work budget is spent
			scan:
			while (0 != pendingMask) {
				int bucket;
				int pass;
				// Levels 7 down to 0 visit buckets 7 to 0 at pass 0. After that, level & 3 picks
				// bucket 3 to 0 again and -(level >> 2) raises the pass: level -1 gives bucket 3
				// at pass 1, and level -5 gives bucket 3 at pass 2.
				if (level < 0) {
					bucket = level & 3;
					pass = -(level >> 2);
				} else {
					bucket = level;
					pass = 0;
				}

				// Bit 0 of bits is this bucket's pending flag, and each shift by four moves to the
				// bucket four above at one pass higher, so bucket 3 is followed by bucket 7.
				int bits = pendingMask >>> bucket & 286331153;

				while (true) {
					if (0 == bits) {
						--level;
						continue scan;
					}

					if (0 != (bits & 1)) {
						pendingMask &= ~(1 << bucket);
						Effect previous = null;
						Effect stream = this.buckets[bucket];

						while (null != stream) {
							Slot node = stream.parent;
							// A stream whose parent's priority exceeds the current pass stays
							// queued and keeps its bucket pending, to be retried on a later,
							// higher pass.
							if (node != null && node.priority > pass) {
								pendingMask |= 1 << bucket;
								previous = stream;
								stream = stream.next2;
							} else {
								stream.enabled = true;
								int streamWork = stream.readSample();
								workload += streamWork;
								if (node != null) {
									// Charging the work to the parent raises its priority, so its
									// other children met later in this tick are deferred at more
									// passes.
									node.priority += streamWork;
								}

								// Ends the whole scan once the tick's work reaches maxBudget;
								// anything still queued is unlinked by the loop below.
								if (workload >= -1932508391 * this.maxBudget) {
									break scan;
								}

								Effect child = stream.firstChild();
								if (null != child) {
									int parentLevel = stream.gain;

									for (; child != null; child = stream.nextChild()) {
										// Children are queued at their volume limit scaled by the
										// parent's gain out of 256, e.g. 128 under a parent at 255
										// gives 127, which lands in bucket 3.
										this.enqueue(child, child.volumeLimit() * parentLevel >> 8, -78510056);
									}
								}

								Effect next = stream.next2;
								// Unlinks the processed stream; when it was last in its list the
								// tail moves back to previous, or to null if the bucket emptied.
								stream.next2 = null;
								if (null == previous) {
									this.buckets[bucket] = next;
								} else {
									previous.next2 = next;
								}

								if (null == next) {
									this.tails[bucket] = previous;
								}

								stream = next;
							}
						}
					}

					bucket += 4;
					++pass;
					bits >>>= 4;
				}
			}

			// Drops whatever the scan left queued, so every bucket list starts empty on the next
			// tick with no leftover next2 links.
			for (int i = 0; i < 8; ++i) {
				Effect stream = this.buckets[i];
				this.buckets[i] = this.tails[i] = null;

				Effect next;
				for (next = null; null != stream; stream = next) {
					next = stream.next2;
					stream.next2 = null;
				}
			}
		}

		// The budget is never carried below zero, so overspending in one tick does not delay the
		// next.
		if (this.remaining * 132286667 < 0) {
			this.remaining = 0;
		}

		if (null != this.head) {
			this.head.fill(samples, 0, count);
		}

		this.lastMixTime = Utilities.currentTimeMillis(1657850568) * 2598299379862920049L;
	}

	void open(int size) throws Exception {
	}

	AudioMixer() {
		this.lastMixTime = Utilities.currentTimeMillis(152006968) * 2598299379862920049L;
		this.deadline = 0L;
		this.limit = 0;
		this.bytesQueued = 0;
		this.pending = 0;
		this.nextAdjustTime = 0L;
		this.dirty = true;
		this.remaining = 0;
		this.buckets = new Effect[8];
		this.tails = new Effect[8];
		this.maxBudget = -2079513312;
	}

	void step() throws Exception {
	}

	void reset() {
	}

	void start() throws Exception {
	}

	/**
	 * Advances the streams by count frames without producing output, spending the same budget as
	 * mix and clamping it at zero.
	 */
	final void consume(int count, byte unused) {
		this.remaining -= count * -592470813;
		if (this.remaining * 132286667 < 0) {
			this.remaining = 0;
		}

		if (this.head != null) {
			this.head.skip(count);
		}

	}

	/**
	 * Appends stream to the FIFO list of bucket level >> 5 and records level as its gain. Level
	 * must stay within 0 to 255 to index the eight buckets, e.g. 200 lands in bucket 6.
	 */
	final void enqueue(Effect stream, int level, int unused) {
		int bucket = level >> 5;
		Effect tail = this.tails[bucket];
		if (null == tail) {
			this.buckets[bucket] = stream;
		} else {
			tail.next2 = stream;
		}

		this.tails[bucket] = stream;
		stream.gain = level;
	}

	int getCapacity() throws Exception {
		return -365267411 * this.capacity;
	}

	void attach(Component component) throws Exception {
	}

	public final synchronized void pump(int unused) {
		if (null == this.buffer) {
			;
		} else {
			long now = Utilities.currentTimeMillis(-542539945);

			try {
				// A nonzero deadline means the device was reset after a failure; nothing is mixed
				// until that time passes, and then the device is reopened at the current capacity.
				if (0L != -6795571779525218583L * this.deadline) {
					if (now < this.deadline * -6795571779525218583L) {
						return;
					}

					this.open(capacity * -365267411);
					this.deadline = 0L;
					this.dirty = true;
				}

				int buffered = this.getCapacity();
				// limit keeps the largest amount seen in this window by which the previous fill
				// exceeds what getCapacity reports now.
				if (this.pending * 1051696927 - buffered > this.limit * -727045445) {
					this.limit = (pending * 1051696927 - buffered) * -332232077;
				}

				int target = this.readOffset * -850890827 + -1523105505 * this.writeOffset;
				// Caps the target so that target plus one 256-frame chunk fits in 16384.
				if (target + 256 > 16384) {
					target = 16128;
				}

				// When the device buffer cannot hold target plus one chunk, capacity is stepped
				// and limited once past 16384, and the device is reset and reopened empty. If it
				// is still too small, target and readOffset are cut to capacity minus 256.
				if (target + 256 > this.capacity * -365267411) {
					this.capacity -= 316238848;
					if (this.capacity * -365267411 > 16384) {
						this.capacity = -764854272;
					}

					this.reset();
					this.open(capacity * -365267411);
					buffered = 0;
					this.dirty = true;
					if (target + 256 > this.capacity * -365267411) {
						target = -365267411 * capacity - 256;
						this.readOffset = (target - -1523105505 * this.writeOffset) * -790083939;
					}
				}

				// Mixes whole 256-frame chunks until at least target frames are queued, so the
				// fill can overshoot target by up to 255.
				while (buffered < target) {
					int chunk = 256;
					this.mix(this.buffer, chunk);
					this.step();
					chunk = 256;
					buffered += chunk;
				}

				// Once per two-second window, a window flagged dirty is discarded. Otherwise, if
				// neither this window nor the last saw a shortfall, the device is reset and
				// reopened two seconds later. Failing that, readOffset becomes the smaller of the
				// two windows' peak shortfalls.
				if (now > 1759924023551628215L * this.nextAdjustTime) {
					if (!this.dirty) {
						if (0 == this.limit * -727045445 && this.bytesQueued * -173351021 == 0) {
							this.reset();
							this.deadline = (2000L + now) * -5432438206819808935L;
							return;
						}

						this.readOffset = Math.min(this.bytesQueued * -173351021, this.limit * -727045445) * -790083939;
						this.bytesQueued = 191361337 * this.limit;
					} else {
						this.dirty = false;
					}

					this.limit = 0;
					this.nextAdjustTime = -3459234683275462137L * (now + 2000L);
				}

				this.pending = buffered * -1513939745;
			} catch (Exception e) {
				this.reset();
				this.deadline = (now + 2000L) * -5432438206819808935L;
			}

			// skip ahead when mixing has fallen behind real time
			try {
				// If more than 500 seconds of mixing are missing, now is pulled back to
				// lastMixTime so nothing is skipped. Otherwise, while more than five seconds
				// behind, 256-frame steps are consumed without output.
				if (now > 500000L + -1403294778693876335L * this.lastMixTime) {
					now = -1403294778693876335L * this.lastMixTime;
				}

				while (now > this.lastMixTime * -1403294778693876335L + 5000L) {
					this.consume(256, (byte)1);
					// Each step advances the clock by 256000 / sampleRate whole milliseconds, 11
					// at 22050 Hz; a zero rate throws, and the catch then sets lastMixTime to now.
					this.lastMixTime += 2598299379862920049L * (256000 / (sampleRate * 1548144289));
				}
			} catch (Exception e) {
				this.lastMixTime = 2598299379862920049L * now;
			}

		}
	}

	static String label;
}
