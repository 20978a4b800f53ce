/**
 * Holds only a shared DEFAULT instance and declares no state.
 */
class ScreenMode {
	static ScreenMode DEFAULT = new ScreenMode();
}
