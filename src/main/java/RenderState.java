/**
 * Plain holder of eighteen int fields with no behaviour; all start at zero.
 */
public final class RenderState {
	int width;
	int height;
	int scrollX;
	int scrollY;
	int originX;
	int originY;
	int offsetX;
	int offsetY;
	int speed;
	int health;
	int level;
	int zoom;
	int burst;
	int jumpHeight;
	int alpha;
	int rotation;
	int intensity;
	int frame;

	RenderState() {
	}
}
