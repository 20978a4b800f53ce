import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Keyboard and mouse input. The listener threads queue key events in a 128-entry ring (a release
 * is stored as the complement of its key code) and typed characters in client.keyBuffer; the tick
 * drains both while holding instance.
 */
class InputState implements KeyListener, FocusListener, MouseListener, MouseMotionListener {
	static InputState instance;

	static int idleTicks;

	// Typed characters: writeIndex is plain; processedIndex and readIndex follow it encoded.
	static int readIndex;

	static int processedIndex;

	static int writeIndex;

	static int pressedCount;

	static int eventWriteIndex;

	static int eventReadIndex;

	/**
	 * A press is stored as its key code, a release as ~code, which is negative; codes run from 0
	 * to 111.
	 */
	static int[] events = new int[128];

	static boolean[] pressed = new boolean[112];

	static int[] pressedKeys = new int[128];

	// The mouse as the listener last saw it, and the click not yet taken by a tick.
	static int mouseX = -1;
	static int mouseY = -1;
	static int pendingClick;
	static int pendingClickX;
	static int pendingClickY;
	// The click of this tick: 0 none, 1 left, 2 right.
	static int click;
	// The button held down now, as click.
	static int heldButton;
	// Where the open menu is.
	static int menuX;
	static int menuY;

	void queueEvent(int event) {
		// The listeners run on the AWT event thread; this lock is the one the tick drains the ring
		// under.
		synchronized (this) {
			// The stored index times this constant gives the slot. A negative slot stores nothing.
			int index = eventWriteIndex * 1964624245;
			if (index < 0) {
				return;
			}
			events[index] = event;
			// The slot after 127 is 0; the new index is stored multiplied again.
			eventWriteIndex = (index + 1 & 0x7f) * -787480867;
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Any key press or release, or any mouse press or move, resets the idle count; typed
		// characters do not.
		idleTicks = 0;
		int key = event.getKeyCode();
		// Codes outside 0 to 111 are dropped, as pressed has 112 entries.
		if (key >= 0 && key < pressed.length) {
			queueEvent(key);
		}
		event.consume();
	}

	@Override
	public void keyReleased(KeyEvent event) {
		idleTicks = 0;
		int key = event.getKeyCode();
		if (key >= 0 && key < pressed.length) {
			queueEvent(~key);
		}
		event.consume();
	}

	@Override
	public void keyTyped(KeyEvent event) {
		char character = event.getKeyChar();
		if (character != KeyEvent.CHAR_UNDEFINED) {
			synchronized (this) {
				// keyBuffer is used as a 128-entry ring (masked by 0x7f), so it must hold at least
				// 128 characters.
				client.keyBuffer[writeIndex] = character;
				writeIndex = writeIndex + 1 & 0x7f;
			}
		}
		event.consume();
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	// Keys held when the focus goes are released by the next tick.
	@Override
	public void focusLost(FocusEvent event) {
		synchronized (this) {
			eventWriteIndex = 787480867;
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		idleTicks = 0;
		pendingClickX = event.getX();
		pendingClickY = event.getY();
		// The right button, or any button with meta held, counts as 2; every other button counts
		// as 1.
		pendingClick = heldButton = event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3 ? 2 : 1;
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		idleTicks = 0;
		mouseX = event.getX();
		mouseY = event.getY();
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		mouseMoved(event);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		// -1, -1 means the pointer is outside the canvas.
		mouseX = -1;
		mouseY = -1;
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		// Only the held button clears; a pending click stays for the tick to take.
		heldButton = 0;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}
}
