/**
 * Holds only a shared STANDARD instance and declares no state.
 */
class TextMode {
	static TextMode STANDARD = new TextMode();
}
