class ClientText {
	static String trueText;

	static String lineBreak;

	static String percentPrefix;

	static String percentSuffix;

	static Object titleAsset;
}
