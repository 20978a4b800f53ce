import java.awt.Component;

class SpriteSet {
	int getRotation(byte guard) {
		return 0;
	}

	void attach(Component component, int guard) {
	}
}
