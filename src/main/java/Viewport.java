/**
 * Holds one static width that any code can read or set as Viewport.width.
 */
class Viewport {
	static int width;
}
