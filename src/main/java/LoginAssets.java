/**
 * The title screen: its background, and the name and password typed into its fields.
 */
class LoginAssets {
	static Sprite background;
	static String username = "";
	static String password = "";
}
