class ScreenMode {
	static ScreenMode DEFAULT;
}
