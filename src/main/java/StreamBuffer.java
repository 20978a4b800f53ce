/*
 * Gives random-access reading and writing over a FileStore through two caches: a read buffer
 * holding bytes loaded from the store at bufferStart, and a write window collecting bytes from
 * windowStart that reach the store only when syncWindow runs. read serves data from the window,
 * then the buffer, then the store, and overlays unflushed window bytes; writeBytes puts small
 * writes into the window and sends large ones straight through. syncMark tracks where the store's
 * file pointer is assumed to be, so seekTo is called only when it differs.
 */
import java.io.EOFException;
import java.io.IOException;

public class StreamBuffer {
	/**
	 * Count of valid bytes in window from windowStart; writeBytes keeps it within window.length.
	 */
	int		 filled;
	byte[]	 buffer;
	/**
	 * Store offset of buffer[0]; with bufferLength it bounds the cached read range.
	 */
	long	 bufferStart = 5639732521907973407L;
	FileStore store;
	byte[]	 window;
	/**
	 * Store offset of window[0]; the comparisons against -1L throughout decide whether a window is
	 * pending.
	 */
	long	 windowStart = 4814051878733486189L;
	int		 bufferLength;
	/**
	 * Current offset for the next read or write, moved by seek, read and writeBytes.
	 */
	long	 position;
	/**
	 * Furthest store offset written so far, raised whenever a store write ends past it.
	 */
	long	 highWater;
	/**
	 * Logical length returned by getLimit; starts at the store size and grows when a write ends
	 * past it.
	 */
	long	 limit;
	/**
	 * Offset where the store's file pointer is assumed to be; compared with the target before each
	 * store access to skip redundant seekTo calls.
	 */
	long	 syncMark;


    /**
     * Order matters: the window is written while the store is still open, and only then is
     * closeFile called.
     */
    public void flush(int unused) throws IOException {
		syncWindow(261845904);
		store.closeFile(-1083983753);
	}


	/**
	 * Only negative offsets are rejected; seeking past limit is allowed and the next read or write
	 * starts there.
	 */
	public void seek(long offset) throws IOException {
		if (offset < 0L) {
			throw new IOException("");
		} else {
			position = offset * 7674236102178361477L;
		}
	}


	/**
	 * Includes bytes still held in the window, because writeBytes raises limit before they are
	 * flushed.
	 */
	public long getLimit(byte unused) {
		return limit * 5041905220808627315L;
	}


    /**
     * Fills all of dest from the current position and throws EOFException if fewer bytes
     * remain.
     */
    public void readFully(byte[] dest, int unused) throws IOException {
		read(dest, 0, dest.length, 384152868);
	}


	/**
	 * Does nothing when no window is pending; otherwise writes filled bytes at windowStart,
	 * seeking first only if syncMark is elsewhere, then advances syncMark and highWater.
	 */
	void syncWindow(int unused) throws IOException {
		if (windowStart * 6781351793831333531L != -1L) {
			if (syncMark * 8286683292088550883L
					!= windowStart * 6781351793831333531L) {
				store.seekTo(windowStart * 6781351793831333531L);
				syncMark = windowStart * -8880124966263655959L;
			}

			store.writeBytes(window, 0, filled * 503596671, 2094992131);
			syncMark += filled * 3455991695519924149L;
			if (syncMark * 8286683292088550883L
					> highWater * 6472984456953622739L) {
				highWater = syncMark * 1708344936974265521L;
			}

			// Copy the part of the flushed window that overlaps the read buffer
			long overlapStart = -1L;
			long overlapEnd = -1L;
			// overlapStart is the later of the two range starts and overlapEnd the earlier end;
			// e.g. buffer [100,200) and window [150,250) give 150 and 200, copying 50 bytes from
			// window[0] to buffer[50].
			if (windowStart * 6781351793831333531L >= -7311377203839913695L
					* bufferStart
					&& windowStart * 6781351793831333531L < -7311377203839913695L
							* bufferStart
							+ bufferLength * 194313451) {
				overlapStart = windowStart * 6781351793831333531L;
			} else if (-7311377203839913695L * bufferStart
					>= windowStart * 6781351793831333531L
					&& -7311377203839913695L * bufferStart
							< windowStart * 6781351793831333531L
									+ filled * 503596671) {
				overlapStart = bufferStart * -7311377203839913695L;
			}

			if (windowStart * 6781351793831333531L + filled * 503596671
					> bufferStart * -7311377203839913695L
					&& windowStart * 6781351793831333531L + filled * 503596671
							<= bufferStart * -7311377203839913695L
									+ bufferLength * 194313451) {
				overlapEnd = windowStart * 6781351793831333531L + filled * 503596671;
			} else if (-7311377203839913695L * bufferStart
					+ bufferLength * 194313451
					> windowStart * 6781351793831333531L
					&& -7311377203839913695L * bufferStart
							+ bufferLength * 194313451
							<= windowStart * 6781351793831333531L
									+ filled * 503596671) {
				overlapEnd = -7311377203839913695L * bufferStart
						+ bufferLength * 194313451;
			}

			// Either bound left at -1 means the ranges do not intersect, so nothing is copied.
			if (overlapStart > -1L && overlapEnd > overlapStart) {
				System.arraycopy(window,
						(int) (overlapStart - windowStart * 6781351793831333531L),
						buffer,
						(int) (overlapStart - -7311377203839913695L * bufferStart),
						(int) (overlapEnd - overlapStart));
			}

			// Clearing the window here makes the next writeBytes open a new window at its
			// position.
			windowStart = 4814051878733486189L;
			filled = 0;
		}
	}


    /**
     * Discards cached bytes and reloads the buffer from position, looping because readBytes may
     * return fewer bytes than asked; a -1 stops it early with bufferLength short of buffer.length.
     * position itself is not moved.
     */
    void fillBuffer(int unused) throws IOException {
		bufferLength = 0;
		if (-5735494360419948467L * position
				!= syncMark * 8286683292088550883L) {
            store.seekTo(position * -5735494360419948467L);
            syncMark = position * 4853153293669969935L;
		}

		bufferStart = position * -726716066689755731L;

		while (bufferLength * 194313451 < buffer.length) {
            int count = store.readBytes(buffer,
                    bufferLength * 194313451,
                    buffer.length - bufferLength * 194313451,
                    (byte) -89);
			if (count == -1) {
				break;
			}

            // Each store read moves the store's pointer, so syncMark must follow it.
            syncMark += count * 3951466582562514891L;
            bufferLength += count * 429902787;
		}
	}

    /**
     * limit and highWater both start from the store's current size; position starts at 0 with
     * nothing cached.
     */
    public StreamBuffer(FileStore fileStore, int bufferSize, int windowSize)
			throws IOException {
		filled = 0;
        store = fileStore;
        limit = (highWater = fileStore.size(1390129103) * 3184696066281400155L)
                * -6266644306426938847L;
		buffer = new byte[bufferSize];
		window = new byte[windowSize];
		position = 0L;
	}


	/**
	 * Fills dest[offset, offset+length) from position, advancing position by the bytes delivered;
	 * if some remain unfilled it throws EOFException, leaving already copied bytes in dest.
	 */
	public void read(byte[] dest, int offset, int length, int unused)
			throws IOException {
		try {
			// Only the end is checked; the thrown index is how far the range overruns dest.
			if (length + offset > dest.length) {
				throw new ArrayIndexOutOfBoundsException(length + offset
						- dest.length);
			}

			int chunk;
			// Fast path: the whole range lies inside the pending window, so neither the buffer nor
			// the store is touched.
			if (-1L != windowStart * 6781351793831333531L
					&& -5735494360419948467L * position
							>= windowStart * 6781351793831333531L
					&& position * -5735494360419948467L + length
							<= windowStart * 6781351793831333531L
									+ filled * 503596671) {
				System.arraycopy(window,
						(int) (position * -5735494360419948467L
								- windowStart * 6781351793831333531L),
						dest,
						offset,
						length);
				position += length * 7674236102178361477L;
				return;
			} else {
				// The original request is kept so the window overlay below can place bytes by
				// their store offset.
				long startPos = -5735494360419948467L * position;
				int startOffset = offset;
				int requested = length;
				// Take whatever the buffer already holds from position on, capped at length.
				if (position * -5735494360419948467L
						>= -7311377203839913695L * bufferStart
						&& -5735494360419948467L * position
								< -7311377203839913695L * bufferStart
										+ bufferLength * 194313451) {
					chunk = (int) (bufferLength * 194313451
							- (position * -5735494360419948467L
									- bufferStart * -7311377203839913695L));
					if (chunk > length) {
						chunk = length;
					}

					System.arraycopy(buffer,
							(int) (-5735494360419948467L * position
									- -7311377203839913695L * bufferStart),
							dest,
							offset,
							chunk);
					position += chunk * 7674236102178361477L;
					offset += chunk;
					length -= chunk;
				}

				// A remainder larger than the buffer bypasses it and is read straight into dest,
				// seeking first since syncMark may differ from position.
				if (length > buffer.length) {
					store.seekTo(position * -5735494360419948467L);
					syncMark = position * 4853153293669969935L;

					for (; length > 0; length -= chunk) {
						chunk = store.readBytes(dest, offset, length, (byte) -34);
						if (-1 == chunk) {
							break;
						}

						syncMark += chunk * 3951466582562514891L;
						position += chunk * 7674236102178361477L;
						offset += chunk;
					}
				} else if (length > 0) {
					fillBuffer(-389814485);
					chunk = length;
					if (length > bufferLength * 194313451) {
						chunk = bufferLength * 194313451;
					}

					System.arraycopy(buffer, 0, dest, offset, chunk);
					offset += chunk;
					length -= chunk;
					position += chunk * 7674236102178361477L;
				}

				// A pending window can still supply bytes the store lacked.
				if (-1L != windowStart * 6781351793831333531L) {
					// Bytes before the pending write window read as zero
					if (windowStart * 6781351793831333531L
							> position * -5735494360419948467L && length > 0) {
						// Zero-fill from position up to the window start, capped at the request
						// end; these offsets lie past the store's data but before unflushed window
						// bytes.
						chunk = offset + (int) (windowStart * 6781351793831333531L
								- -5735494360419948467L * position);
						if (chunk > offset + length) {
							chunk = length + offset;
						}

						while (offset < chunk) {
							dest[offset++] = 0;
							--length;
							position += 7674236102178361477L;
						}
					}

					long overlapStart = -1L;
					long overlapEnd = -1L;
					// Window bytes are newer than the store's, so the window part inside
					// [startPos, startPos+requested) is copied over dest. E.g. store of 100 bytes,
					// window [100,120), reading 30 at 90: the buffer supplies 10, then
					// window[0..20) goes to dest[startOffset+10].
					if (windowStart * 6781351793831333531L >= startPos
							&& windowStart * 6781351793831333531L
									< startPos + requested) {
						overlapStart = windowStart * 6781351793831333531L;
					} else if (startPos >= windowStart * 6781351793831333531L
							&& startPos < windowStart * 6781351793831333531L
									+ filled * 503596671) {
						overlapStart = startPos;
					}

					if (windowStart * 6781351793831333531L + filled * 503596671
							> startPos
							&& windowStart * 6781351793831333531L
									+ filled * 503596671 <= startPos + requested) {
						overlapEnd = windowStart * 6781351793831333531L
								+ filled * 503596671;
					} else if (requested + startPos > windowStart * 6781351793831333531L
							&& requested + startPos <= windowStart * 6781351793831333531L
									+ filled * 503596671) {
						overlapEnd = requested + startPos;
					}

					if (overlapStart > -1L && overlapEnd > overlapStart) {
						System.arraycopy(window,
								(int) (overlapStart
										- windowStart * 6781351793831333531L),
								dest,
								(int) (overlapStart - startPos) + startOffset,
								(int) (overlapEnd - overlapStart));
						// Overlay bytes past position count as read: in the example position moves
						// from 100 to 120 and length drops from 20 to 0, so no EOFException.
						if (overlapEnd > -5735494360419948467L * position) {
							length = (int) (length - (overlapEnd
									- position * -5735494360419948467L));
							position = overlapEnd * 7674236102178361477L;
						}
					}
				}
			}
		} catch (IOException e) {
            // syncMark is overwritten before rethrowing, since after a failed store call the file
            // pointer can no longer be assumed to match it.
            syncMark = -3951466582562514891L;
			throw e;
		}

		// A positive length means the store and window together held too few bytes.
		if (length > 0) {
			throw new EOFException();
		}
	}


	/**
	 * Writes src[offset, offset+length) at position and advances it; the read buffer is only
	 * updated when bytes actually reach the store.
	 */
	public void writeBytes(byte[] src, int offset, int length, short unused)
			throws IOException {
		try {
			// limit grows at once, so getLimit counts bytes still waiting in the window.
			if (-5735494360419948467L * position + length
					> limit * 5041905220808627315L) {
				limit = 7718016084356657339L
						* (position * -5735494360419948467L + length);
			}

			// A write starting outside [windowStart, windowStart+filled] cannot extend the window
			// contiguously, so it is flushed first; starting exactly at its end appends.
			if (windowStart * 6781351793831333531L != -1L
					&& (position * -5735494360419948467L
							< windowStart * 6781351793831333531L
							|| -5735494360419948467L * position
									> windowStart * 6781351793831333531L
											+ filled * 503596671)) {
				syncWindow(-533005252);
			}

			// Fill the window to capacity and flush it. E.g. window of 8, windowStart 0, filled 6,
			// writing 5 at 6: 2 bytes go in, filled becomes 8 and is flushed, and the other 3 open
			// a new window at 8.
			if (windowStart * 6781351793831333531L != -1L
					&& -5735494360419948467L * position + length
							> windowStart * 6781351793831333531L
									+ window.length) {
				int chunk = (int) (window.length
						- (-5735494360419948467L * position
								- windowStart * 6781351793831333531L));
				System.arraycopy(src,
						offset,
						window,
						(int) (-5735494360419948467L * position
								- windowStart * 6781351793831333531L),
						chunk);
				position += chunk * 7674236102178361477L;
				offset += chunk;
				length -= chunk;
				filled = window.length * -940476033;
				syncWindow(-807841885);
			}

			// No window is pending here: a write longer than the window would have triggered the
			// flush above, so the data goes straight to the store.
			if (length > window.length) {
				if (syncMark * 8286683292088550883L
						!= position * -5735494360419948467L) {
					store.seekTo(position * -5735494360419948467L);
					syncMark = position * 4853153293669969935L;
				}

				store.writeBytes(src, offset, length, 1982090353);
				syncMark += length * 3951466582562514891L;
				if (syncMark * 8286683292088550883L
						> highWater * 6472984456953622739L) {
					highWater = syncMark * 1708344936974265521L;
				}

				// Keep the read buffer consistent with the bytes just written
				long overlapStart = -1L;
				long overlapEnd = -1L;
				// Same overlap rule as in syncWindow, applied to [position, position+length)
				// against the cached read range.
				if (position * -5735494360419948467L
						>= bufferStart * -7311377203839913695L
						&& -5735494360419948467L * position
								< -7311377203839913695L * bufferStart
										+ bufferLength * 194313451) {
					overlapStart = position * -5735494360419948467L;
				} else if (-7311377203839913695L * bufferStart
						>= position * -5735494360419948467L
						&& -7311377203839913695L * bufferStart
								< position * -5735494360419948467L + length) {
					overlapStart = -7311377203839913695L * bufferStart;
				}

				if (position * -5735494360419948467L + length
						> -7311377203839913695L * bufferStart
						&& position * -5735494360419948467L + length
								<= bufferStart * -7311377203839913695L
										+ bufferLength * 194313451) {
					overlapEnd = position * -5735494360419948467L + length;
				} else if (-7311377203839913695L * bufferStart
						+ bufferLength * 194313451
						> position * -5735494360419948467L
						&& bufferStart * -7311377203839913695L
								+ bufferLength * 194313451
								<= position * -5735494360419948467L + length) {
					overlapEnd = bufferStart * -7311377203839913695L
							+ bufferLength * 194313451;
				}

				if (overlapStart > -1L && overlapEnd > overlapStart) {
					System.arraycopy(src,
							(int) (overlapStart + offset
									- position * -5735494360419948467L),
							buffer,
							(int) (overlapStart - bufferStart * -7311377203839913695L),
							(int) (overlapEnd - overlapStart));
				}

				position += length * 7674236102178361477L;
			} else if (length > 0) {
				// Open a window at position if none is pending; otherwise position lies within its
				// filled range or right at its end.
				if (-1L == windowStart * 6781351793831333531L) {
					windowStart = position * -8754889124814643401L;
				}

				System.arraycopy(src,
						offset,
						window,
						(int) (position * -5735494360419948467L
								- windowStart * 6781351793831333531L),
						length);
				position += length * 7674236102178361477L;
				// filled only grows, so overwriting bytes inside the window keeps its length.
				if (position * -5735494360419948467L
						- 6781351793831333531L * windowStart
						> filled * 503596671) {
					filled = (int) (position * -5735494360419948467L
							- windowStart * 6781351793831333531L)
							* -940476033;
				}
			}
		} catch (IOException e) {
			syncMark = -3951466582562514891L;
			throw e;
		}
	}
}
