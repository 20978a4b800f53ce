class TextConstants {
	static String hiddenOption;
}
