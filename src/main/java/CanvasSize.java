/**
 * One static int, canvasWidth, which starts at zero like any unset field.
 */
class CanvasSize {
	static int canvasWidth;
}
