import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * The mouse wheel: rotation adds up between ticks, and each tick takes it.
 */
class SpriteSet implements MouseWheelListener {
	int rotation;

	/**
	 * Synchronized with the listener, so no rotation from the event thread is lost between the
	 * read and the reset.
	 */
	synchronized int getRotation(byte guard) {
		int amount = rotation;
		rotation = 0;
		return amount;
	}

	void attach(Component component, int guard) {
		component.addMouseWheelListener(this);
	}

	@Override
	public synchronized void mouseWheelMoved(MouseWheelEvent event) {
		rotation += event.getWheelRotation();
	}
}
