class LoginAssets {
	static Object background;
}
