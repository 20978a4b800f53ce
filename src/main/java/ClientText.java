/**
 * Texts of the start-up and loading screens.
 */
class ClientText {
	static String trueText = "true";

	static String lineBreak = "<br>";

	static String percentPrefix = "(";

	static String percentSuffix = ")";

	static Sprite titleAsset;
}
