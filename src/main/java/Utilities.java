import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers the client's classes share: text codecs, checksums, byte arrays and time.
 */
final class Utilities {
	// The client's one-byte text encoding.
	static final Charset TEXT_CHARSET = Charset.forName("windows-1252");

	Utilities() throws Throwable {
		// Not to be made: every helper is static.
		throw new Error();
	}

	static String decodeString(byte[] src, int offset, int length, int guard) {
		// windows-1252 has one byte a character, so length counts both alike.
		return new String(src, offset, length, TEXT_CHARSET);
	}

	static int encodeString(String text, int from, int to, byte[] dst, int offset, short guard) {
		// Characters from to to (to excluded); those the charset lacks become its replacement
		// byte. Returns the bytes written; dst must have room.
		byte[] encoded = text.substring(from, to).getBytes(TEXT_CHARSET);
		System.arraycopy(encoded, 0, dst, offset, encoded.length);
		return encoded.length;
	}

	static String decodeUtf8(byte[] src, int offset, int length, int guard) {
		return new String(src, offset, length, StandardCharsets.UTF_8);
	}

	static int encodeUtf8(byte[] dst, int offset, CharSequence text, int guard) {
		// Returns the byte count: up to 3 a character, 4 for a surrogate pair.
		byte[] encoded = text.toString().getBytes(StandardCharsets.UTF_8);
		System.arraycopy(encoded, 0, dst, offset, encoded.length);
		return encoded.length;
	}

	// CRC-32 of data[start..end).
	static int checksum(byte[] data, int start, int end, int guard) {
		// Standard CRC-32: all ones to start, a reflected table, the complement at the end. An
		// empty range gives 0.
		int crc = -1;
		for (int index = start; index < end; index++) {
			// data[index] is sign-extended, but the mask keeps only its low 8 bits.
			crc = crc >>> 8 ^ Buffer.crc32Table[(crc ^ data[index]) & 255];
		}
		return ~crc;
	}

	// Takes an array of the pools' sizes from BufferPool when one is free.
	static synchronized byte[] allocateBytes(int size, int guard) {
		// Only sizes of exactly 100, 5000 and 30000 come from the pool. The slot is nulled so the
		// pool holds no array in use; pooled arrays keep their old contents, new ones are zeros.
		if (size == 100 && BufferPool.smallCount > 0) {
			byte[] bytes = BufferPool.smallBuffers[--BufferPool.smallCount];
			BufferPool.smallBuffers[BufferPool.smallCount] = null;
			return bytes;
		}
		if (size == 5000 && BufferPool.mediumCount > 0) {
			byte[] bytes = BufferPool.mediumBuffers[--BufferPool.mediumCount];
			BufferPool.mediumBuffers[BufferPool.mediumCount] = null;
			return bytes;
		}
		if (size == 30000 && BufferPool.largeCount > 0) {
			byte[] bytes = BufferPool.largeBuffers[--BufferPool.largeCount];
			BufferPool.largeBuffers[BufferPool.largeCount] = null;
			return bytes;
		}
		return new byte[size];
	}

	/**
	 * The same sum as String.hashCode, wrapping on overflow; an empty name gives 0.
	 */
	static int hashName(String name, int guard) {
		int hash = 0;
		for (int index = 0; index < name.length(); index++) {
			hash = hash * 31 + name.charAt(index);
		}
		return hash;
	}

	// Keeps a large file off the heap once BufferAccessor is initialized.
	static Object wrap(byte[] data, boolean copy, byte guard) {
		if (data == null) {
			return null;
		}
		// Files of 136 bytes or less stay arrays on the heap; copy matters only for them.
		if (data.length > 136 && BufferAccessor.initialized) {
			DirectBufferStore store = new DirectBufferStore();
			store.fillBuffer(data, 1922906279);
			return store;
		}
		// copy keeps the held array apart from the caller's.
		return copy ? data.clone() : data;
	}

	static byte[] unwrap(Object held, boolean copy, int guard) {
		if (held == null) {
			return null;
		}
		if (held instanceof byte[]) {
			return copy ? ((byte[]) held).clone() : (byte[]) held;
		}
		// Anything not an array is taken as a BufferAccessor; copy is not read for it.
		return ((BufferAccessor) held).drainBuffer((byte) 0);
	}

	// Candidate cache directory number attempt, under the home directory.
	static File getCacheDirectory(String game, String mode, int attempt, int guard) {
		// Attempt 0 has no suffix: .game_mode, then .game_mode_1, .game_mode_2 and so on.
		return new File(CacheFiles.homeDirectory, "." + game + "_" + mode + (attempt == 0 ? "" : "_" + attempt));
	}

	// Whether the file opens for reading and writing; with write, its first byte is also written
	// back.
	static boolean isFileUsable(File file, boolean write, int guard) {
		try {
			// Mode rw creates a missing file, so a file that is not there counts as usable when
			// its folder can be written.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			int first = raf.read();
			// Writing the first byte back tries a write without changing the file; an empty file
			// is only opened.
			if (write && first != -1) {
				raf.seek(0L);
				raf.write(first);
			}
			raf.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void setCacheDirectory(File directory, int guard) {
		ResourceCache.cacheDir = directory;
		// File objects of the old directory are dropped.
		ResourceCache.entries.clear();
		ResourceCache.ready = true;
	}

	static File getCacheFile(String name, int guard) {
		// Asking before setCacheDirectory fails.
		if (!ResourceCache.ready) {
			throw new RuntimeException("");
		}
		File file = (File) ResourceCache.entries.get(name);
		if (file == null) {
			file = new File(ResourceCache.cacheDir, name);
			ResourceCache.entries.put(name, file);
		}
		return file;
	}

	static void closeCache(int guard) {
		// An IOException from one flush skips those after it, and is not reported.
		try {
			if (CacheFiles.randomFile != null) {
				CacheFiles.randomFile.flush(0);
			}
			if (CacheFiles.dataFile != null) {
				CacheFiles.dataFile.flush(0);
			}
			if (CacheFiles.masterIndex != null) {
				CacheFiles.masterIndex.flush(0);
			}
			if (SoundBank.indexFiles != null) {
				for (int index = 0; index < SoundBank.indexFiles.length; index++) {
					if (SoundBank.indexFiles[index] != null) {
						SoundBank.indexFiles[index].flush(0);
					}
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Unpacks a container: [type][length] then, when packed, [unpacked length], then the bytes.
	 * Type 0 is stored as is, 1 is bzip2 without its 4-byte stream header (blocks of 100k), 2 is
	 * gzip. Bytes after the container (a version) are left alone.
	 */
	static byte[] inflate(byte[] container, byte guard) {
		Buffer buffer = new Buffer(container);
		int type = buffer.readUnsignedByte(0);
		int length = buffer.readInt(0);
		// length must fit after the 5-byte header, less the 4 bytes of unpacked length when
		// packed. Example: a 105-byte stored container holds at most 100 bytes.
		if (length < 0 || length > container.length - 5 - (type == 0 ? 0 : 4)) {
			throw new RuntimeException("");
		}
		if (type == 0) {
			byte[] data = new byte[length];
			buffer.readBytes(data, 0, length, (byte) 0);
			return data;
		}
		int size = buffer.readInt(0);
		// A negative unpacked length cannot size an array.
		if (size < 0) {
			throw new RuntimeException("");
		}
		byte[] data = new byte[size];
		if (type == 1) {
			// The bzip2 state and block array are shared, hence the lock.
			synchronized (CoderHolder.instance) {
				// Starts at byte 9, past type, length and unpacked length.
				decompressBzip2(CoderHolder.instance, data, container, 9);
			}
		} else {
			// The inflater is shared too; it reads on from the buffer after the unpacked length.
			synchronized (CacheArchive.inflater) {
				CacheArchive.inflater.inflateInto(buffer, data, 0);
			}
		}
		return data;
	}

	// The block being decoded: each entry is a byte and, above it, the position of the next.
	static int[] bzipBlock;

	static void decompressBzip2(CompressionState state, byte[] output, byte[] input, int start) {
		state.input = input;
		state.nextIn = start;
		state.output = output;
		state.nextOut = 0;
		state.availOut = output.length;
		state.bitBuffer = 0;
		state.bitsLive = 0;
		// The stream header that would give the block size is not there, so it is fixed at 100k.
		state.blockSize100k = 1;
		if (bzipBlock == null) {
			// Made once, 100000 entries, and kept for every later block.
			bzipBlock = new int[state.blockSize100k * 100000];
		}
		// 0x31 starts a block's magic; any other byte, the end-of-stream magic among them, ends
		// the loop. It also ends once the output is full.
		while (state.availOut > 0 && bzipBits(state, 8) == 0x31) {
			// The rest of the block magic, then the block's CRC.
			bzipBits(state, 24);
			// 8 + 24 + these 16 bits make the 48-bit magic; the next two reads are the 32-bit CRC,
			// which is not checked.
			bzipBits(state, 16);
			bzipBits(state, 16);
			bzipBits(state, 16);
			// The randomised bit: randomised blocks are refused.
			if (bzipBits(state, 1) != 0) {
				throw new RuntimeException("");
			}
			// The row of the sorted rotations that is the block itself, where undoing the sort
			// starts.
			state.origPtr = bzipBits(state, 24);
			decodeBzipBlock(state);
		}
		state.input = null;
		state.output = null;
	}

	static int bzipBits(CompressionState state, int count) {
		while (state.bitsLive < count) {
			// Bits come most significant first, a byte at a time. No count asked here is above 24,
			// so the int holds every live bit.
			state.bitBuffer = state.bitBuffer << 8 | state.input[state.nextIn++] & 255;
			state.bitsLive += 8;
		}
		state.bitsLive -= count;
		// Example: with 0xAB buffered and 8 live, count 4 gives 0xA and leaves 4 live.
		return state.bitBuffer >>> state.bitsLive & (1 << count) - 1;
	}

	static void decodeBzipBlock(CompressionState state) {
		state.inUseCount = 0;
		// A 16-bit map of the 16-byte ranges used, then a map of each used range: the bytes the
		// block holds, in order.
		int used16 = bzipBits(state, 16);
		for (int high = 0; high < 16; high++) {
			state.inUse16[high] = (used16 & 0x8000 >> high) != 0;
		}
		for (int high = 0; high < 16; high++) {
			if (state.inUse16[high]) {
				int used = bzipBits(state, 16);
				for (int low = 0; low < 16; low++) {
					if ((used & 0x8000 >> low) != 0) {
						state.seqToUnseq[state.inUseCount++] = (byte) (high * 16 + low);
					}
				}
			}
		}
		// Symbols: RUNA, RUNB, a rank for each used byte but the front one, and end of block.
		int alphaSize = state.inUseCount + 2;
		int tables = bzipBits(state, 3);
		// One selector a group of symbols, naming the table that codes it.
		int selectors = bzipBits(state, 15);
		for (int index = 0; index < selectors; index++) {
			int rank = 0;
			// Unary: each 1 bit is one more rank, a 0 ends it.
			while (bzipBits(state, 1) != 0) {
				rank++;
			}
			state.selectorMtf[index] = (byte) rank;
		}
		// Move-to-front over the table numbers, with room for 6 tables, the most bzip2 allows.
		byte[] order = {0, 1, 2, 3, 4, 5};
		for (int index = 0; index < selectors; index++) {
			int rank = state.selectorMtf[index];
			byte table = order[rank];
			for (; rank > 0; rank--) {
				order[rank] = order[rank - 1];
			}
			order[0] = table;
			state.selector[index] = table;
		}
		for (int table = 0; table < tables; table++) {
			// Lengths are deltas from a 5-bit start: for each symbol, while a 1 bit comes, the
			// next bit 0 adds one and 1 takes one.
			int length = bzipBits(state, 5);
			int min = 32;
			int max = 0;
			for (int symbol = 0; symbol < alphaSize; symbol++) {
				while (bzipBits(state, 1) != 0) {
					length += bzipBits(state, 1) == 0 ? 1 : -1;
				}
				state.codeLengths[table][symbol] = (byte) length;
				min = Math.min(min, length);
				max = Math.max(max, length);
			}
			state.minLengths[table] = min;
			int[] limit = state.limit[table];
			int[] base = state.base[table];
			int[] perm = state.perm[table];
			int next = 0;
			// perm lists symbols shortest code first, in symbol order within a length: canonical
			// Huffman order.
			for (int bits = min; bits <= max; bits++) {
				for (int symbol = 0; symbol < alphaSize; symbol++) {
					if (state.codeLengths[table][symbol] == bits) {
						perm[next++] = symbol;
					}
				}
			}
			// base first counts the symbols of each length, one place up, then sums them into the
			// count of shorter codes.
			java.util.Arrays.fill(base, 0, 24, 0);
			for (int symbol = 0; symbol < alphaSize; symbol++) {
				base[state.codeLengths[table][symbol] + 1]++;
			}
			for (int bits = 1; bits < 24; bits++) {
				base[bits] += base[bits - 1];
			}
			int code = 0;
			// limit[bits] is the largest code of that length. Example: lengths 1, 2, 2 give codes
			// 0, 10, 11, limit[1] = 0 and limit[2] = 3.
			for (int bits = min; bits <= max; bits++) {
				code += base[bits + 1] - base[bits];
				limit[bits] = code - 1;
				code <<= 1;
			}
			for (int bits = min + 1; bits <= max; bits++) {
				// base[bits] becomes the offset that turns a code of that length into its place in
				// perm. Example: for lengths 1, 2, 2, base[2] = 1, so code 11 is perm[2].
				base[bits] = (limit[bits - 1] + 1 << 1) - base[bits];
			}
		}

		// Symbols: runs of the front byte (RUNA 0, RUNB 1), move-to-front ranks, end of block.
		int endOfBlock = state.inUseCount + 1;
		for (int index = 0; index < 256; index++) {
			// The move-to-front list starts as the identity over the places of the used bytes.
			state.mtfa[index] = (byte) index;
		}
		java.util.Arrays.fill(state.byteCounts, 0);
		int count = 0;
		int run = 0;
		int runWeight = 1;
		int group = -1;
		int left = 0;
		while (true) {
			if (left == 0) {
				// Each group of groupSize symbols switches to its selected table.
				group++;
				left = state.groupSize;
			}
			left--;
			int table = state.selector[group];
			int bits = state.minLengths[table];
			int code = bzipBits(state, bits);
			// While the code is above this length's limit, it is one bit longer.
			while (code > state.limit[table][bits]) {
				bits++;
				code = code << 1 | bzipBits(state, 1);
			}
			int symbol = state.perm[table][code - state.base[table][bits]];
			if (symbol <= 1) {
				// Runs are bijective base 2: RUNA adds 1 times the weight, RUNB 2 times, the
				// weight doubling. Example: RUNB then RUNA gives 2 + 2 = 4.
				run += runWeight << symbol;
				runWeight <<= 1;
				continue;
			}
			// A run ends at the first other symbol and repeats the byte at the list's front.
			if (run > 0) {
				int value = state.seqToUnseq[state.mtfa[0] & 255] & 255;
				state.byteCounts[value] += run;
				while (run-- > 0) {
					bzipBlock[count++] = value;
				}
				run = 0;
				runWeight = 1;
			}
			if (symbol == endOfBlock) {
				break;
			}
			// Symbol n is rank n - 1: rank 0, the front byte, is only ever coded as runs.
			int rank = symbol - 1;
			byte front = state.mtfa[rank];
			System.arraycopy(state.mtfa, 0, state.mtfa, 1, rank);
			state.mtfa[0] = front;
			int value = state.seqToUnseq[front & 255] & 255;
			state.byteCounts[value]++;
			bzipBlock[count++] = value;
		}

		// Undoes the sort: each entry learns where the next byte of the block is.
		state.cumulativeCounts[0] = 0;
		for (int value = 0; value < 256; value++) {
			// cumulativeCounts[v] is how many bytes of the block sort below v.
			state.cumulativeCounts[value + 1] = state.cumulativeCounts[value] + state.byteCounts[value];
		}
		for (int index = 0; index < count; index++) {
			int value = bzipBlock[index] & 255;
			// The low 8 bits keep the byte; above them goes the link to the next one. A block of
			// at most 100000 fits the 24 bits left.
			bzipBlock[state.cumulativeCounts[value]++] |= index << 8;
		}

		// Undoes the first run-length step: four equal bytes are followed by a repeat count.
		state.tPos = bzipBlock[state.origPtr] >>> 8;
		int same = 0;
		int last = -1;
		// Stops when the output is full; the rest of the block is dropped.
		for (int index = 0; index < count && state.availOut > 0; index++) {
			int entry = bzipBlock[state.tPos];
			int value = entry & 255;
			state.tPos = entry >>> 8;
			// After four equal bytes the next one is a count of further copies (0 to 255), not
			// data.
			if (same == 4) {
				for (; value > 0 && state.availOut > 0; value--) {
					state.output[state.nextOut++] = (byte) last;
					state.availOut--;
				}
				same = 0;
				continue;
			}
			// The count byte resets the tally, so it never starts a run of its own.
			same = value == last ? same + 1 : 1;
			last = value;
			state.output[state.nextOut++] = (byte) value;
			state.availOut--;
		}
	}

	// Copies a paletted image's rows; index 0 is transparent.
	static void drawIndexedPixels(int[] dst, byte[] indices, int[] palette, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip) {
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int index = indices[srcPos++] & 255;
				// Index 0 leaves the destination pixel as it was.
				if (index != 0) {
					dst[dstPos] = palette[index];
				}
				dstPos++;
			}
			// The skips carry both positions on to the next row: each stride less the width.
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	static long currentTimeMillis(int guard) {
		return System.currentTimeMillis();
	}

	static void sleep(long millis) {
		try {
			// An interrupt only ends the sleep early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	static int gcd(int a, int b, int guard) {
		// Euclid; gcd(a, 0) is a.
		while (b != 0) {
			int rest = a % b;
			a = b;
			b = rest;
		}
		return a;
	}

	static GameMode[] getGameModes(int guard) {
		return new GameMode[] {GameMode.GAME, GameMode.BETA};
	}

	// The element whose id is id, or null.
	static Object findById(ByteMapper[] values, int id, int guard) {
		// The first match wins; an empty array gives null.
		for (int index = 0; index < values.length; index++) {
			if (values[index].map((byte) 0) == id) {
				return values[index];
			}
		}
		return null;
	}

	static void reportError(String message, Throwable error, int guard) {
		System.err.println("error: " + message);
		if (error != null) {
			error.printStackTrace();
		}
	}

	// Fills the 16-bit HSL (hue 6 bits, saturation 3, lightness 7) to RGB table.
	static void initTables(byte guard) {
		for (int hsl = 0; hsl < 65536; hsl++) {
			// Hue and saturation sit in the middle of their step: 1/128 is half of 1/64, 1/16 half
			// of 1/8.
			double hue = (hsl >> 10 & 63) / 64.0 + 0.0078125;
			double saturation = (hsl >> 7 & 7) / 8.0 + 0.0625;
			double lightness = (hsl & 127) / 128.0;
			double q = lightness < 0.5 ? lightness * (1.0 + saturation) : lightness + saturation - lightness * saturation;
			double p = 2.0 * lightness - q;
			// Raising each channel to 0.8 brightens it; 256 with the clamp below keeps full
			// channels at 255.
			int red = (int) (Math.pow(hueToRgb(p, q, hue + 1.0 / 3.0), 0.8) * 256.0);
			int green = (int) (Math.pow(hueToRgb(p, q, hue), 0.8) * 256.0);
			int blue = (int) (Math.pow(hueToRgb(p, q, hue - 1.0 / 3.0), 0.8) * 256.0);
			int rgb = Math.min(red, 255) << 16 | Math.min(green, 255) << 8 | Math.min(blue, 255);
			// Black becomes 1, since pixel 0 is transparent to the copy routines below.
			MathTables.gammaTable[hsl] = rgb == 0 ? 1 : rgb;
		}
	}

	static double hueToRgb(double p, double q, double hue) {
		// Wraps the hue once into 0 to 1; it comes in between -1/3 and 4/3.
		if (hue < 0.0) {
			hue += 1.0;
		} else if (hue > 1.0) {
			hue -= 1.0;
		}
		// The standard HSL piecewise: rising over the first sixth, flat to 1/2, falling to 2/3,
		// then p.
		if (hue < 1.0 / 6.0) {
			return p + (q - p) * 6.0 * hue;
		}
		if (hue < 0.5) {
			return q;
		}
		if (hue < 2.0 / 3.0) {
			return p + (q - p) * (2.0 / 3.0 - hue) * 6.0;
		}
		return p;
	}

	static void attachKeyListener(Component component, int guard) {
		// The key listener is kept in InputState.instance; the mouse listener below is a separate
		// InputState.
		InputState.instance = new InputState();
		component.addKeyListener(InputState.instance);
		component.addFocusListener(InputState.instance);
	}

	static void attachMouseListener(Component component, int guard) {
		InputState listener = new InputState();
		component.addMouseListener(listener);
		component.addMouseMotionListener(listener);
	}

	static SpriteSet createWheelHandler(int guard) {
		return new SpriteSet();
	}

	// 1 fixed: the canvas keeps the start-up size; 2 resizable: it fills the applet. A changed
	// mode is saved with the preferences.
	static void setWindowMode(int mode, int guard) {
		client.resizeTime = 0L;
		// Only mode 2 is resizable; any other mode keeps the fixed size.
		client.resizable = mode == 2;
		if (mode == 2) {
			CanvasHolder.canvas.setSize(client.instance.getSize());
		} else {
			CanvasHolder.canvas.setSize(Viewport.width * -766150561, ColorModel2.canvasHeight * -398584821);
		}
		client.instance.resizePending = true;
		// Only a changed mode is written, so setting the same mode costs no file write.
		if (GzipInflater.settings.windowMode * 2061921183 != mode) {
			GzipInflater.settings.windowMode = mode * -372772769;
			// A failed save is ignored; the mode still holds for this run.
			try {
				FileStore file = openPreferences("", SortEntry.environment.cacheName, true, 0);
				Buffer data = GzipInflater.settings.serialize(0);
				file.writeBytes(data.data, 0, data.position * -516453963, 0);
				file.closeFile(0);
			} catch (Exception e) {
			}
		}
	}

	// Takes the mouse as the listener left it, and its click, for this tick.
	static void pollInput(int guard) {
		// mouseIdle counts ticks with no click and no movement; any change sets it back to 0.
		client.mouseIdle = InputState.pendingClick != 0 || client.cursorX != InputState.mouseX || client.cursorY != InputState.mouseY ? 0 : client.mouseIdle + 1;
		client.cursorX = InputState.mouseX;
		client.cursorY = InputState.mouseY;
		InputState.click = InputState.pendingClick;
		client.clickedX = InputState.pendingClickX;
		client.clickedY = InputState.pendingClickY;
		// The pending click is taken, so each click is seen for one tick only.
		InputState.pendingClick = 0;
	}

	// Ticks since a key was last pressed or typed.
	static void pollKeyboard(short guard) {
		boolean typed = InputState.readIndex * 1264921861 != InputState.processedIndex * -262137393;
		// keyIdle stays 0 while keys are held or typed keys wait unread.
		client.keyIdle = InputState.pressedCount * -741814231 > 0 || typed ? 0 : client.keyIdle + 1;
	}

	// The loading steps, one a tick: 0 ask for the master table, 1 open an archive over each
	// index, 2 wait for their reference tables, 3 wait for the title screen's images and font,
	// then show it (state 5) while 4 loads the config archive, then state 10. The rest of the
	// cache comes on in the background.
	static void updateLoading(byte guard) {
		if (client.loadIndex == 0) {
			if (NetState.tableCrcs == null) {
				// Asked again each tick until the master table comes; requestGroup ignores a
				// repeat that is already urgent.
				requestGroup(null, 255, 255, true);
				return;
			}
			client.loadIndex = 1;
		}
		if (client.loadIndex == 1) {
			// One archive a store, over every index file, groups of up to 1000000 bytes.
			CacheEntry.archives = new CacheEntry[SoundBank.indexFiles.length];
			for (int index = 0; index < CacheEntry.archives.length; index++) {
				SoundBank store = new SoundBank(index, CacheFiles.dataFile, SoundBank.indexFiles[index], 1000000);
				CacheEntry.archives[index] = new CacheEntry(index, store, AudioState.soundBank, true, false);
			}
			// Starts audio once, since loadIndex 1 runs a single time.
			startAudio(CanvasHolder.canvas);
			ColorDefinition.configArchive = CacheEntry.archives[2];
			ActionType.handler = CacheEntry.archives[8];
			AssetArchives.secondary = CacheEntry.archives[13];
			openModelArchives(CacheEntry.archives);
			ProjectileSpec.interfaceArchive = CacheEntry.archives[3];
			client.loadIndex = 2;
		}
		if (client.loadIndex == 2) {
			client.loadCount = 0;
			for (int index = 0; index < CacheEntry.archives.length; index++) {
				// Every archive is asked each tick, so all the tables download together.
				if (CacheEntry.archives[index].loadTable()) {
					client.loadCount++;
				}
			}
			if (client.loadCount < CacheEntry.archives.length) {
				return;
			}
			client.loadIndex = 3;
		}
		if (client.loadIndex == 3) {
			int background = ActionType.handler.getGroupId("background", (byte) 0);
			int title = ActionType.handler.getGroupId("title", (byte) 0);
			int font = ActionType.handler.getGroupId("font", (byte) 0);
			// The font counts twice: its images in the sprites archive, its widths in the metrics
			// one.
			client.loadCount = (ActionType.handler.isFileReady(background, 0, 0) ? 1 : 0) + (ActionType.handler.isFileReady(title, 0, 0) ? 1 : 0)
					+ (ActionType.handler.isFileReady(font, 0, 0) ? 1 : 0) + (AssetArchives.secondary.isFileReady(font, 0, 0) ? 1 : 0);
			if (client.loadCount < 4) {
				return;
			}
			LoginAssets.background = loadSprite(ActionType.handler, background, 0, (byte) 0);
			ClientText.titleAsset = loadSprite(ActionType.handler, title, 0, (byte) 0);
			SizeClass.registry = new Registry();
			SizeClass.registry.font = loadAsset(ActionType.handler, AssetArchives.secondary, font, 0, 0);
			client.loadIndex = 4;
			// State 5 shows the title screen with the loading message while config loads.
			client.gameState = 5 * 1236249125;
		}
		if (client.loadIndex == 4 && ColorDefinition.configArchive.ensureGroupsLoaded(0)) {
			client.loadIndex = 5;
			client.gameState = 10 * 1236249125;
		}
	}

	// The loading bar's percent and message for the step updateLoading is at.
	static void updateProgress(byte guard) {
		int percent;
		if (client.loadIndex < 2) {
			percent = 10;
			TextUtil.loadingText = "Connecting to update server";
		} else if (client.loadIndex == 2) {
			// Example: 16 archives with 8 tables in give 10 + 30 * 8 / 16 = 25 percent.
			percent = 10 + 30 * client.loadCount / CacheEntry.archives.length;
			TextUtil.loadingText = "Loading update list - " + client.loadCount * 100 / CacheEntry.archives.length + "%";
		} else if (client.loadIndex == 3) {
			// 5 a file: 40 with none of the four, 60 with all.
			percent = 40 + 5 * client.loadCount;
			TextUtil.loadingText = "Loading title screen - " + client.loadCount * 25 + "%";
		} else {
			// From step 4 on the bar is full.
			percent = 100;
			TextUtil.loadingText = "Loading config";
		}
		TextUtil.loadingPercent = percent * 1130807123;
	}

	// The title screen's keys: what is typed goes into the field in use; tab, or enter on the
	// name, moves to the other field; enter on the password logs in (state 20).
	static void updateLogin(client client, int guard) {
		int end = InputState.processedIndex * -262137393;
		// Walks the 128-entry key ring from readIndex up to processedIndex, wrapping after 127;
		// neither index is moved here.
		for (int index = InputState.readIndex * 1264921861; index != end; index = index + 1 & 0x7f) {
			char character = (char) client.keyBuffer[index];
			boolean password = client.fieldIndex == 1;
			String text = password ? LoginAssets.password : LoginAssets.username;
			// Enter on the password logs in instead of switching fields.
			if (character == '\n' && password) {
				startLogin();
				continue;
			}
			if (character == '\t' || character == '\n') {
				client.fieldIndex = 1 - client.fieldIndex;
				continue;
			}
			if (character == '\b') {
				// Backspace on an empty field leaves it empty.
				text = text.substring(0, Math.max(text.length() - 1, 0));
			} else if (character >= 32 && character != 127 && text.length() < (password ? 20 : 12)) {
				text += character;
			}
			if (password) {
				LoginAssets.password = text;
			} else {
				LoginAssets.username = text;
			}
		}
	}

	static void startLogin() {
		int state = client.gameState * -202743379;
		// Only from the title screen states 10 and 11.
		if (state != 10 && state != 11) {
			return;
		}
		if (LoginAssets.username.isEmpty() || LoginAssets.password.isEmpty()) {
			client.loginMessage = "Enter your username & password.";
			return;
		}
		client.loginMessage = "Connecting to server...";
		client.loginStage = 0;
		client.gameState = 20 * 1236249125;
	}

	// The login in state 20, and in 40 the same again to reconnect; in 45 the wait for the
	// world's first packet, then the region load (state 25).
	static void updateConnection(int guard) {
		int state = client.gameState * -202743379;
		if (state == 45) {
			try {
				if (readPacket() && client.packetType == 0) {
					client.packetType = -1;
					changeRegion();
				}
			} catch (IOException e) {
				connectionLost();
			}
			return;
		}
		boolean reconnect = state == 40;
		try {
			if (client.loginStage == 0) {
				// A reconnect waits 100 ticks before each try; connectionLost starts the timer at
				// 100, so the first try is at once.
				if (reconnect && ++client.reconnectTimer < 100) {
					return;
				}
				LoginAssets.socketTask = Bitmap.toolkit.openSocket(HostInfo.codeHost, ChatMessage.serverPort * 1776855889, 0);
				client.loginIndex = 0;
				client.loginStage = 1;
			}
			// 1500 ticks for the whole exchange, then reply -1.
			if (++client.loginIndex > 1500) {
				loginFailed(reconnect, -1);
				return;
			}
			if (client.loginStage == 1) {
				if (LoginAssets.socketTask.state == 2) {
					// State 2: the toolkit could not open the socket.
					loginFailed(reconnect, -2);
					return;
				}
				if (LoginAssets.socketTask.state == 0) {
					return;
				}
				TaskRunner.worker = new SoundCodec((Socket) LoginAssets.socketTask.value, Bitmap.toolkit);
				// The one-byte greeting; the server answers with a reply byte and an 8-byte seed.
				TaskRunner.worker.write(new byte[] {14}, 0, 1, 0);
				client.loginStage = 2;
			}
			SoundCodec stream = TaskRunner.worker;
			if (client.loginStage == 2) {
				// Waits until the reply byte and all 8 seed bytes are in, so the reads below never
				// wait.
				if (stream.available(0) < 9) {
					return;
				}
				int reply = stream.read(0);
				if (reply != 0) {
					loginFailed(reconnect, reply);
					return;
				}
				client.serverSeed = 0L;
				for (int index = 0; index < 8; index++) {
					// The seed is big-endian.
					client.serverSeed = client.serverSeed << 8 | stream.read(0);
				}
				sendLogin(stream, reconnect);
				client.loginStage = 3;
			}
			if (client.loginStage == 3 && stream.available(0) > 0) {
				int reply = stream.read(0);
				if (reply != 2) {
					loginFailed(reconnect, reply);
					return;
				}
				// The outgoing cipher takes the seeds as sent; the incoming one takes each seed
				// plus 50, so the two directions differ.
				client.outBuffer.initGenerator(LoginAssets.seeds, 0);
				for (int index = 0; index < 4; index++) {
					LoginAssets.seeds[index] += 50;
				}
				client.inBuffer.initGenerator(LoginAssets.seeds, 0);
				client.loginStage = 0;
				client.loginMessage = null;
				client.loginRetries = 0;
				client.packetType = -1;
				// State 45 waits for the region packet.
				client.gameState = 45 * 1236249125;
			}
		} catch (IOException e) {
			loginFailed(reconnect, -2);
		}
	}

	// The login block: [16, or 18 to reconnect][length, 2][revision, 4] and, sealed with the
	// server's public key, [10][the four cipher seeds, the server's seed the last two][name]
	// [password].
	static void sendLogin(SoundCodec stream, boolean reconnect) throws IOException {
		// Two random seeds from the client, then the server's seed, high 32 bits then low.
		LoginAssets.seeds = new int[] {(int) (Math.random() * 9.9999999E7), (int) (Math.random() * 9.9999999E7), (int) (client.serverSeed >> 32), (int) client.serverSeed};
		Buffer block = client.loginBuffer;
		block.position = 0;
		block.writeByte(10, 0);
		for (int index = 0; index < 4; index++) {
			block.writeInt(LoginAssets.seeds[index], (byte) 0);
		}
		block.writeStringRaw(LoginAssets.username, (byte) 0);
		block.writeStringRaw(LoginAssets.password, (byte) 0);
		// Sealed before the length is taken: the header gives the sealed block's length.
		block.encryptRsa(LoginAssets.EXPONENT, LoginAssets.MODULUS, (byte) 0);
		int length = block.position * -516453963;
		Buffer packet = client.outBuffer;
		packet.position = 0;
		packet.writeByte(reconnect ? 18 : 16, 0);
		// The length counts the 4-byte revision as well as the sealed block.
		packet.writeShort(length + 4, 0);
		packet.writeInt(115, (byte) 0);
		packet.writeBytes(block.data, 0, length, 0);
		stream.write(packet.data, 0, packet.position * -516453963, 0);
	}

	// A refused login goes back to the title screen with its message; a reconnect that cannot
	// get through tries again, and after 15 tries gives up.
	static void loginFailed(boolean reconnect, int reply) {
		if (TaskRunner.worker != null) {
			TaskRunner.worker.stop(0);
			TaskRunner.worker = null;
		}
		client.loginStage = 0;
		// Only a reconnect with a local failure (a negative reply) tries again; a refusal from the
		// server always goes back to the title screen.
		if (reconnect && reply < 0 && ++client.loginRetries < 15) {
			// reconnectTimer 0 waits the full 100 ticks before the next try.
			client.reconnectTimer = 0;
			return;
		}
		client.loginMessage = reply == -1 ? "No response from server." : reply == -2 ? "Error connecting to server." : reply == 3 ? "Invalid username or password."
				: reply == 4 ? "Your account has been disabled." : reply == 5 ? "Your account is already logged in." : reply == 6 ? "The game has been updated! Please reload."
				: reply == 7 ? "This world is full." : "Unexpected server response: " + reply;
		client.gameState = 10 * 1236249125;
	}

	// The size of each packet the game server sends: -1 a byte gives it, -2 two bytes.
	static final int[] PACKET_SIZES = new int[256];

	static {
		// Sizes of opcodes 0 to 12 match what handlePacket reads; every other opcode counts as
		// size 0.
		PACKET_SIZES[0] = 4;
		PACKET_SIZES[1] = 7;
		PACKET_SIZES[2] = 9;
		PACKET_SIZES[3] = 2;
		PACKET_SIZES[4] = 14;
		PACKET_SIZES[5] = 8;
		PACKET_SIZES[6] = 8;
		PACKET_SIZES[7] = -1;
		PACKET_SIZES[8] = 6;
		PACKET_SIZES[9] = 6;
		PACKET_SIZES[10] = 2;
		PACKET_SIZES[11] = 2;
		PACKET_SIZES[12] = -1;
	}

	/**
	 * Reads the game server's next packet into inBuffer once all of it has come: its opcode,
	 * ciphered, in client.packetType (-1 while none is begun), its size in client.packetSize.
	 */
	static boolean readPacket() throws IOException {
		SoundCodec stream = TaskRunner.worker;
		BitStream in = client.inBuffer;
		// -1 until an opcode is read. The opcode and size stay between calls, so a packet that has
		// partly come is finished on a later tick.
		if (client.packetType == -1) {
			if (stream.available(0) < 1) {
				return false;
			}
			in.position = 0;
			// The opcode byte goes into the buffer for readOpcode to decipher.
			in.data[0] = (byte) stream.read(0);
			client.packetType = in.readOpcode(0);
			client.packetSize = PACKET_SIZES[client.packetType];
		}
		if (client.packetSize == -1) {
			if (stream.available(0) < 1) {
				return false;
			}
			// The size replaces the -1, so a later call does not read it again.
			client.packetSize = stream.read(0);
		} else if (client.packetSize == -2) {
			if (stream.available(0) < 2) {
				return false;
			}
			// Two size bytes, high first.
			client.packetSize = stream.read(0) << 8 | stream.read(0);
		}
		// The whole body must be in before it is read, so the reads below never wait.
		if (stream.available(0) < client.packetSize) {
			return false;
		}
		// The body overwrites the opcode byte from position 0.
		in.position = 0;
		for (int index = 0; index < client.packetSize; index++) {
			in.data[index] = (byte) stream.read(0);
		}
		return true;
	}

	// The region packet: the player's tile [x, 2][y, 2]; the region around it is loaded (state
	// 25).
	static void changeRegion() {
		int x = client.inBuffer.readUnsignedShort(0);
		int y = client.inBuffer.readUnsignedShort(0);
		// Tiles to 8-tile chunks.
		client.regionX = x >> 3;
		client.regionY = y >> 3;
		client.loadingStage = 0;
		client.gameState = 25 * 1236249125;
	}

	// The game server's stream failed: state 40 shows it and logs in again.
	static void connectionLost() {
		if (TaskRunner.worker != null) {
			TaskRunner.worker.stop(0);
			TaskRunner.worker = null;
		}
		client.loginStage = 0;
		client.loginRetries = 0;
		// 100 lets the first reconnect try go on the next tick.
		client.reconnectTimer = 100;
		client.gameState = 40 * 1236249125;
	}

	static void repaintWindow(int guard) {
		client.instance.pendingRefresh = false;
		client.instance.fullRedrawRequested = true;
	}

	// A frame buffer the size of the canvas.
	static void resizeCanvas(int guard) {
		Dimension size = CanvasHolder.canvas.getSize();
		CanvasSize.canvasWidth = size.width * 1607919227;
		ResourceHolder.canvasHeight = size.height * 1503229673;
		AwtBitmap bitmap = new AwtBitmap();
		// At least 1 by 1, so a collapsed canvas still gets a buffer.
		bitmap.initialize(Math.max(size.width, 1), Math.max(size.height, 1), CanvasHolder.canvas, 0);
		VertexNormal.screenBuffer = bitmap;
	}

	static void clearScreen(byte guard) {
		try {
			Graphics graphics = CanvasHolder.canvas.getGraphics();
			graphics.setColor(Color.black);
			graphics.fillRect(0, 0, CanvasHolder.canvas.getWidth(), CanvasHolder.canvas.getHeight());
		} catch (Exception e) {
		}
	}

	// Draws a box of text lines, split at ClientText.lineBreak, in the middle of the raster.
	static void drawLoadingText(String text, boolean redrawAll, int guard) {
		if (SizeClass.registry == null) {
			return;
		}
		ArchiveAsset font = SizeClass.registry.font;
		// quote matches the break text as it is, not as a pattern.
		String[] lines = text.split(java.util.regex.Pattern.quote(ClientText.lineBreak));
		int width = 0;
		for (int line = 0; line < lines.length; line++) {
			width = Math.max(width, font.textWidth(lines[line]));
		}
		// 10 pixels of margin each side, 5 above and below the lines.
		width += 20;
		int height = lines.length * font.height + 10;
		int x = (RenderTarget.stride - width) / 2;
		int y = (RenderTarget.viewHeight - height) / 2;
		// A white box with a black inside: a 1-pixel border.
		fillRect(x, y, width, height, 0xffffff);
		fillRect(x + 1, y + 1, width - 2, height - 2, 0);
		for (int line = 0; line < lines.length; line++) {
			font.drawCentered(lines[line], RenderTarget.stride / 2, y + 5 + line * font.height, 0xffffff);
		}
	}

	// The title screen: the background across the raster, the title image, and the loading
	// message while loading goes on (state 5), else the login message and both fields.
	static void drawLoginScreen(Sprite background, Sprite title, Registry registry, boolean redrawAll, int guard) {
		int width = RenderTarget.stride;
		int height = RenderTarget.viewHeight;
		if (background != null) {
			background.drawStretched(0, 0, width, height);
		}
		if (title != null) {
			title.draw((width - title.sourceWidth) / 2, 20);
		}
		if (registry == null) {
			return;
		}
		ArchiveAsset font = registry.font;
		int y = height / 2;
		if (client.gameState * -202743379 == 5) {
			font.drawCentered(TextUtil.loadingText, width / 2, y, 0xffffff);
			return;
		}
		if (client.loginMessage != null) {
			font.drawCentered(client.loginMessage, width / 2, y - 2 * font.height, 0xffff00);
		}
		// The cursor shows for 20 cycles of every 40.
		String cursor = AppletShell.cycle % 40 < 20 ? "|" : "";
		font.drawText("Username: " + LoginAssets.username + (client.fieldIndex == 0 ? cursor : ""), width / 2 - 100, y, 0xffffff);
		font.drawText("Password: " + "*".repeat(LoginAssets.password.length()) + (client.fieldIndex == 1 ? cursor : ""), width / 2 - 100, y + font.height + 4, 0xffffff);
	}

	// The inventory slot whose item is being dragged (from client.draggedSpec).
	static int dragSlot;

	/**
	 * Loads an interface into GroupComparator.groupTable: each file of its group in the interface
	 * archive is a component, decoded in the layout its first byte picks (0xFF the newer one).
	 * False while the group has not come (it is asked for), or when there is no such interface.
	 */
	static boolean loadInterface(int group) {
		CacheArchive archive = ProjectileSpec.interfaceArchive;
		if (GroupComparator.groupTable == null) {
			// Made on first use, a slot for each group of the interface archive.
			GroupComparator.groupTable = new ProjectileSpec[archive.getGroupCount(0)][];
			ProjectileSpec.loadedInterfaces = new boolean[GroupComparator.groupTable.length];
		}
		// A group the archive lists no files for is no interface.
		if (group < 0 || group >= ProjectileSpec.loadedInterfaces.length || archive.files[group] == null) {
			return false;
		}
		if (ProjectileSpec.loadedInterfaces[group]) {
			return true;
		}
		if (!archive.isGroupLoaded(group, (byte) 0)) {
			return false;
		}
		ProjectileSpec[] components = GroupComparator.groupTable[group] = new ProjectileSpec[archive.getFileCount(group, 0)];
		for (int index = 0; index < components.length; index++) {
			byte[] data = archive.getFile(group, index, 0);
			if (data != null) {
				ProjectileSpec component = components[index] = new ProjectileSpec();
				// Interface << 16 | index, the form getComponent takes apart.
				component.componentId = (group << 16 | index) * -1215669939;
				// A first byte of 0xFF, -1 as a signed byte, picks readBody.
				if (data[0] == -1) {
					component.readBody(new Buffer(data), 0);
				} else {
					component.readHeader(new Buffer(data), 0);
				}
			}
		}
		return ProjectileSpec.loadedInterfaces[group] = true;
	}

	// The component of an id (interface << 16 | index), or null while its interface is not loaded.
	static ProjectileSpec getComponent(int id) {
		// An interface not yet loaded acts as empty, so its components come out null.
		ProjectileSpec[] components = loadInterface(id >>> 16) ? GroupComparator.groupTable[id >>> 16] : new ProjectileSpec[0];
		// Example: id 0x00030005 is component 5 of interface 3.
		return (id & 0xffff) < components.length ? components[id & 0xffff] : null;
	}

	// Packet 11: the interface to show (rootWidget, whose first value -957146405 stands for -1, none).
	static void openInterface(int id) {
		client.rootWidget = id * 957146405;
		loadInterface(id);
	}

	// Packet 12, an inventory's items: [component id, 4][count, 1], then of each slot from the
	// first [item, 2 (0 none)][count, 2]; the slots after them are emptied.
	static void updateInventory(Buffer in) {
		int id = in.readInt(0);
		ProjectileSpec inventory = getComponent(id);
		int count = in.readUnsignedByte(0);
		// Only the first count slots are read from the packet; an unknown or unloaded inventory
		// reads none.
		for (int slot = 0; inventory != null && inventory.sortKeys != null && slot < inventory.sortKeys.length; slot++) {
			inventory.sortKeys[slot] = slot < count ? in.readUnsignedShort(0) : 0;
			inventory.sortValues[slot] = slot < count ? in.readUnsignedShort(0) : 0;
		}
		// A ring of the last 32 changes; processInterfaces marks the inventory's triggers dirty
		// from it.
		client.itemChanges[client.itemChangeCount++ & 31] = id;
	}

	// Width and height of an inventory's slot (an icon, or a line of a text inventory) with the
	// padding after it.
	static int slotWidth(ProjectileSpec spec) {
		return (spec.typeCode * -114997179 == 2 ? 32 : 115) + spec.valueCj * 102497401;
	}

	static int slotHeight(ProjectileSpec spec) {
		return (spec.typeCode * -114997179 == 2 ? 32 : 12) + spec.valueCv * -522472689;
	}

	// The slot of an inventory at a point, or -1.
	static int slotAt(ProjectileSpec spec, int x, int y) {
		int type = spec.typeCode * -114997179;
		int column = x - spec.x;
		int row = y - spec.y;
		if (type != 2 && type != 7 || column < 0 || row < 0 || column >= spec.width || row >= spec.height) {
			return -1;
		}
		// Row by row, sizeY slots a row. Example: 4 a row, 40-pixel slots, a point 90 across and
		// 50 down is slot 1 * 4 + 2 = 6.
		return row / slotHeight(spec) * (spec.sizeY * 1755702873) + column / slotWidth(spec);
	}

	// A size of a component in its parent's: mode 0 the value, 1 the parent's less it, 2 the
	// parent's times it / 16384.
	static int scaleSize(int mode, int value, int parent) {
		// Example: mode 2, value 8192, in a 400-pixel parent gives 200.
		return mode == 0 ? value : mode == 1 ? parent - value : parent * value >> 14;
	}

	// A place of a component in its parent's: mode 0 from the left (top), 1 from the middle, 2 from
	// the right (bottom); 3 to 5 the same with the value as a share of the parent (/ 16384).
	static int place(int mode, int value, int size, int parent) {
		int offset = mode >= 3 ? parent * value >> 14 : value;
		// Example: mode 1, value 10, size 100, parent 400 gives 160; mode 2 gives 290.
		return mode % 3 == 0 ? offset : mode % 3 == 1 ? (parent - size) / 2 + offset : parent - size - offset;
	}

	/**
	 * Lays out the components of an interface whose parent is the id given (-1: its top), in the
	 * parent's box at x, y (its scroll taken off) of width by height, seen inside the clip left,
	 * top, right, bottom; each component keeps its place and size in x, y, width and height. A
	 * hidden component is passed over with what it holds. When draw, each is drawn,
	 * clipped to its parent. Returns the component seen at the point, the topmost, or null.
	 */
	static ProjectileSpec layoutComponents(ProjectileSpec[] components, int parent, int x, int y, int width, int height, int left, int top, int right, int bottom, int pointX, int pointY, boolean draw) {
		ProjectileSpec found = null;
		for (int index = 0; index < components.length; index++) {
			ProjectileSpec spec = components[index];
			// Only this parent's components; each child call scans the whole array again.
			if (spec == null || spec.hidden || spec.parentId * 384363255 != parent) {
				continue;
			}
			int type = spec.typeCode * -114997179;
			// Inventories (types 2 and 7) count in slots: their size values times the slot size.
			int w = spec.width = scaleSize(spec.hotspotX * 1216251751, spec.sizeY * 1755702873, width) * (type == 2 || type == 7 ? slotWidth(spec) : 1);
			int h = spec.height = scaleSize(spec.hotspotY * 130324421, spec.sizeZ * -1846666417, height) * (type == 2 || type == 7 ? slotHeight(spec) : 1);
			int componentX = spec.x = x + place(spec.offsetX * 190737663, spec.levelX * 1379929167, w, width);
			int componentY = spec.y = y + place(spec.offsetY * -1369486969, spec.sizeX * 1153445923, h, height);
			if (draw) {
				// Each component starts from its parent's clip, since drawComponent may narrow it.
				RenderTarget.clipLeft = left;
				RenderTarget.clipTop = top;
				RenderTarget.clipRight = right;
				RenderTarget.clipBottom = bottom;
				drawComponent(spec, componentX, componentY, w, h);
			}
			// The visible box: the component cut to the clip; its children are clipped to it.
			int l = Math.max(left, componentX);
			int t = Math.max(top, componentY);
			int r = Math.min(right, componentX + w);
			int b = Math.min(bottom, componentY + h);
			// A later or deeper component under the point replaces an earlier one, so the topmost
			// is returned.
			if (pointX >= l && pointX < r && pointY >= t && pointY < b) {
				found = spec;
			}
			if (type == 0) {
				// Only type 0 holds children; their box moves by its scroll.
				ProjectileSpec child = layoutComponents(components, spec.componentId * -1406630011, componentX - spec.scrollX, componentY - spec.scrollY, w, h, l, t, r, b, pointX, pointY, draw);
				found = child != null ? child : found;
			}
		}
		return found;
	}

	// Draws the open interface over the scene (drawGame calls it after the scene).
	static void drawInterfaces() {
		int root = client.rootWidget * -1086148947;
		if (root >= 0 && loadInterface(root)) {
			layoutComponents(GroupComparator.groupTable[root], -1, 0, 0, RenderTarget.stride, RenderTarget.viewHeight, 0, 0, RenderTarget.stride, RenderTarget.viewHeight, -1, -1, true);
			// Puts the full clip back after drawing narrowed it.
			setRaster(RenderTarget.targetPixels, RenderTarget.stride, RenderTarget.viewHeight);
		}
	}

	/**
	 * Draws a component at x, y of width by height, by its type: 2 an inventory (the item icons,
	 * the one dragged at the mouse, and the counts), 7 a text inventory, 3 a rectangle (filled or
	 * its edge), 4 text, 5 a sprite (tiled, or turned by its angle inside its mask), 6 a model, 8 a
	 * tooltip while hovered, 9 a line; the hover colour when hovered; then it is no longer dirty.
	 */
	static void drawComponent(ProjectileSpec spec, int x, int y, int width, int height) {
		int type = spec.typeCode * -114997179;
		// The hover colour is used only when set, not 0.
		int colour = spec == client.hoveredSpec && spec.hoverColor * 490455423 != 0 ? spec.hoverColor * 490455423 : spec.color * -1804897447;
		int alpha = spec.transparency * 1752813189;
		ArchiveAsset font = type == 4 || type == 7 ? spec.getFont(0) : SizeClass.registry.font;
		spec.dirty = false;
		for (int slot = 0; (type == 2 || type == 7) && slot < spec.sortKeys.length; slot++) {
			int slotX = x + slot % (spec.sizeY * 1755702873) * slotWidth(spec);
			int slotY = y + slot / (spec.sizeY * 1755702873) * slotHeight(spec);
			int item = spec.sortKeys[slot];
			// Only the first 20 slots of an icon inventory have background sprites.
			Sprite background = type == 2 && slot < 20 ? spec.getSprite(slot, (byte) 0) : null;
			if (background != null) {
				background.draw(slotX + spec.slotOffsetsX[slot], slotY + spec.slotOffsetsY[slot]);
			}
			if (item > 0 && type == 7) {
				drawLines(font, item + " x " + spec.sortValues[slot], slotX, slotY, slotWidth(spec), slotHeight(spec), spec.horizontalAlignment * -1078715673, 0, 0, colour, spec.shadowed);
			}
			// The dragged item is left out of its slot; it follows the mouse below.
			Sprite icon = item > 0 && type == 2 && (spec != client.draggedSpec || slot != dragSlot) ? itemIcon(item) : null;
			if (icon != null) {
				icon.draw(slotX, slotY);
				// Counts only above 1, in yellow, shadowed.
				drawLines(font, spec.sortValues[slot] > 1 ? String.valueOf(spec.sortValues[slot]) : "", slotX, slotY, 32, 32, 0, 0, 0, 0xffff00, true);
			}
		}
		Sprite dragged = spec == client.draggedSpec ? itemIcon(spec.sortKeys[dragSlot]) : null;
		if (dragged != null) {
			// Centred on the mouse, half see-through.
			dragged.drawBlended(InputState.mouseX - 16, InputState.mouseY - 16, 128, 128);
		}
		if (type == 3 && spec.filled) {
			shadeRect(x, y, width, height, colour, alpha);
		} else if (type == 3) {
			shadeRect(x, y, width, 1, colour, alpha);
			shadeRect(x, y + height - 1, width, 1, colour, alpha);
			shadeRect(x, y, 1, height, colour, alpha);
			shadeRect(x + width - 1, y, 1, height, colour, alpha);
		} else if (type == 4) {
			drawLines(font, spec.text, x, y, width, height, spec.horizontalAlignment * -1078715673, spec.verticalAlignment * -1500140387, spec.lineHeight * -939160061, colour, spec.shadowed);
		} else if (type == 5) {
			Sprite sprite = spec.getSpriteSheet(false, (byte) 0);
			int angle = spec.spriteAngle * -1637167783;
			// A turned sprite draws inside its mask; angle 0 draws it plainly.
			if (sprite != null && angle != 0) {
				SpriteMask mask = spec.getFrameSet(false, 0);
				sprite.drawRotatedDegrees(x, y, mask.width, mask.height, sprite.sourceWidth / 2, sprite.sourceHeight / 2, angle, 256, mask.rowStarts, mask.rowLengths);
			} else if (sprite != null) {
				clipTo(x, y, width, height);
				// Not tiled, each loop runs once, at x, y.
				for (int tileY = y; tileY < y + (spec.tiled ? height : 1); tileY += sprite.sourceHeight) {
					for (int tileX = x; tileX < x + (spec.tiled ? width : 1); tileX += sprite.sourceWidth) {
						sprite.drawBlended(tileX, tileY, 256 - alpha, alpha);
					}
				}
			}
		} else if (type == 6) {
			Model2 model = spec.getRenderable(null, 0, false, ModelProvider.PLAYER, 0);
			// Angles in 2048ths of a turn, masked into the tables' range.
			int pitch = spec.pitch * 972084887 & 2047;
			int yaw = spec.yaw * -325154825 & 2047;
			if (model != null) {
				// Drawn in the middle of its box, zoom units in front of the eye.
				clipTo(x, y, width, height);
				model.propagate(0, MathTables.sinTable[pitch], MathTables.cosTable[pitch], MathTables.sinTable[yaw], MathTables.cosTable[yaw], 0, 0, spec.modelZoom * 1944415083, spec.componentId * -1406630011);
			}
		} else if (type == 8 && spec == client.hoveredSpec) {
			fillRect(x, y, width, height, 0);
			fillRect(x + 1, y + 1, width - 2, height - 2, 0xffffa0);
			drawLines(font, spec.text, x + 3, y + 3, width, height, 0, 0, 0, 0, false);
		} else if (type == 9) {
			int thickness = Math.max(spec.lineWidth * -186269717, 1);
			// Steps along the longer side, so the line has no gaps; at least 1, so it never
			// divides by zero.
			int steps = Math.max(Math.max(Math.abs(width), Math.abs(height)), 1);
			for (int step = 0; step <= steps; step++) {
				shadeRect(x + width * step / steps - thickness / 2, y + height * step / steps - thickness / 2, thickness, thickness, colour, alpha);
			}
		}
	}

	// Writes the lines of a text (split at ClientText.lineBreak) in a box, aligned 0 left (top), 1
	// centre, 2 right (bottom), a line a lineHeight (0: the font's), with a black shadow if asked.
	static void drawLines(ArchiveAsset font, String text, int x, int y, int width, int height, int alignX, int alignY, int lineHeight, int colour, boolean shadow) {
		String[] lines = text.split(java.util.regex.Pattern.quote(ClientText.lineBreak));
		// A lineHeight of 0 takes the font's.
		lineHeight = lineHeight == 0 && font != null ? font.height : lineHeight;
		// alignY 0 top, 1 middle, 2 bottom: half the spare height a step.
		y += (height - lines.length * lineHeight) * alignY / 2;
		for (int line = 0; font != null && line < lines.length; line++, y += lineHeight) {
			int lineX = x + (width - font.textWidth(lines[line])) * alignX / 2;
			if (shadow) {
				font.drawText(lines[line], lineX + 1, y + 1, 0);
			}
			font.drawText(lines[line], lineX, y, colour);
		}
	}

	// A rectangle of a colour over the raster, let through by alpha / 256.
	static void shadeRect(int x, int y, int width, int height, int colour, int alpha) {
		int[] pixels = RenderTarget.targetPixels;
		// Only the part inside the clip is touched.
		for (int row = Math.max(y, RenderTarget.clipTop); row < Math.min(y + height, RenderTarget.clipBottom); row++) {
			int end = row * RenderTarget.stride + Math.min(x + width, RenderTarget.clipRight);
			for (int pixel = row * RenderTarget.stride + Math.max(x, RenderTarget.clipLeft); pixel < end; pixel++) {
				// alpha 0 paints the colour solid; 256 leaves the raster as it was.
				pixels[pixel] = blend(colour, 256 - alpha, pixels[pixel], alpha);
			}
		}
	}

	// An item's icon: the file of its id in the sprites' group "items".
	static Sprite itemIcon(int item) {
		// Cached under -1 - item: item 0 is key -1.
		Sprite icon = (Sprite) ProjectileSpec.spriteCache.lookup(-1L - item);
		if (icon == null) {
			icon = loadSprite(ActionType.handler, ActionType.handler.getGroupId("items", (byte) 0), item, (byte) 0);
			if (icon != null) {
				ProjectileSpec.spriteCache.put(icon, -1L - item);
			}
		}
		return icon;
	}

	/**
	 * The open interface in the game tick (processGameTick calls it after the packets). The
	 * components that list a variable, inventory or stat changed since the last tick as their
	 * trigger are marked for redraw (dirty); the component under the mouse is hovered. A dragged
	 * item let go over another slot of its inventory swaps with it, and the server is told: 6
	 * [component id, 4][from slot, 2][to slot, 2]; let go over its own slot, it was clicked. With
	 * no menu open, a left click inside the interface takes up the item under it to drag (in an
	 * inventory whose items swap), else does the first option of the component under it; a right
	 * click opens the menu of its options. True when the click was the interface's, else
	 * handleClick is to take it.
	 */
	static boolean processInterfaces() throws IOException {
		int root = client.rootWidget * -1086148947;
		ProjectileSpec[] components = loadInterface(root) ? GroupComparator.groupTable[root] : new ProjectileSpec[0];
		for (int index = 0; index < components.length; index++) {
			ProjectileSpec spec = components[index];
			if (spec != null && (isTrigger(spec.varTriggers, client.varChanges, client.varCycle, client.varChangeCount) || isTrigger(spec.inventoryTriggers, client.itemChanges, client.inventoryCycle, client.itemChangeCount)
					|| isTrigger(spec.statTriggers, client.statChanges, client.changeCycle, client.statChangeCount))) {
				spec.dirty = true;
			}
		}
		// Marked seen after the scan, so each change marks once.
		client.varCycle = client.varChangeCount;
		client.inventoryCycle = client.itemChangeCount;
		client.changeCycle = client.statChangeCount;
		int width = RenderTarget.stride;
		int height = RenderTarget.viewHeight;
		client.hoveredSpec = layoutComponents(components, -1, 0, 0, width, height, 0, 0, width, height, InputState.mouseX, InputState.mouseY, false);
		ProjectileSpec dragged = client.draggedSpec;
		// The drag ends when the button is let go.
		if (dragged != null && InputState.heldButton == 0) {
			client.draggedSpec = null;
			// A drop counts only over the dragged inventory itself.
			int slot = client.hoveredSpec == dragged ? slotAt(dragged, InputState.mouseX, InputState.mouseY) : -1;
			if (slot == dragSlot) {
				clickComponent(dragged, slot);
			} else if (slot >= 0) {
				// Swapped here first, then the server is told.
				dragged.swapEntries(dragSlot, slot, 0);
				Buffer swap = new Buffer(8);
				swap.writeInt(dragged.componentId * -1406630011, (byte) 0);
				swap.writeShort(dragSlot, 0);
				swap.writeShort(slot, 0);
				sendPacket(6, swap.data, 8);
			}
		}
		// With a menu open the click is left to handleClick's menu.
		ProjectileSpec spec = InputState.click == 0 || client.menuCount > 0 ? null : layoutComponents(components, -1, 0, 0, width, height, 0, 0, width, height, client.clickedX, client.clickedY, false);
		if (spec == null) {
			return false;
		}
		int slot = slotAt(spec, client.clickedX, client.clickedY);
		// Bit 0x10000000 of the flags lets items be dragged; a left click on a filled slot then
		// starts a drag.
		if (InputState.click == 1 && slot >= 0 && spec.sortKeys[slot] > 0 && (spec.effectFlags * 565204351 & 0x10000000) != 0) {
			client.draggedSpec = spec;
			dragSlot = slot;
		} else if (InputState.click == 1) {
			clickComponent(spec, slot);
		} else {
			addComponentOptions(spec, slot);
			// The menu opens where the click was.
			InputState.menuX = client.clickedX;
			InputState.menuY = client.clickedY;
		}
		return true;
	}

	// Whether an id changed from the count seen last to the count now (the last 32 are kept) is
	// one of the triggers.
	static boolean isTrigger(int[] triggers, int[] changes, int seen, int count) {
		// Only the last 32 changes are kept, so after a longer gap only those are checked. Null
		// triggers never match.
		for (int change = Math.max(seen, count - 32); triggers != null && change < count; change++) {
			for (int trigger = 0; trigger < triggers.length; trigger++) {
				if (triggers[trigger] == changes[change & 31]) {
					return true;
				}
			}
		}
		return false;
	}

	// A left click on a component: its first option, if it has any.
	static void clickComponent(ProjectileSpec spec, int slot) throws IOException {
		addComponentOptions(spec, slot);
		// The first option shown is the last added, at menuCount - 1; the menu closes after it.
		client.menuCount = client.menuCount > 0 ? chooseOption(client.menuCount - 1) : 0;
	}

	/**
	 * The options of a component (with the item in the slot, when not -1) into the menu, the
	 * first shown added last: the options its click mask lets (bit n + 1 for option n), the item's
	 * options, a button's text (ok, select, continue).
	 */
	static void addComponentOptions(ProjectileSpec spec, int slot) {
		int id = spec.componentId * -1406630011;
		int button = spec.flagGroup * 418877435;
		// From the last option to the first, so option 0 is added last and shown first.
		for (int option = spec.optionTexts == null ? -1 : spec.optionTexts.length - 1; option >= 0; option--) {
			// Bit option + 1 of the flags allows option; bit 0 is no option. Null or empty texts
			// are left out.
			if ((spec.effectFlags * 565204351 >> option + 1 & 1) != 0 && spec.optionTexts[option] != null && !spec.optionTexts[option].isEmpty()) {
				// Slot 65535 stands for no slot.
				addOption(spec.optionTexts[option], spec.textCg, 30, id, 0xffff << 8 | option);
			}
		}
		// Item options 4 down to 0, only for a filled slot.
		for (int option = 4; slot >= 0 && spec.sortKeys[slot] > 0 && option >= 0; option--) {
			if (spec.menuActions[option] != null) {
				// Parameter slot << 8 | option.
				addOption(spec.menuActions[option], "", 30, id, slot << 8 | option);
			}
		}
		if (button == 1 || button >= 4 && button <= 6) {
			// Parameter -1: sendAction sends the id alone.
			addOption(spec.actionText, "", 30, id, -1);
		}
	}

	// An interface option chosen (menu opcode 30), to the server: 5 [component id, 4], and for an
	// option of a component or an item [slot, 2 (65535 none)][option, 1].
	static void sendAction(int id, int parameter) throws IOException {
		Buffer action = new Buffer(7);
		action.writeInt(id, (byte) 0);
		if (parameter >= 0) {
			// parameter >> 8 is the slot; writeByte keeps the low byte, the option.
			action.writeShort(parameter >> 8, 0);
			action.writeByte(parameter, 0);
		}
		sendPacket(5, action.data, action.position * -516453963);
	}

	// Narrows the clip to the box.
	static void clipTo(int x, int y, int width, int height) {
		// Only narrows: a box outside the clip leaves it empty.
		RenderTarget.clipLeft = Math.max(RenderTarget.clipLeft, x);
		RenderTarget.clipTop = Math.max(RenderTarget.clipTop, y);
		RenderTarget.clipRight = Math.min(RenderTarget.clipRight, x + width);
		RenderTarget.clipBottom = Math.min(RenderTarget.clipBottom, y + height);
	}

	static void fillRect(int x, int y, int width, int height, int colour) {
		for (int row = Math.max(y, RenderTarget.clipTop); row < Math.min(y + height, RenderTarget.clipBottom); row++) {
			for (int column = Math.max(x, RenderTarget.clipLeft); column < Math.min(x + width, RenderTarget.clipRight); column++) {
				RenderTarget.targetPixels[column + row * RenderTarget.stride] = colour;
			}
		}
	}

	// Empties the definition caches.
	static void clearCaches(byte guard) {
		LruCache[] caches = {AnimationFrames.definitionCache, AnimationFrames.instrumentCache, ColorDefinition.cache, ColorModel2.hslCache, FlagDefinition.cache, FontDefinition.cache, LabelDefinition.cache, LocationDefinition.cache, ModelDefinition.cache, ObjectDefinition.objectCache, ObjectDefinition.modelIdCache, OverlayDefinition.cache, OverlayDefinition.modelCache, ParamDefinition.cache, ProjectileSpec.maskCache, ProjectileSpec.spriteCache, ProjectileSpec.modelCache, ProjectileSpec.fontCache};
		for (int index = 0; index < caches.length; index++) {
			// A cache not yet made is passed over.
			if (caches[index] != null) {
				caches[index].clear();
			}
		}
	}

	// The preferences file of an environment, in the cache directory; read-only unless write.
	static FileStore openPreferences(String name, String cacheName, boolean write, int guard) throws IOException {
		// Example: name 2 with cache c gives preferences2_c.dat.
		return new FileStore(getCacheFile("preferences" + name + "_" + cacheName + ".dat", 0), write ? "rw" : "r", 10000L);
	}


	static boolean isJs5Ready(int guard) {
		return NetState.stream != null;
	}

	// Adopts the stream connectJs5 opened: tells the server whether the player is logged in, and
	// asks again for everything asked before and not answered.
	static void startJs5(SoundCodec stream, boolean loggedIn, int guard) {
		NetState.stream = stream;
		// A response half read on the old stream is dropped.
		NetState.current = null;
		for (KeyedNode node = NetState.pending.firstNode(); node != null; node = NetState.pending.nextNode()) {
			NamedEntry entry = (NamedEntry) node;
			// prev null means not in a send queue: already sent on the old stream, so queued
			// again.
			if (entry.prev == null) {
				(entry.kind == 1 ? NetState.urgent : NetState.prefetch).addLast(entry);
			}
		}
		try {
			// Four bytes: 2 when logged in, 3 when not, then three zeros.
			stream.write(new byte[] {(byte) (loggedIn ? 2 : 3), 0, 0, 0}, 0, 4, 0);
		} catch (IOException e) {
			Js5Stats.ioErrors += 1283136887;
			dropJs5();
		}
	}

	// Sends the queued requests, urgent ones first, as [kind][index][group, 2 bytes], then reads
	// what has come of the answers: [index][group, 2 bytes] and the group's container.
	static void processRequests(short guard) {
		SoundCodec stream = NetState.stream;
		if (stream == null) {
			return;
		}
		try {
			Buffer request = new Buffer(4);
			NamedEntry entry;
			// The urgent queue empties before any prefetch goes.
			while ((entry = (NamedEntry) NetState.urgent.pollFirst()) != null || (entry = (NamedEntry) NetState.prefetch.pollFirst()) != null) {
				request.position = 0;
				request.writeByte(entry.kind, 0);
				// Index from bits 16 up, group from the low 16.
				request.writeByte((int) (entry.key >> 16), 0);
				request.writeShort((int) entry.key, 0);
				stream.write(request.data, 0, 4, 0);
			}
			while (stream.available(0) > 0) {
				if (NetState.current == null) {
					// The 8-byte header: index, group in 2 bytes, container type, length in 4.
					if (stream.available(0) < 8) {
						break;
					}
					byte[] header = new byte[8];
					for (int index = 0; index < 8; index++) {
						header[index] = (byte) stream.read(0);
					}
					Buffer buffer = new Buffer(header);
					long key = (long) buffer.readUnsignedByte(0) << 16 | buffer.readUnsignedShort(0);
					int type = buffer.readUnsignedByte(0);
					int length = buffer.readInt(0);
					NetState.current = (NamedEntry) NetState.pending.take(key);
					// An answer to nothing asked, or a negative length, breaks the stream.
					if (NetState.current == null || length < 0) {
						throw new IOException();
					}
					// Container: type and length (5 bytes), 4 more for the unpacked length when
					// packed, then the data.
					NetState.response = new byte[length + (type == 0 ? 5 : 9)];
					// Header bytes 3 to 7 are the container's own type and length.
					System.arraycopy(header, 3, NetState.response, 0, 5);
					NetState.received = 5;
				}
				// Takes what has come, up to the response's end.
				int count = Math.min(stream.available(0), NetState.response.length - NetState.received);
				for (; count > 0; count--) {
					NetState.response[NetState.received++] = (byte) stream.read(0);
				}
				if (NetState.received == NetState.response.length) {
					NamedEntry done = NetState.current;
					NetState.current = null;
					done.detach();
					if (!receiveGroup(done, NetState.response)) {
						// After a CRC failure the stream is gone, so reading stops.
						return;
					}
				}
			}
		} catch (IOException e) {
			Js5Stats.ioErrors += 1283136887;
			dropJs5();
		}
	}

	// Hands a downloaded group to the archive that asked. A group whose CRC is not the one its
	// table gives is counted, asked for again, and the stream dropped.
	static boolean receiveGroup(NamedEntry entry, byte[] data) {
		int index = (int) (entry.key >> 16);
		int group = (int) (entry.key & 0xffff);
		if (entry.archive == null) {
			// Master table: a 4-byte CRC an index.
			Buffer buffer = new Buffer(inflate(data, (byte) 0));
			NetState.tableCrcs = new int[buffer.data.length / 4];
			for (int table = 0; table < NetState.tableCrcs.length; table++) {
				NetState.tableCrcs[table] = buffer.readInt(0);
			}
		} else if (!entry.archive.receive(index == 255 ? -1 : group, data, entry.kind == 1)) {
			Js5Stats.crcErrors += 1391888711;
			// Asked for again urgently before the drop, so the next stream sends it.
			requestGroup(entry.archive, index, group, true);
			dropJs5();
			return false;
		}
		return true;
	}

	static void dropJs5() {
		if (NetState.stream != null) {
			NetState.stream.stop(0);
			NetState.stream = null;
		}
		NetState.current = null;
	}

	// Asks the update server for a group: of index 255, group i is the reference table of index
	// i and group 255 the master table. Asking urgently for a group asked in advance makes it
	// urgent.
	static void requestGroup(CacheEntry archive, int index, int group, boolean urgent) {
		long key = (long) index << 16 | group;
		NamedEntry entry = (NamedEntry) NetState.pending.take(key);
		if (entry == null) {
			entry = new NamedEntry();
			entry.archive = archive;
			NetState.pending.insert(entry, key);
		} else if (!urgent || entry.kind == 1) {
			return;
		} else if (entry.prev == null) {
			entry.kind = 1;
			return;
		}
		// A new request, or a queued prefetch asked urgently, goes to the back of its queue.
		entry.kind = (byte) (urgent ? 1 : 0);
		(urgent ? NetState.urgent : NetState.prefetch).addLast(entry);
	}

	static void setRaster(int[] pixels, int width, int height) {
		RenderTarget.targetPixels = pixels;
		RenderTarget.stride = width;
		RenderTarget.viewHeight = height;
		RenderTarget.clipLeft = 0;
		RenderTarget.clipTop = 0;
		RenderTarget.clipRight = width;
		RenderTarget.clipBottom = height;
	}

	// An HSL colour lit by light: its lightness times light / 128, kept from 2 to 126 so that
	// it stays a colour of its hue.
	static int shadeColor(int hsl, int light) {
		// Keeps the hue and saturation bits (0xff80); light 128 leaves the lightness. Example:
		// lightness 100 at light 64 gives 50.
		return hsl & 0xff80 | shadeLightness((hsl & 127) * light >> 7);
	}

	// The lightness a textured face's corner takes of its texture, in 128ths.
	static int shadeLightness(int light) {
		return Math.max(2, Math.min(126, light));
	}

	// Each channel raised to the power brightness (as a fraction of 256): 1.0 leaves it, less
	// brightens it.
	static int adjustBrightness(int rgb, double brightness) {
		int adjusted = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			// Example: channel 64 at brightness 0.5 gives 0.5 * 256 = 128.
			adjusted |= (int) (Math.pow((rgb >> shift & 255) / 256.0, brightness) * 256.0) << shift;
		}
		return adjusted;
	}

	static Archive loadArchive(CacheArchive archive, int id, int guard) {
		byte[] data = archive.getFile(id, 0, 0);
		// Only the first image of the file.
		return data == null ? null : decodeImages(data)[0];
	}

	static Model loadModel(CacheArchive archive, int group, int file) {
		byte[] data = archive.getFile(group, file, 0);
		return data == null ? null : new Model(data);
	}

	static Sprite loadSprite(CacheArchive archive, int group, int file, byte guard) {
		byte[] data = archive.getFile(group, file, 0);
		return data == null ? null : toSprite(decodeImages(data)[0]);
	}

	/**
	 * An image file: [source width, 2][source height, 2][count, 2], then of each image [x, 2]
	 * [y, 2][width, 2][height, 2] inside the source size; then [colours] and each colour's RGB
	 * in 3 bytes (palette index 0 is transparent); then each image's indices, row by row.
	 */
	static Archive[] decodeImages(byte[] data) {
		Buffer buffer = new Buffer(data);
		int sourceWidth = buffer.readUnsignedShort(0);
		int sourceHeight = buffer.readUnsignedShort(0);
		Archive[] images = new Archive[buffer.readUnsignedShort(0)];
		for (int index = 0; index < images.length; index++) {
			Archive image = images[index] = new Archive();
			image.fullWidth = sourceWidth;
			image.fullHeight = sourceHeight;
			image.offsetX = buffer.readUnsignedShort(0);
			image.offsetY = buffer.readUnsignedShort(0);
			image.width = buffer.readUnsignedShort(0);
			image.height = buffer.readUnsignedShort(0);
		}
		// The stored count leaves out index 0, the transparent one, which stays 0.
		int[] palette = new int[buffer.readUnsignedByte(0) + 1];
		for (int colour = 1; colour < palette.length; colour++) {
			palette[colour] = buffer.readMediumLE(0);
		}
		for (int index = 0; index < images.length; index++) {
			Archive image = images[index];
			// Each image gets its own copy of the palette.
			image.palette = palette.clone();
			image.indexData = new byte[image.width * image.height];
			buffer.readBytes(image.indexData, 0, image.indexData.length, (byte) 0);
		}
		return images;
	}

	static Sprite toSprite(Archive image) {
		Sprite sprite = new Sprite(image.width, image.height);
		sprite.sourceWidth = image.fullWidth;
		sprite.sourceHeight = image.fullHeight;
		sprite.offsetX = image.offsetX;
		sprite.offsetY = image.offsetY;
		for (int pixel = 0; pixel < sprite.pixels.length; pixel++) {
			// Index 0 becomes pixel 0, transparent.
			sprite.pixels[pixel] = image.palette[image.indexData[pixel] & 255];
		}
		return sprite;
	}

	// The frames of group bankId of the frames' archive, null until they and their bases are
	// loaded.
	static InstrumentBank getInstrumentBank(int bankId, byte guard) {
		InstrumentBank bank = (InstrumentBank) AnimationFrames.instrumentCache.lookup(bankId);
		CacheArchive frames = AnimationFrames.animLoader;
		// A cached bank, or null for an id past the groups or a group with no files, is returned
		// as it is.
		if (bank != null || bankId >= frames.getGroupCount(0) || frames.getFileIds(bankId, 0) == null) {
			return bank;
		}
		for (int file : frames.getFileIds(bankId, 0)) {
			byte[] data = frames.getFile(bankId, file, 0);
			// A frame's first two bytes name its base file, high byte first; every base must be
			// ready before the bank is built.
			if (data == null || !AnimationFrames.modelLoader.isFileReady((data[0] & 255) << 8 | data[1] & 255, 0, 0)) {
				return null;
			}
		}
		bank = new InstrumentBank(frames, AnimationFrames.modelLoader, bankId, false);
		AnimationFrames.instrumentCache.put(bank, bankId);
		return bank;
	}

	// An animation, from the sequence group of the config archive.
	static AnimationFrames getAnimationFrames(int id, int guard) {
		return getDefinition(AnimationFrames.definitionCache, AnimationFrames.indexLoader, "sequence", id, data -> {
			AnimationFrames animation = new AnimationFrames();
			animation.decodeAll(data, (byte) 0);
			animation.fixDefaults(0);
			return animation;
		});
	}

	/**
	 * A definition of the config archive's named group: the one cached under id, else the one
	 * decode makes of its file (of nothing but the end opcode when there is none), then cached.
	 */
	@SuppressWarnings("unchecked")
	static <T extends LinkNode> T getDefinition(LruCache cache, CacheArchive config, String group, int id, java.util.function.Function<Buffer, T> decode) {
		T definition = (T) cache.lookup(id);
		if (definition == null) {
			byte[] data = config.getFile(config.getGroupId(group, (byte) 0), id, 0);
			// A missing definition is cached too, so its file is not looked up again.
			definition = decode.apply(new Buffer(data == null ? new byte[1] : data));
			cache.put(definition, id);
		}
		return definition;
	}

	// The archives that models, animations and their definitions are read from: 0 animation
	// frames, 1 their bases, 2 config, 7 models, 9 textures.
	static void openModelArchives(CacheArchive[] archives) {
		TextureManager.definitions = archives[9];
		AnimationFrames.animLoader = archives[0];
		AnimationFrames.modelLoader = archives[1];
		AnimationFrames.indexLoader = ObjectDefinition.configArchive = LocationDefinition.indexLoader = archives[2];
		ObjectDefinition.modelArchive = OverlayDefinition.modelArchive = ProjectileSpec.modelArchive = IndexComparator.modelArchive = archives[7];
	}

	// Smooths the image: each drawn pixel becomes the mean of the drawn pixels around it.
	static void smoothPixels(int[] pixels, int width, int height) {
		// Reads from a copy, so smoothed pixels do not feed their neighbours.
		int[] source = pixels.clone();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Transparent pixels (0) stay so, and do not count in the mean.
				if (source[x + y * width] == 0) {
					continue;
				}
				int red = 0;
				int green = 0;
				int blue = 0;
				int count = 0;
				for (int nearY = Math.max(y - 1, 0); nearY <= Math.min(y + 1, height - 1); nearY++) {
					for (int nearX = Math.max(x - 1, 0); nearX <= Math.min(x + 1, width - 1); nearX++) {
						int rgb = source[nearX + nearY * width];
						if (rgb != 0) {
							red += rgb >> 16 & 255;
							green += rgb >> 8 & 255;
							blue += rgb & 255;
							count++;
						}
					}
				}
				// At least 1, so a dark mean is not taken for transparent; count is never 0, the
				// pixel itself being drawn.
				pixels[x + y * width] = Math.max(red / count << 16 | green / count << 8 | blue / count, 1);
			}
		}
	}

	// Copies the rows of an image; its pixels of value 0 are transparent.
	static void copyPixelsTransparent(int[] dst, int[] src, int unused, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip) {
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int rgb = src[srcPos++];
				if (rgb != 0) {
					dst[dstPos] = rgb;
				}
				dstPos++;
			}
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	// Copies the rows of an image, every pixel.
	static void copyPixels(int[] dst, int[] src, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip) {
		for (int row = 0; row < height; row++) {
			System.arraycopy(src, srcPos, dst, dstPos, width);
			dstPos += width + dstSkip;
			srcPos += width + srcSkip;
		}
	}

	// Mixes the drawn pixels into the raster: (source * blendA + raster * blendB) / 256.
	static void blendPixels(int[] dst, int[] src, int unused, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip, int blendA, int blendB) {
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int rgb = src[srcPos++];
				if (rgb != 0) {
					dst[dstPos] = blend(rgb, blendA, dst[dstPos], blendB);
				}
				dstPos++;
			}
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	static int blend(int first, int firstWeight, int second, int secondWeight) {
		// Red and blue blend in one multiply, green apart; weights are 256ths. With weights adding
		// to 256 no channel spills into the next; 128 and 128 give the mean.
		return ((first & 0xff00ff) * firstWeight + (second & 0xff00ff) * secondWeight & 0xff00ff00) + ((first & 0xff00) * firstWeight + (second & 0xff00) * secondWeight & 0xff0000) >>> 8;
	}

	// Draws the drawn pixels multiplied by the tint colour, channel by channel.
	static void tintPixels(int[] dst, int[] src, int unused, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip, int tint) {
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int rgb = src[srcPos++];
				if (rgb != 0) {
					// Divides by 255, so a white tint leaves the pixel as it is.
					dst[dstPos] = (rgb >> 16 & 255) * (tint >> 16 & 255) / 255 << 16 | (rgb >> 8 & 255) * (tint >> 8 & 255) / 255 << 8 | (rgb & 255) * (tint & 255) / 255;
				}
				dstPos++;
			}
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	// Scales an image onto the raster: the source position is 16.16 fixed point, advanced by
	// stepX a pixel and stepY a row; pixels of value 0 are transparent.
	static void scalePixels(int[] dst, int[] src, int unused, int srcX, int srcY, int dstPos, int dstSkip, int width, int height, int stepX, int stepY, int srcWidth) {
		for (int row = 0; row < height; row++, srcY += stepY, dstPos += dstSkip) {
			// Source row from the whole part of the 16.16 y.
			int rowStart = (srcY >> 16) * srcWidth;
			for (int column = 0, x = srcX; column < width; column++, x += stepX) {
				// Example: stepX 0x8000 reads each source pixel twice, doubling the width.
				int rgb = src[rowStart + (x >> 16)];
				if (rgb != 0) {
					dst[dstPos] = rgb;
				}
				dstPos++;
			}
		}
	}

	// scalePixels, mixing each drawn pixel in at weight / 256.
	static void scaleBlendPixels(int[] dst, int[] src, int unused, int srcX, int srcY, int dstPos, int dstSkip, int width, int height, int stepX, int stepY, int srcWidth, int weight) {
		for (int row = 0; row < height; row++, srcY += stepY, dstPos += dstSkip) {
			int rowStart = (srcY >> 16) * srcWidth;
			for (int column = 0, x = srcX; column < width; column++, x += stepX) {
				int rgb = src[rowStart + (x >> 16)];
				if (rgb != 0) {
					dst[dstPos] = blend(rgb, weight, dst[dstPos], 256 - weight);
				}
				dstPos++;
			}
		}
	}

	// The camera: how far it stands from the point it looks at, and how far down it looks
	// (2048ths of a turn); the tiles drawn reach VIEW_TILES from that point.
	static final int CAMERA_DISTANCE = 900;
	static final int CAMERA_PITCH = 320;
	static final int VIEW_TILES = 25;

	// Something drawGame draws: a model, its turn (2048ths, clockwise seen from above) and place.
	record Placed(ModelBase model, int orientation, int x, int y, int z) {
	}

	/**
	 * The game view (state 30). The camera (cameraX, cameraY, cameraZ, cameraPitch; cameraTurn
	 * turns it clockwise from north) looks down on the local player, or on the scene's middle
	 * while there is none. Far to near, it draws the floor of the plane's tiles within
	 * VIEW_TILES, then the walls, wall and floor decorations and objects on them (their models
	 * put in the tiles' slots when first drawn), the ground items, NPCs, players, graphics and
	 * projectiles in flight. Scene units: x east and z north, 128 a tile; y down, a tile 8 units
	 * higher for each step of its depth.
	 */
	static void drawGame(int guard) {
		// The textures, once their definitions are loaded (group 0), with their images from the
		// sprites; their animations step by the cycles gone since the last frame.
		if (MathTables.source == null && TextureManager.definitions.isFileReady(0, 0, 0)) {
			// Built once group 0 of the texture archive is there; later frames only step it.
			MathTables.source = new TextureManager(TextureManager.definitions, ActionType.handler, 20, 0.8, 64);
		}
		if (MathTables.source instanceof TextureManager) {
			TextureManager textures = (TextureManager) MathTables.source;
			// Steps the animations by the cycles since the last frame, then notes this cycle.
			textures.updateAnimations(AppletShell.cycle - textures.steppedCycle, 0);
			textures.steppedCycle = AppletShell.cycle;
		}
		fillRect(0, 0, RenderTarget.stride, RenderTarget.viewHeight, 0);
		int plane = client.plane;
		GameEntity player = client.entities[client.localPlayerIndex];
		// With no player the camera looks at the middle of tile 52, the centre of the 104.
		int focusX = player == null ? 52 * 128 + 64 : player.sceneX * 814007655;
		int focusZ = player == null ? 52 * 128 + 64 : player.sceneY * -944829149;
		// Turns in 2048ths, masked into the tables' range.
		int yaw = client.cameraTurn * 2101838977 & 2047;
		// The camera's distance on the ground: the distance times cos of the pitch; the tables are
		// in 65536ths.
		int back = CAMERA_DISTANCE * MathTables.cosTable[CAMERA_PITCH] >> 16;
		client.cameraX = (focusX - (back * MathTables.sinTable[yaw] >> 16)) * 1060776327;
		client.cameraZ = (focusZ - (back * MathTables.cosTable[yaw] >> 16)) * -705828461;
		// y grows downward, so a camera above the ground has a smaller y.
		client.cameraY = (groundHeight(plane, focusX, focusZ) - (CAMERA_DISTANCE * MathTables.sinTable[CAMERA_PITCH] >> 16)) * -1764003687;
		client.cameraPitch = CAMERA_PITCH * -877550257;
		java.util.List<Placed> floor = new java.util.ArrayList<>();
		java.util.List<Placed> standing = new java.util.ArrayList<>();
		// Clamped to the 104 tiles of the scene.
		for (int x = Math.max(0, (focusX >> 7) - VIEW_TILES); x <= Math.min(103, (focusX >> 7) + VIEW_TILES); x++) {
			for (int z = Math.max(0, (focusZ >> 7) - VIEW_TILES); z <= Math.min(103, (focusZ >> 7) + VIEW_TILES); z++) {
				Widget tile = Widget.scene[plane][x][z];
				int centreX = x * 128 + 64;
				int centreZ = z * 128 + 64;
				int height = tileHeight(plane, x, z);
				if (tile.placement != null) {
					floor.add(new Placed(floorModel(plane, x, z, tile.placement), 0, centreX, 0, centreZ));
				}
				if (tile.frame != null) {
					// A model is made on first draw and kept in the tile's slot.
					place(standing, tile.frame.bitmap = scenery(tile.frame.bitmap, tile.frame.index), tile.frame.mode * 512, centreX, height, centreZ);
				}
				if (tile.listener != null) {
					place(standing, tile.listener.firstChild = scenery(tile.listener.firstChild, tile.listener.index), tile.listener.flags * 512, centreX, height, centreZ);
				}
				if (tile.layer != null) {
					place(standing, tile.layer.model = scenery(tile.layer.model, tile.layer.value), tile.layer.kind * 512, centreX, height, centreZ);
				}
				for (int slot = 0; slot < 5; slot++) {
					ModelInfo object = tile.children[slot];
					if (object != null) {
						// Slot values: model id in the low 16 bits, rotation above; a rotation
						// step of 512 is a quarter turn.
						place(standing, object.root = scenery(object.root, tile.values[slot] & 65535), (tile.values[slot] >> 16) * 512, centreX, height, centreZ);
					}
				}
				DualEndList items = client.tileLists[plane][x][z];
				for (KeyedNode item = items == null ? null : items.startForward(); item != null; item = items.nextForward()) {
					place(standing, (ModelBase) item, 0, centreX, height, centreZ);
				}
			}
		}
		for (int index = 0; index < client.entities.length; index++) {
			placeActor(standing, client.entities[index], plane);
		}
		for (int slot = 0; slot < client.queueCount; slot++) {
			placeActor(standing, client.movementQueues[client.queueIndices[slot]], plane);
		}
		for (SequenceState graphic = (SequenceState) client.effectList.startForward(); graphic != null; graphic = (SequenceState) client.effectList.nextForward()) {
			int x = graphic.x * 136076113;
			int z = graphic.z * 792443147;
			place(standing, graphic, 0, x, groundHeight(plane, x, z) + graphic.height * -1998367355, z);
		}
		for (Projectile projectile = (Projectile) client.projectileList.startForward(); projectile != null; projectile = (Projectile) client.projectileList.nextForward()) {
			if (projectile.launched) {
				// The projectile's posZ goes as the height and posY as z.
				place(standing, projectile, projectile.yawAngle * -501857753, (int) projectile.posX, (int) projectile.posZ, (int) projectile.posY);
			}
		}
		// Floors first, so everything standing draws over them.
		drawPlaced(floor);
		drawPlaced(standing);
		pickTile(plane, focusX >> 7, focusZ >> 7);
		drawChat();
		drawInterfaces();
		drawMenu();

		// renderFrame copies the dirty rectangles to the canvas: here the whole view.
		client.rectX[0] = 0;
		client.rectY[0] = 0;
		client.rectWidth[0] = RenderTarget.stride;
		client.rectHeight[0] = RenderTarget.viewHeight;
		client.rectDirty[0] = true;
		client.rectCount = 1 * -44207771;
	}

	// True while the audio thread is there.
	static boolean isAudioAvailable(int guard) {
		return ResourceHolder.instance != null;
	}

	// Ends the audio thread, before the client closes its mixers.
	static void stopAudio(byte guard) {
		if (ResourceHolder.instance != null) {
			ResourceHolder.instance.stopRequested = true;
			// Waits until the thread sees stopRequested and ends, with no time limit.
			while (ResourceHolder.instance.running) {
				sleep(10L);
			}
		}
	}

	/**
	 * Starts the sound output, once, from the loading steps (after setUpGame has read the
	 * preferences): two mixers on the one sound sink at 44100 Hz stereo, client.mixer with the
	 * sound effects at its head and SoundTask.current for the music, pumped by the audio thread.
	 */
	static void startAudio(Component component) {
		AudioMixer.sampleRate = 44100 * -236415647;
		AudioSettings.stereo = true;
		ResourceHolder.instance = new ChannelUpdater();
		ResourceHolder.instance.toolkit = Bitmap.toolkit;
		client.mixer = openMixer(new SoundChannel(Bitmap.toolkit, 0), component, 0);
		SoundTask.current = (SoundTask) openMixer(new SoundTask(Bitmap.toolkit, 1), component, 1);
		client.mixer.setHead(EffectMixer.current = new EffectMixer(), 0);
		SoundTask.current.setHead(GlobalState.musicPlayer = new RenderState2(), 0);
		Thread thread = new Thread(ResourceHolder.instance);
		thread.setDaemon(true);
		// The highest priority, to keep the output queue filled.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		client.audioEnabled = GzipInflater.settings.soundEnabled;
	}

	// A mixer in slot slot of the audio thread: mixes 256 frames at a time, keeps 2048 frames
	// (and what it finds drained between pumps) queued in a line of 4096, which its first pump
	// opens.
	static AudioMixer openMixer(AudioMixer mixer, Component component, int slot) {
		// 256 frames: two ints a frame in stereo.
		mixer.buffer = new int[AudioSettings.stereo ? 512 : 256];
		mixer.writeOffset = 2048 * -1711605025;
		mixer.capacity = 4096 * 159074725;
		mixer.deadline = currentTimeMillis(0) * -5432438206819808935L;
		try {
			mixer.attach(component);
		} catch (Exception e) {
			reportError("audio", e, 0);
		}
		ResourceHolder.instance.channels[slot] = mixer;
		return mixer;
	}

	/**
	 * The sound queue, each game tick: an effect (group id of the sound effects archive, file 0)
	 * is read as soon as its file is there, its leading silence trimmed off its delay; when the
	 * delay (in 20 ms ticks) has run out it plays, resampled to the output rate, at its volume
	 * (0 to 255), its loop played soundLoops times over again.
	 */
	static void updateSounds() {
		for (int index = 0; index < client.soundCount; index++) {
			SoundEffect effect = client.soundEffects[index];
			if (effect == null) {
				byte[] data = CacheEntry.archives[4].getFile(client.soundIds[index], 0, 0);
				if (data == null) {
					continue;
				}
				effect = client.soundEffects[index] = new SoundEffect(new Buffer(data));
				// The leading silence moves into the delay, so the sound starts on time though the
				// file starts later.
				client.soundDelays[index] += effect.trimSilence();
			}
			// Counted down each tick; it plays on the tick the delay was 0.
			if (client.soundDelays[index]-- > 0) {
				continue;
			}
			if (EffectMixer.current != null) {
				// Effects render at 22050 Hz and are resampled on each play.
				SoundSample sample = effect.toAudioClip().transform(new Resampler(22050, AudioMixer.sampleRate * 1548144289));
				EffectMixer.current.add(new PcmVoice(sample, client.soundVolumes[index], client.soundLoops[index]));
			}
			// Played, or not for want of a mixer, the entry leaves the queue; later entries shift
			// down and index-- visits this slot again.
			client.soundCount--;
			for (int next = index; next < client.soundCount; next++) {
				client.soundIds[next] = client.soundIds[next + 1];
				client.soundDelays[next] = client.soundDelays[next + 1];
				client.soundVolumes[next] = client.soundVolumes[next + 1];
				client.soundLoops[next] = client.soundLoops[next + 1];
				client.soundEffects[next] = client.soundEffects[next + 1];
			}
			client.soundEffects[client.soundCount] = null;
			index--;
		}
	}

	/**
	 * The music, each game tick: once a song is asked for (AudioState.pendingTrack, a group of the
	 * songs archive, index 6, file 0) and none plays (GlobalState.flags 2, which the fade leaves),
	 * it starts as soon as it and its instruments are there, at full volume (the preferences
	 * hold no music volume).
	 */
	static void updateMusic() {
		// Only while flags is 2: nothing plays, or the fade has ended.
		if (GlobalState.flags * -866986341 != 2 || GlobalState.musicPlayer == null) {
			return;
		}
		// A song already decoded is kept while its instruments load.
		if (!AudioState.pendingTrack.equals(MidiState.currentSong)) {
			byte[] data = CacheEntry.archives[6].getFile((Integer) AudioState.pendingTrack, 0, 0);
			if (data == null) {
				return;
			}
			GlobalState.musicTrack = new SequenceDecoder(new Buffer(data));
			MidiState.currentSong = AudioState.pendingTrack;
		}
		if (GlobalState.musicPlayer.loadInstruments(GlobalState.musicTrack)) {
			GlobalState.musicPlayer.play(GlobalState.musicTrack, 255);
			AudioState.pendingTrack = null;
			GlobalState.flags = 0;
		}
	}

	// The Vorbis packet reader, least significant bit first: the packet, and the byte and the bit
	// read next, in VorbisDecoder.bitData, bytePosition and bitPosition. Past the packet's end it
	// reads zeros.
	static void setBitData(byte[] data, int offset) {
		VorbisDecoder.bitData = data;
		VorbisDecoder.bytePosition = offset;
		VorbisDecoder.bitPosition = 0;
	}

	static int readBit() {
		// Past the end reads 0 bits.
		if (VorbisDecoder.bytePosition >= VorbisDecoder.bitData.length) {
			return 0;
		}
		// Least significant bit first within each byte.
		int bit = VorbisDecoder.bitData[VorbisDecoder.bytePosition] >> VorbisDecoder.bitPosition & 1;
		if (++VorbisDecoder.bitPosition == 8) {
			VorbisDecoder.bitPosition = 0;
			VorbisDecoder.bytePosition++;
		}
		return bit;
	}

	// The next count bits (up to 32), the first read the lowest.
	static int readBits(int count) {
		int value = 0;
		for (int bit = 0; bit < count; bit++) {
			// Example: bits 1, 0, 1 read as 5.
			value |= readBit() << bit;
		}
		return value;
	}

	// The bits that value needs (Vorbis ilog: 0 for 0 and below).
	static int bitLength(int value, int guard) {
		// Example: 1 gives 1, 8 gives 4, 255 gives 8.
		return value <= 0 ? 0 : 32 - Integer.numberOfLeadingZeros(value);
	}

	// The greatest count whose power dimensions is at most entries: the values of each
	// dimension of a codebook whose vectors are a lattice.
	static int latticeValueCount(int entries, int dimensions) {
		// pow may round either way; the two loops set it right. Example: 27 entries in 3
		// dimensions give 3.
		int count = (int) Math.pow(entries, 1.0 / dimensions);
		while (Math.pow(count + 1, dimensions) <= entries) {
			count++;
		}
		while (Math.pow(count, dimensions) > entries) {
			count--;
		}
		return count;
	}

	// A Vorbis float: 21 bits of mantissa, 10 of exponent (biased by 788), the sign the top bit.
	static float unpackFloat(int bits) {
		int mantissa = bits & 2097151;
		// Example: mantissa 1 with exponent 788 gives 1.0.
		return (float) ((bits < 0 ? -mantissa : mantissa) * Math.pow(2, (bits >>> 21 & 1023) - 788));
	}

	static void clearInts(int[] array, int offset, int length) {
		java.util.Arrays.fill(array, offset, offset + length, 0);
	}

	// Before the mixer's budget scan: no stream of the tree picked yet, no work on any node.
	static void prepareStream(Effect root, short guard) {
		root.enabled = false;
		if (root.parent != null) {
			root.parent.priority = 0;
		}
		for (Effect child = root.firstChild(); child != null; child = root.nextChild()) {
			prepareStream(child, guard);
		}
	}

	// The audio thread ends with the client's toolkit, which the client stops first when it
	// shuts down.
	static void pollTasks(Toolkit toolkit, Object arg, int guard) {
		// A null toolkit leaves the thread running.
		if (toolkit != null && !toolkit.isActive(0)) {
			ResourceHolder.instance.stopRequested = true;
		}
	}

	// The angle per sample at 22050 Hz of the frequency octaves above 32.7 Hz (0 to 8 octaves
	// reach 8372 Hz).
	static float toAngle(float octaves) {
		// Example: 0 octaves, 32.703 Hz, is about 0.0093 radians a sample.
		return (float) (2 * Math.PI * 32.703 * Math.pow(2, octaves) / 22050);
	}

	// A graphic (spot effect) type, from the graphic group of the config archive.
	static OverlayDefinition getOverlayDefinition(int id, byte guard) {
		return getDefinition(OverlayDefinition.cache, ColorDefinition.configArchive, "graphic", id, data -> {
			OverlayDefinition graphic = new OverlayDefinition();
			graphic.decodeAll(data, (byte) 0);
			graphic.modelId = id * -889586021;
			return graphic;
		});
	}

	// An NPC type, from the npc group of the config archive.
	static ObjectDefinition getObjectDefinition(int id, int guard) {
		return getDefinition(ObjectDefinition.objectCache, ObjectDefinition.configArchive, "npc", id, data -> {
			ObjectDefinition npc = new ObjectDefinition();
			npc.decodeAll(data, 0);
			npc.id = id * -200703267;
			return npc;
		});
	}

	// The bits low to high of a variable, as the varbit group of the config archive gives them
	// (LocationDefinition: varpId the variable, lowBit the low bit, highBit the high bit).
	static int getVarbit(int id, int guard) {
		LocationDefinition varbit = getDefinition(LocationDefinition.cache, LocationDefinition.indexLoader, "varbit", id, data -> {
			LocationDefinition bits = new LocationDefinition();
			bits.decodeAll(data, (byte) 0);
			return bits;
		});
		int low = varbit.lowBit * 1682743739;
		// A mask of highBit - low + 1 bits, built in long so a full 32-bit span works. Example:
		// bits 4 to 7 of 0xAB give 0xA.
		return VarpStore.values[varbit.varpId * 560401905] >>> low & (int) ((1L << varbit.highBit * 1231532907 - low + 1) - 1);
	}

	// An item type, from the item group of the config archive.
	static ModelDefinition getModelDefinition(int id, int guard) {
		return getDefinition(ModelDefinition.cache, ColorDefinition.configArchive, "item", id, data -> {
			ModelDefinition item = new ModelDefinition();
			item.decodeAll(data, 0);
			return item;
		});
	}

	// An NPC type's head models.
	static ModelSource loadModelSource(int id, int guard) {
		return getObjectDefinition(id, guard);
	}

	// An item type, whose model lies on the ground.
	static IconArchive getIconArchive(int id, int guard) {
		return getModelDefinition(id, guard);
	}

	static void placeActor(java.util.List<Placed> placed, MovementState actor, int plane) {
		if (actor != null) {
			int x = actor.sceneX * 814007655;
			int z = actor.sceneY * -944829149;
			place(placed, actor, actor.faceDir, x, groundHeight(plane, x, z), z);
		}
	}

	static void place(java.util.List<Placed> placed, ModelBase model, int orientation, int x, int y, int z) {
		if (model != null) {
			placed.add(new Placed(model, orientation, x, y, z));
		}
	}

	// Draws the models far to near, as the camera sees them.
	static void drawPlaced(java.util.List<Placed> placed) {
		int cameraX = client.cameraX * -1884599241;
		int cameraY = client.cameraY * -1501305943;
		int cameraZ = client.cameraZ * -240477029;
		int pitch = client.cameraPitch * -1021423185 & 2047;
		int yaw = client.cameraTurn * 2101838977 & 2047;
		int[] sin = MathTables.sinTable;
		int[] cos = MathTables.cosTable;
		// Sorted by depth along the view, farthest first (hence the minus): painter's order.
		placed.sort(java.util.Comparator.comparingInt(entry -> -((entry.x() - cameraX) * sin[yaw] + (entry.z() - cameraZ) * cos[yaw] >> 16)));
		for (Placed entry : placed) {
			entry.model().propagate(entry.orientation(), sin[pitch], cos[pitch], sin[yaw], cos[yaw], entry.x() - cameraX, entry.y() - cameraY, entry.z() - cameraZ, 0);
		}
	}

	// The tile whose centre the camera puts nearest the mouse (within 40 pixels) is the one
	// clicks go to: Widget.hoverX, hoverY.
	static void pickTile(int plane, int focusX, int focusZ) {
		int[] sin = MathTables.sinTable;
		int[] cos = MathTables.cosTable;
		int pitch = client.cameraPitch * -1021423185 & 2047;
		int yaw = client.cameraTurn * 2101838977 & 2047;
		// Squared distances: 1600 is 40 pixels.
		int best = 40 * 40;
		Widget.hoverX = -1;
		for (int x = Math.max(0, focusX - VIEW_TILES); x <= Math.min(103, focusX + VIEW_TILES); x++) {
			for (int z = Math.max(0, focusZ - VIEW_TILES); z <= Math.min(103, focusZ + VIEW_TILES); z++) {
				int px = x * 128 + 64 - client.cameraX * -1884599241;
				int py = tileHeight(plane, x, z) - client.cameraY * -1501305943;
				int pz = z * 128 + 64 - client.cameraZ * -240477029;
				// ahead is the distance along the view over the ground; depth tilts it by the
				// pitch.
				int ahead = pz * cos[yaw] + px * sin[yaw] >> 16;
				int depth = py * sin[pitch] + ahead * cos[pitch] >> 16;
				// Behind or too near the eye: not projected.
				if (depth < Model2.NEAR) {
					continue;
				}
				// Perspective: the offset times windowSize / depth, from the middle of the view.
				int dx = RenderTarget.stride / 2 + (px * cos[yaw] - pz * sin[yaw] >> 16) * MathTables.windowSize / depth - InputState.mouseX;
				int dy = RenderTarget.viewHeight / 2 + (py * cos[pitch] - ahead * sin[pitch] >> 16) * MathTables.windowSize / depth - InputState.mouseY;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					Widget.hoverX = x;
					Widget.hoverY = z;
				}
			}
		}
	}

	// The last 5 chat messages, newest at the bottom.
	static void drawChat() {
		if (SizeClass.registry == null) {
			return;
		}
		ArchiveAsset font = SizeClass.registry.font;
		for (int line = 0; line < 5 && line < MessageIds.chat.getCount(0); line++) {
			ChatMessage message = MessageIds.chat.getMessage(line, 0);
			font.drawText(message.sender + ": " + message.text, 8, RenderTarget.viewHeight - 8 - (line + 1) * font.height, 0xffff00);
		}
	}

	// A tile's slot: the model it holds, else the model id lit, once its file is loaded.
	static ModelBase scenery(ModelBase slot, int id) {
		// Only an empty slot loads; the model is lit once, and the caller keeps it in the slot.
		Model model = slot != null ? null : loadModel(ObjectDefinition.modelArchive, id, 0);
		return model == null ? slot : model.toRenderModel(64, 850, -30, -50, -30);
	}

	// The height of a tile (clamped into the scene), and of the ground at a scene point.
	static int tileHeight(int plane, int x, int z) {
		// A tile's depth times 8, negated, since y grows downward.
		return -Widget.scene[plane][Math.max(0, Math.min(103, x))][Math.max(0, Math.min(103, z))].depth * 8;
	}

	static int groundHeight(int plane, int x, int z) {
		// Scene units to tiles: 128 a tile.
		return tileHeight(plane, x >> 7, z >> 7);
	}

	// A tile's floor as a model of two faces, its corners (south-west, south-east, north-east,
	// north-west) at their tiles' heights in the Placement's colours (x, y, width, height).
	static Model2 floorModel(int plane, int x, int z, Placement colours) {
		Model2 floor = new Model2();
		floor.vertexCount = 4;
		floor.vertexX = new int[] {-64, 64, 64, -64};
		// Corners at the heights of the next tiles; tileHeight clamps at the scene's edge.
		floor.vertexY = new int[] {tileHeight(plane, x, z), tileHeight(plane, x + 1, z), tileHeight(plane, x + 1, z + 1), tileHeight(plane, x, z + 1)};
		floor.vertexZ = new int[] {-64, -64, 64, 64};
		floor.faceCount = 2;
		// Two triangles, 0-1-3 and 1-2-3, sharing the edge 1-3.
		floor.faceVertexA = new int[] {0, 1};
		floor.faceVertexB = new int[] {1, 2};
		floor.faceVertexC = new int[] {3, 3};
		int northWest = colours.height * -224609581;
		floor.colorA = new int[] {colours.x * -1147269321, colours.y * 1256682015};
		floor.colorB = new int[] {colours.y * 1256682015, colours.width * -57700195};
		floor.colorC = new int[] {northWest, northWest};
		return floor;
	}

	// A font: the glyph images of group id in the sprites' archive, their advances in the
	// metrics archive.
	static ArchiveAsset loadAsset(CacheArchive sprites, CacheArchive metrics, int id, int file, int guard) {
		byte[] images = sprites.getFile(id, file, 0);
		byte[] widths = metrics.getFile(id, file, 0);
		return images == null || widths == null ? null : new ArchiveAsset(decodeImages(images), widths);
	}

	/**
	 * The game tick (state 30): the game server's packets, then the world moves on a tick, then
	 * the mouse: a left click on the ground walks there, a right click opens the menu of what
	 * lies under it; a ping goes out when nothing else did for 50 ticks.
	 */
	static void processGameTick(byte guard) {
		try {
			// At most 100 packets a tick, and none after a packet changes the state.
			for (int count = 0; count < 100 && client.gameState * -202743379 == 30 && readPacket(); count++) {
				int opcode = client.packetType;
				// Set back before handling, so the next packet starts fresh whatever this one
				// does.
				client.packetType = -1;
				client.lastPacket = opcode;
				handlePacket(opcode, client.inBuffer);
			}
			if (client.gameState * -202743379 != 30) {
				return;
			}
			moveWorld();
			updateSounds();
			updateMusic();
			if (!processInterfaces()) {
				handleClick();
			}
			// After 15000 idle ticks packet 4 goes and the count restarts.
			if (InputState.idleTicks * 2086974983 > 15000) {
				InputState.idleTicks = 0;
				sendPacket(4, null, 0);
			}
			// pingCount goes to 0 on every send, so packet 3 goes only after 50 quiet ticks.
			if (++client.pingCount >= 50) {
				sendPacket(3, null, 0);
			}
		} catch (IOException e) {
			connectionLost();
		}
	}

	// Sends [opcode, ciphered][size when variable][bytes]; size -1 gives the size in a byte.
	static void sendPacket(int opcode, byte[] data, int size) throws IOException {
		BitStream out = client.outBuffer;
		out.position = 0;
		out.writeOpcode(opcode, 0);
		if (data != null) {
			// The size goes in a single byte, so at most 255.
			out.writeByte(size, 0);
			out.writeBytes(data, 0, size, 0);
		}
		TaskRunner.worker.write(out.data, 0, out.position * -516453963, 0);
		client.pingCount = 0;
	}

	static void handlePacket(int opcode, Buffer in) {
		if (opcode == 0) {
			changeRegion();
		} else if (opcode == 1) {
			int index = in.readUnsignedShort(0);
			if (client.entities[index] == null) {
				client.entities[index] = new GameEntity();
			}
			readActor(client.entities[index], in);
			// Byte 6 of a player packet is its flags byte; bit 2 marks the local player.
			if ((in.data[6] & 2) != 0) {
				client.localPlayerIndex = index;
			}
		} else if (opcode == 2) {
			int index = in.readUnsignedShort(0);
			MovementQueue npc = client.movementQueues[index];
			if (npc == null) {
				npc = client.movementQueues[index] = new MovementQueue();
				// A new NPC index joins the live list.
				client.queueIndices[client.queueCount++] = index;
			}
			npc.owner = getObjectDefinition(in.readUnsignedShort(0), 0);
			readActor(npc, in);
		} else if (opcode == 3) {
			int index = in.readUnsignedShort(0);
			client.movementQueues[index] = null;
			for (int slot = 0; slot < client.queueCount; slot++) {
				if (client.queueIndices[slot] == index) {
					// Removed by moving the last entry into its slot; the list's order is not
					// kept.
					client.queueIndices[slot] = client.queueIndices[--client.queueCount];
				}
			}
		} else if (opcode == 4) {
			int graphic = in.readUnsignedShort(0);
			// Tiles to scene units from the scene's base, at the tile's centre.
			int fromX = (in.readUnsignedShort(0) - client.baseX) * 128 + 64;
			int fromY = (in.readUnsignedShort(0) - client.baseY) * 128 + 64;
			int toX = (in.readUnsignedShort(0) - client.baseX) * 128 + 64;
			int toY = (in.readUnsignedShort(0) - client.baseY) * 128 + 64;
			int height = in.readUnsignedByte(0);
			int ticks = in.readUnsignedShort(0);
			int angle = in.readUnsignedByte(0);
			// Heights go negative, since y grows downward.
			Projectile projectile = new Projectile(graphic, 0, fromX, fromY, -height, AppletShell.cycle, AppletShell.cycle + ticks, angle, 0, 0, 0);
			projectile.updatePosition(toX, toY, -height, AppletShell.cycle, (byte) 0);
			client.projectileList.addLast(projectile);
		} else if (opcode == 5) {
			int graphic = in.readUnsignedShort(0);
			int x = (in.readUnsignedShort(0) - client.baseX) * 128 + 64;
			int y = (in.readUnsignedShort(0) - client.baseY) * 128 + 64;
			client.effectList.addLast(new SequenceState(graphic, client.plane, x, y, 0, in.readUnsignedShort(0), AppletShell.cycle));
		} else if (opcode == 6) {
			IconDefinition item = new IconDefinition();
			item.itemId = in.readUnsignedShort(0) * 2025650515;
			int x = in.readUnsignedShort(0) - client.baseX;
			int y = in.readUnsignedShort(0) - client.baseY;
			item.count = in.readUnsignedShort(0) * -996194933;
			if (client.tileLists[client.plane][x][y] == null) {
				client.tileLists[client.plane][x][y] = new DualEndList();
			}
			client.tileLists[client.plane][x][y].addLast(item);
		} else if (opcode == 7) {
			int type = in.readUnsignedByte(0);
			String sender = in.readCString(0);
			MessageIds.chat.addMessage(type, sender, in.readCString(0), null, (byte) 0);
		} else if (opcode == 8) {
			int id = in.readUnsignedShort(0);
			VarpStore.values[id] = in.readInt(0);
			client.varChanges[client.varChangeCount++ & 31] = id;
		} else if (opcode == 9 && client.soundCount < 50) {
			client.soundIds[client.soundCount] = in.readUnsignedShort(0);
			client.soundLoops[client.soundCount] = in.readUnsignedByte(0);
			client.soundDelays[client.soundCount] = in.readUnsignedShort(0);
			client.soundVolumes[client.soundCount] = in.readUnsignedByte(0);
			client.soundEffects[client.soundCount++] = null;
		} else if (opcode == 10) {
			AudioState.pendingTrack = in.readUnsignedShort(0);
			// A song playing is faded out first (counter 4); otherwise flags 2 lets updateMusic
			// start the new one at once.
			if (GlobalState.musicPlayer != null && GlobalState.musicPlayer.isActive((byte) 0)) {
				GlobalState.counter = 4 * -1199008521;
				GlobalState.flags = 997597075;
			} else {
				GlobalState.flags = 2 * 997597075;
			}
		} else if (opcode == 11) {
			openInterface(in.readUnsignedShort(0));
		} else if (opcode == 12) {
			updateInventory(in);
		}
	}

	// A left click walks to the tile under the mouse, or takes the option clicked in the open
	// menu; a right click opens the menu of the tile: its NPCs' options, then "Walk here".
	static void handleClick() throws IOException {
		int click = InputState.click;
		if (click == 0) {
			return;
		}
		if (client.menuCount > 0) {
			// Entries are 15 pixels high, under a 19-pixel title.
			int option = (client.clickedY - InputState.menuY - 19) / 15;
			int first = client.menuCount - 1 - option;
			// A right click, or a click off the menu, only closes it.
			client.menuCount = click == 1 && client.clickedX >= InputState.menuX && client.clickedX < InputState.menuX + 160 && option >= 0 && first >= 0 ? chooseOption(first) : 0;
			return;
		}
		// No tile under the mouse.
		if (Widget.hoverX < 0) {
			return;
		}
		if (click == 1) {
			walkTo(Widget.hoverX, Widget.hoverY);
			return;
		}
		// Added first, so it is shown last, under the NPC options.
		addOption("Walk here", "", 1, Widget.hoverX, Widget.hoverY);
		for (int slot = 0; slot < client.queueCount; slot++) {
			int index = client.queueIndices[slot];
			MovementQueue npc = client.movementQueues[index];
			if (npc.owner != null && npc.sceneX * 814007655 >> 7 == Widget.hoverX && npc.sceneY * -944829149 >> 7 == Widget.hoverY) {
				for (int action = 4; action >= 0; action--) {
					if (npc.owner.actions[action] != null) {
						addOption(npc.owner.actions[action], npc.owner.name, 2, index, action);
					}
				}
			}
		}
		InputState.menuX = client.clickedX;
		InputState.menuY = client.clickedY;
	}

	// The open menu, its entries from the last added down.
	static void drawMenu() {
		if (client.menuCount == 0 || SizeClass.registry == null) {
			return;
		}
		ArchiveAsset font = SizeClass.registry.font;
		InputState.menuX = Math.max(0, Math.min(InputState.menuX, RenderTarget.stride - 160));
		// Kept inside the raster.
		InputState.menuY = Math.max(0, Math.min(InputState.menuY, RenderTarget.viewHeight - 22 - client.menuCount * 15));
		fillRect(InputState.menuX, InputState.menuY, 160, 22 + client.menuCount * 15, 0x5d5447);
		fillRect(InputState.menuX + 1, InputState.menuY + 18, 158, 3 + client.menuCount * 15, 0);
		font.drawText("Choose Option", InputState.menuX + 3, InputState.menuY + 2, 0);
		for (int line = 0; line < client.menuCount; line++) {
			int entry = client.menuCount - 1 - line;
			font.drawText(client.menuOption[entry] + " " + client.menuTargets[entry], InputState.menuX + 3, InputState.menuY + 19 + line * 15, 0xffffff);
		}
	}

	// Menu entries are listed last to first: the last one added is the first shown.
	static void addOption(String option, String target, int opcode, int argument, int parameter) {
		client.menuOption[client.menuCount] = option;
		client.menuTargets[client.menuCount] = target;
		client.menuOpcode[client.menuCount] = opcode;
		client.menuArgument[client.menuCount] = argument;
		client.menuParameter[client.menuCount++] = parameter;
	}

	static int chooseOption(int entry) throws IOException {
		if (client.menuOpcode[entry] == 1) {
			walkTo(client.menuArgument[entry], client.menuParameter[entry]);
		} else if (client.menuOpcode[entry] == 30) {
			sendAction(client.menuArgument[entry], client.menuParameter[entry]);
		} else {
			// An NPC option: [index, 2][action, 1].
			sendPacket(2, new byte[] {(byte) (client.menuArgument[entry] >> 8), (byte) client.menuArgument[entry], (byte) client.menuParameter[entry]}, 3);
		}
		return 0;
	}

	// Finds the path of the local player to the tile and sends it: [count][x, 2][y, 2] a step.
	static void walkTo(int x, int y) throws IOException {
		GameEntity player = client.entities[client.localPlayerIndex];
		if (player == null) {
			return;
		}
		// From the tile of the player's newest step.
		int[] path = findPath(player.pathXs[0], player.pathYs[0], tileDestination(x, y), client.collisionMaps[client.plane]);
		if (path.length == 0) {
			return;
		}
		// The walk packet's size is a byte: the first 63 steps go.
		path = java.util.Arrays.copyOf(path, Math.min(path.length, 63));
		Buffer steps = new Buffer(1 + path.length * 4);
		steps.writeByte(path.length, 0);
		for (int step = 0; step < path.length; step++) {
			// Steps go as whole-map tiles: the scene tile plus the base.
			steps.writeShort((path[step] >> 16) + client.baseX, 0);
			steps.writeShort((path[step] & 0xffff) + client.baseY, 0);
		}
		sendPacket(1, steps.data, steps.data.length);
		client.flagX = path[path.length - 1] >> 16;
		client.flagY = path[path.length - 1] & 0xffff;
	}

	// The destination test of a tile: start, end.
	static ChunkProcessor tileDestination(int x, int y) {
		ChunkProcessor destination = new ChunkProcessor() {
			@Override
			protected boolean process(int tileX, int tileY, int floor, CollisionMap map, int height) {
				return tileX == start && tileY == end;
			}
		};
		destination.start = x;
		destination.end = y;
		return destination;
	}

	// What a step in each direction must not find on the tile it enters: a wall or corner facing
	// it, an object, an obstacle or a tile taken.
	static final int BLOCKED = 0x100 | 0x40000 | 0x200000;
	static final int[] STEP_X = {-1, 0, 1, -1, 1, -1, 0, 1};
	static final int[] STEP_Y = {1, 1, 1, 0, 0, -1, -1, -1};
	static final int[] STEP_BLOCKS = {8 | 32 | 16, 32, 128 | 32 | 64, 8, 128, 8 | 2 | 4, 2, 128 | 2 | 1};

	/**
	 * The steps (x << 16 | y) from the tile to the first the destination test accepts, breadth
	 * first over the collision map; when none is reachable, to the reachable tile nearest the
	 * test's start, end.
	 */
	static int[] findPath(int fromX, int fromY, ChunkProcessor destination, CollisionMap map) {
		// -1 marks unvisited; the start points at itself.
		int[][] cameFrom = new int[104][104];
		for (int[] column : cameFrom) {
			java.util.Arrays.fill(column, -1);
		}
		int[] queue = new int[104 * 104];
		int head = 0;
		int tail = 0;
		queue[tail++] = fromX << 16 | fromY;
		cameFrom[fromX][fromY] = fromX << 16 | fromY;
		int best = queue[0];
		int bestDistance = Integer.MAX_VALUE;
		while (head < tail) {
			int tile = queue[head++];
			int x = tile >> 16;
			int y = tile & 0xffff;
			if (destination.process(x, y, client.plane, map, 0)) {
				best = tile;
				break;
			}
			int distance = (x - destination.start) * (x - destination.start) + (y - destination.end) * (y - destination.end);
			if (distance < bestDistance) {
				best = tile;
				bestDistance = distance;
			}
			for (int direction = 0; direction < 8; direction++) {
				int nextX = x + STEP_X[direction];
				int nextY = y + STEP_Y[direction];
				// A diagonal step also needs both side tiles open, so corners are not cut.
				if (nextX < 0 || nextY < 0 || nextX >= 104 || nextY >= 104 || cameFrom[nextX][nextY] != -1
						|| (map.flags[nextX][nextY] & (STEP_BLOCKS[direction] | BLOCKED)) != 0
						|| STEP_X[direction] != 0 && STEP_Y[direction] != 0
								&& ((map.flags[nextX][y] & (STEP_BLOCKS[direction] & (8 | 128) | BLOCKED)) != 0 || (map.flags[x][nextY] & (STEP_BLOCKS[direction] & (2 | 32) | BLOCKED)) != 0)) {
					continue;
				}
				cameFrom[nextX][nextY] = tile;
				queue[tail++] = nextX << 16 | nextY;
			}
		}
		int length = 0;
		// Walks back from best to the start, which is not itself a step; empty when already there.
		for (int tile = best; tile != (fromX << 16 | fromY); tile = cameFrom[tile >> 16][tile & 0xffff]) {
			length++;
		}
		int[] path = new int[length];
		for (int tile = best; length > 0; tile = cameFrom[tile >> 16][tile & 0xffff]) {
			path[--length] = tile;
		}
		return path;
	}

	// [x, 2][y, 2][flags: 1 placed, not walked] of an actor's packet, after its index (and type).
	static void readActor(MovementState actor, Buffer in) {
		int x = in.readUnsignedShort(0) - client.baseX;
		int y = in.readUnsignedShort(0) - client.baseY;
		// An actor still at tile 0, 0, never placed, jumps to its first position.
		boolean teleport = (in.readUnsignedByte(0) & 1) != 0 || actor.pathXs[0] == 0 && actor.pathYs[0] == 0;
		if (actor instanceof MovementQueue) {
			((MovementQueue) actor).addWaypoint(x, y, teleport, 0);
			return;
		}
		int dx = x - actor.pathXs[0];
		int dy = y - actor.pathYs[0];
		// More than a tile away it jumps there, and its steps are dropped.
		if (teleport || Math.abs(dx) > 1 || Math.abs(dy) > 1) {
			actor.stepCount = 0;
			actor.pathXs[0] = x;
			actor.pathYs[0] = y;
			actor.sceneX = (x * 128 + 64) * 48989783;
			actor.sceneY = (y * 128 + 64) * 18188939;
			return;
		}
		// Example: dx 1, dy 0 gives 'h', index 4: east.
		int step = DIRECTIONS.indexOf((char) ('a' + (dx + 1) * 3 + dy + 1));
		int count = actor.stepCount * -1120615269;
		// stepCount stops at 9; past that the oldest step is overwritten.
		if (count < 9) {
			actor.stepCount += 1987281299;
			count++;
		}
		for (int slot = count; slot > 0; slot--) {
			actor.pathXs[slot] = actor.pathXs[slot - 1];
			actor.pathYs[slot] = actor.pathYs[slot - 1];
			actor.pathDirs[slot] = actor.pathDirs[slot - 1];
		}
		actor.pathXs[0] = x;
		actor.pathYs[0] = y;
		actor.pathDirs[0] = (byte) step;
	}

	// The 8 directions (NW, N, NE, W, E, SW, S, SE) by their (dx + 1) * 3 + dy + 1.
	static final String DIRECTIONS = "cfibhadg";

	// Actors walk 4 units a tick toward their oldest step and face it; projectiles and graphics
	// move on, and leave their list when done.
	static void moveWorld() {
		for (int index = 0; index < client.entities.length; index++) {
			if (client.entities[index] != null) {
				stepActor(client.entities[index]);
			}
		}
		for (int slot = 0; slot < client.queueCount; slot++) {
			stepActor(client.movementQueues[client.queueIndices[slot]]);
		}
		for (Projectile projectile = (Projectile) client.projectileList.startForward(); projectile != null; projectile = (Projectile) client.projectileList.nextForward()) {
			if (AppletShell.cycle > projectile.lifetimeTicks * -136201141) {
				projectile.detach();
			} else {
				projectile.advance(1, 0);
			}
		}
		for (SequenceState graphic = (SequenceState) client.effectList.startForward(); graphic != null; graphic = (SequenceState) client.effectList.nextForward()) {
			graphic.advance(1, 0);
			if (graphic.finished) {
				graphic.detach();
			}
		}
	}

	static void stepActor(MovementState actor) {
		int count = actor.stepCount * -1120615269;
		if (count == 0) {
			return;
		}
		int x = actor.sceneX * 814007655;
		int y = actor.sceneY * -944829149;
		// The oldest step is at count - 1, the newest at 0.
		int targetX = actor.pathXs[count - 1] * 128 + 64;
		int targetY = actor.pathYs[count - 1] * 128 + 64;
		int dx = Integer.signum(targetX - x);
		int dy = Integer.signum(targetY - y);
		if (dx != 0 || dy != 0) {
			actor.faceDir = client.directionAngles[DIRECTIONS.indexOf((char) ('a' + (dx + 1) * 3 + dy + 1))];
		}
		// 4 units a tick, less for the last bit: 32 ticks a tile straight on.
		x += dx * Math.min(4, Math.abs(targetX - x));
		y += dy * Math.min(4, Math.abs(targetY - y));
		actor.sceneX = x * 48989783;
		actor.sceneY = y * 18188939;
		if (x == targetX && y == targetY) {
			// Reaching a step's centre drops it.
			actor.stepCount -= 1987281299;
		}
	}

	/**
	 * Loads the 104 x 104 tiles around the player (state 25): stage 1 waits for the map and
	 * object files of each 64 x 64 region the scene covers (group x << 8 | y of the map archive,
	 * files 0 and 1); stage 2 builds the tiles and collision maps of the 4 planes; then state 30.
	 */
	static void loadRegion(short guard) {
		try {
			// Touches the stream, so a dropped link is noticed while loading.
			TaskRunner.worker.available(0);
		} catch (IOException e) {
			connectionLost();
			return;
		}
		CacheArchive maps = CacheEntry.archives[5];
		int stage = client.loadingStage * -1343094381;
		if (stage == 0) {
			// The scene starts 6 chunks (48 tiles) before the player's chunk and is 13 chunks (104
			// tiles) wide.
			client.baseX = (client.regionX - 6) * 8;
			client.baseY = (client.regionY - 6) * 8;
			java.util.List<Integer> regions = new java.util.ArrayList<>();
			// Every 64-tile region the 104 tiles touch: 2 or 3 a side.
			for (int x = client.baseX >> 6; x <= client.baseX + 103 >> 6; x++) {
				for (int y = client.baseY >> 6; y <= client.baseY + 103 >> 6; y++) {
					regions.add(x << 8 | y);
				}
			}
			client.regionIds = regions.stream().mapToInt(Integer::intValue).toArray();
			for (int plane = 0; plane < 4; plane++) {
				for (int x = 0; x < 13; x++) {
					for (int y = 0; y < 13; y++) {
						// Plane from bit 24 up, chunk x in bits 12 to 23, chunk y below.
						client.regionChunks[plane][x][y] = plane << 24 | client.regionX - 6 + x << 12 | client.regionY - 6 + y;
					}
				}
			}
			client.regionsTotal = client.regionIds.length * 1574660985;
			client.loadingStage = 1 * -797293413;
			stage = 1;
		}
		if (stage == 1) {
			int remaining = 0;
			for (int index = 0; index < client.regionIds.length; index++) {
				// Files 0, the terrain, and 1, the objects, of every region must be there.
				if (!maps.isFileReady(client.regionIds[index], 0, 0) || !maps.isFileReady(client.regionIds[index], 1, 0)) {
					remaining++;
				}
			}
			client.regionsRemaining = remaining * 932292821;
			if (remaining > 0) {
				return;
			}
			client.loadingStage = 2 * -797293413;
			buildScene(maps);
			client.gameState = 30 * 1236249125;
		}
	}

	/**
	 * Terrain file: for each plane, x and y of the region, [height][floor type, 0 none]
	 * [flags: 1 blocked]. Object file: [count, 2], then of each [plane][x][y][type][rotation]
	 * [size x][size y][solid: 0 no, 1 yes, 2 and blocks sight][model, 2]; types 0 to 3 are walls
	 * of those shapes, 4 a wall decoration, 5 a floor decoration, 6 an object.
	 */
	static void buildScene(CacheArchive maps) {
		Widget.scene = new Widget[4][104][104];
		for (int plane = 0; plane < 4; plane++) {
			client.collisionMaps[plane] = new CollisionMap(104, 104);
			for (int x = 0; x < 104; x++) {
				for (int y = 0; y < 104; y++) {
					Widget.scene[plane][x][y] = new Widget(plane, x, y);
				}
			}
		}
		client.objectsTotal = 0;
		for (int index = 0; index < client.regionIds.length; index++) {
			// The region's origin from the scene's base; it may be negative.
			int originX = (client.regionIds[index] >> 8 << 6) - client.baseX;
			int originY = ((client.regionIds[index] & 255) << 6) - client.baseY;
			Buffer terrain = new Buffer(maps.getFile(client.regionIds[index], 0, 0));
			for (int plane = 0; plane < 4; plane++) {
				for (int x = originX; x < originX + 64; x++) {
					for (int y = originY; y < originY + 64; y++) {
						int height = terrain.readUnsignedByte(0);
						int floor = terrain.readUnsignedByte(0);
						int flags = terrain.readUnsignedByte(0);
						// Every tile's bytes are read, those outside the scene too, to keep the
						// reading in step.
						if (x < 0 || y < 0 || x >= 104 || y >= 104) {
							continue;
						}
						Widget tile = Widget.scene[plane][x][y];
						tile.depth = height;
						tile.flags = flags;
						// The ground plane's flags only.
						client.mapFlags[x][y] = plane == 0 ? flags : client.mapFlags[x][y];
						if (floor != 0) {
							ColorDefinition colour = getColorDefinition(floor);
							// Packed as hue << 10 | saturation << 7 | lightness, the shifts
							// narrowing them to 6, 3 and 7 bits.
							int hsl = (colour.hue * -148451863 >> 2 & 63) << 10 | (colour.saturation * -382522041 >> 5) << 7 | colour.lightness * 486567129 >> 1;
							tile.placement = new Placement(hsl, hsl, hsl, hsl, -1, MathTables.gammaTable[hsl], true);
						}
						if ((flags & 1) != 0) {
							client.collisionMaps[plane].markObstacle(x, y, (byte) 0);
						}
					}
				}
			}
			Buffer objects = new Buffer(maps.getFile(client.regionIds[index], 1, 0));
			int count = objects.readUnsignedShort(0);
			client.objectsTotal += count * 679376437;
			for (int object = 0; object < count; object++) {
				// Java evaluates arguments left to right, so plane, x and y are read in file order
				// before addObject reads the rest.
				addObject(objects.readUnsignedByte(0), originX + objects.readUnsignedByte(0), originY + objects.readUnsignedByte(0), objects);
			}
		}
		client.objectsRemaining = 0;
	}

	static void addObject(int plane, int x, int y, Buffer object) {
		int type = object.readUnsignedByte(0);
		int rotation = object.readUnsignedByte(0);
		int sizeX = object.readUnsignedByte(0);
		int sizeY = object.readUnsignedByte(0);
		int solid = object.readUnsignedByte(0);
		int model = object.readUnsignedShort(0);
		// The object's bytes are read before the range check, to stay in step.
		if (x < 0 || y < 0 || x >= 104 || y >= 104) {
			return;
		}
		Widget tile = Widget.scene[plane][x][y];
		CollisionMap collision = client.collisionMaps[plane];
		if (type <= 3) {
			tile.frame = new FrameInfo();
			tile.frame.index = model;
			tile.frame.mode = rotation;
			tile.frame.flags = type;
			if (solid != 0) {
				collision.addWallEdges(x, y, type, rotation, solid == 2, 0);
			}
		} else if (type == 4) {
			tile.listener = new ViewBounds();
			tile.listener.index = model;
			tile.listener.flags = rotation;
		} else if (type == 5) {
			tile.layer = new SlotInfo();
			tile.layer.value = model;
			tile.layer.kind = rotation;
		} else {
			// Up to 5 objects a tile; a sixth is not drawn, but its collision still counts.
			for (int slot = 0; slot < 5; slot++) {
				if (tile.children[slot] == null) {
					tile.children[slot] = new ModelInfo();
					tile.values[slot] = model | rotation << 16;
					break;
				}
			}
			if (solid != 0) {
				boolean turned = rotation == 1 || rotation == 3;
				// Rotations 1 and 3 are quarter turns, swapping the footprint's sides.
				collision.fillFlags(x, y, turned ? sizeY : sizeX, turned ? sizeX : sizeY, solid == 2, 0);
			}
		}
	}

	// A floor type, from the floor group of the config archive.
	static ColorDefinition getColorDefinition(int id) {
		ColorDefinition colour = (ColorDefinition) ColorDefinition.cache.lookup(id);
		if (colour == null) {
			colour = new ColorDefinition();
			byte[] data = ColorDefinition.configArchive.getFile(ColorDefinition.configArchive.getGroupId("floor", (byte) 0), id, 0);
			if (data != null) {
				colour.decodeAll(new Buffer(data), 0, 0);
			}
			// A floor with no file keeps the defaults and is still cached.
			colour.applyColor(0);
			ColorDefinition.cache.put(colour, id);
		}
		return colour;
	}
}
