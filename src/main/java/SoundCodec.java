/*
 * Buffers a socket's incoming bytes in a 65536-byte ring so callers can poll without blocking. The
 * constructor starts a daemon thread running run, which reads one byte at a time and waits while
 * the ring is full. available and read drain the ring under the same lock. End of stream, a read
 * error or stop is kept once in failure and wakes every waiter. Writes go straight to the socket.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A stream over a socket to a server. A thread of its own reads what comes into a ring, so
 * that available never waits and tells when the server has gone; read waits for a byte.
 */
class SoundCodec implements Runnable {
	Socket socket;
	InputStream input;
	OutputStream output;
	byte[] ring = new byte[65536];
	int readPosition;
	int writePosition;
	IOException failure;

	SoundCodec(Socket socket, Toolkit toolkit) throws IOException {
		this.socket = socket;
		socket.setTcpNoDelay(true);
		input = socket.getInputStream();
		output = socket.getOutputStream();
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				int value = input.read();
				if (value < 0) {
					throw new EOFException();
				}
				synchronized (this) {
					// One slot stays unused, so equal positions mean empty and write one behind
					// read means full.
					while ((writePosition + 1) % ring.length == readPosition && failure == null) {
						wait();
					}
					ring[writePosition] = (byte) value;
					writePosition = (writePosition + 1) % ring.length;
					notifyAll();
				}
			}
		} catch (IOException e) {
			fail(e);
		} catch (InterruptedException e) {
			fail(new IOException(e));
		}
	}

	synchronized void fail(IOException e) {
		if (failure == null) {
			failure = e;
		}
		notifyAll();
	}

	void write(byte[] data, int offset, int length, int guard) throws IOException {
		output.write(data, offset, length);
	}

	synchronized int available(int guard) throws IOException {
		// Adding ring.length keeps the count non-negative after writePosition wraps: write 3 and
		// read 65530 give 9.
		int count = (writePosition - readPosition + ring.length) % ring.length;
		// Bytes already buffered are handed out before the failure is thrown.
		if (count == 0 && failure != null) {
			throw failure;
		}
		return count;
	}

	// Waits up to 30 seconds for the next byte.
	synchronized int read(int guard) throws IOException {
		// The deadline is fixed once, so wakeups without data do not extend the wait.
		long deadline = System.currentTimeMillis() + 30000L;
		while (readPosition == writePosition) {
			if (failure != null) {
				throw failure;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0L) {
				throw new IOException("");
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		int value = ring[readPosition] & 255;
		readPosition = (readPosition + 1) % ring.length;
		// Wakes the reader thread if it waits on a full ring.
		notifyAll();
		return value;
	}

	void stop(int guard) {
		fail(new IOException(""));
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
