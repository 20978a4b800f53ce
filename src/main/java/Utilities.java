import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers the client's classes share: text codecs, checksums, byte arrays and time.
 */
final class Utilities {
	// The client's one-byte text encoding.
	static final Charset TEXT_CHARSET = Charset.forName("windows-1252");

	Utilities() throws Throwable {
		throw new Error();
	}

	static String decodeString(byte[] src, int offset, int length, int guard) {
		return new String(src, offset, length, TEXT_CHARSET);
	}

	static int encodeString(String text, int from, int to, byte[] dst, int offset, short guard) {
		byte[] encoded = text.substring(from, to).getBytes(TEXT_CHARSET);
		System.arraycopy(encoded, 0, dst, offset, encoded.length);
		return encoded.length;
	}

	static String decodeUtf8(byte[] src, int offset, int length, int guard) {
		return new String(src, offset, length, StandardCharsets.UTF_8);
	}

	static int encodeUtf8(byte[] dst, int offset, CharSequence text, int guard) {
		byte[] encoded = text.toString().getBytes(StandardCharsets.UTF_8);
		System.arraycopy(encoded, 0, dst, offset, encoded.length);
		return encoded.length;
	}

	// CRC-32 of data[start..end).
	static int checksum(byte[] data, int start, int end, int guard) {
		int crc = -1;
		for (int index = start; index < end; index++) {
			crc = crc >>> 8 ^ Buffer.crc32Table[(crc ^ data[index]) & 255];
		}
		return ~crc;
	}

	// Takes an array of the pools' sizes from BufferPool when one is free.
	static synchronized byte[] allocateBytes(int size, int guard) {
		if (size == 100 && BufferPool.smallCount > 0) {
			byte[] bytes = BufferPool.smallBuffers[--BufferPool.smallCount];
			BufferPool.smallBuffers[BufferPool.smallCount] = null;
			return bytes;
		}
		if (size == 5000 && BufferPool.bufferCount > 0) {
			byte[] bytes = BufferPool.mediumBuffers[--BufferPool.bufferCount];
			BufferPool.mediumBuffers[BufferPool.bufferCount] = null;
			return bytes;
		}
		if (size == 30000 && BufferPool.slotIndex > 0) {
			byte[] bytes = BufferPool.largeBuffers[--BufferPool.slotIndex];
			BufferPool.largeBuffers[BufferPool.slotIndex] = null;
			return bytes;
		}
		return new byte[size];
	}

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
		if (data.length > 136 && BufferAccessor.initialized) {
			DirectBufferStore store = new DirectBufferStore();
			store.fillBuffer(data, 1922906279);
			return store;
		}
		return copy ? data.clone() : data;
	}

	static byte[] unwrap(Object held, boolean copy, int guard) {
		if (held == null) {
			return null;
		}
		if (held instanceof byte[]) {
			return copy ? ((byte[]) held).clone() : (byte[]) held;
		}
		return ((BufferAccessor) held).drainBuffer((byte) 0);
	}

	static long currentTimeMillis(int guard) {
		return System.currentTimeMillis();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	static int gcd(int a, int b, int guard) {
		while (b != 0) {
			int rest = a % b;
			a = b;
			b = rest;
		}
		return a;
	}
}
