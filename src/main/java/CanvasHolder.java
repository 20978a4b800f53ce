/*
 * The canvas startClient creates; reportError, drawError and getCanvasSize read it.
 */
import java.awt.Canvas;

class CanvasHolder {
	static Canvas canvas;
}
