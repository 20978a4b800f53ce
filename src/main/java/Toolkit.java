import java.io.DataInputStream;
import java.net.Socket;
import java.net.URL;

/**
 * Opens sockets and URL streams on its own thread. Each request is a CacheNode whose state goes
 * from 0 to 1 (value holds the result) or 2 (failed); the game thread polls it.
 */
class Toolkit extends Node implements Runnable {
	CacheNode head;
	CacheNode tail;
	Thread thread;
	boolean running;
	SoundSink sink;

	Toolkit() {
		// Set before the thread starts, so it does not return at once.
		running = true;
		thread = new Thread(this);
		// Daemon, so a connect in progress does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	synchronized CacheNode queue(int kind, Object target, int port) {
		CacheNode task = new CacheNode();
		// Kind 1 opens a socket, any other kind a URL stream; the port rides in hash.
		task.key = kind;
		task.owner = target;
		task.hash = port;
		if (tail == null) {
			head = tail = task;
		} else {
			tail.next = task;
			tail = task;
		}
		notifyAll();
		return task;
	}

	@Override
	public void run() {
		while (true) {
			CacheNode task;
			synchronized (this) {
				while (running && head == null) {
					try {
						// An interrupt only checks running again.
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (!running) {
					return;
				}
				task = head;
				head = head.next;
				if (head == null) {
					tail = null;
				}
			}
			// Opened outside the lock, so queue never waits on a slow connect.
			try {
				if (task.key == 1) {
					task.value = new Socket((String) task.owner, task.hash);
				} else {
					task.value = new DataInputStream(((URL) task.owner).openStream());
				}
				// value is set before state turns 1, and state 2 leaves value unset.
				task.state = 1;
			} catch (Exception e) {
				task.state = 2;
			}
		}
	}

	CacheNode openUrlStream(URL url, int guard) {
		return queue(2, url, 0);
	}

	// The one sound sink all the mixers share.
	SoundSink createSoundSink(byte guard) {
		// Made on first use and kept: every mixer gets the same sink.
		if (sink == null) {
			sink = new DeviceSink();
		}
		return sink;
	}

	CacheNode openSocket(String host, int port, int guard) {
		return queue(1, host, port);
	}

	@Override
	boolean isActive(int guard) {
		return running;
	}

	@Override
	void stop(int guard) {
		// Requests still queued are never run once running is false.
		synchronized (this) {
			running = false;
			notifyAll();
		}
		try {
			// Waits for the thread; a connect already begun finishes first.
			thread.join();
		} catch (InterruptedException e) {
		}
	}
}
