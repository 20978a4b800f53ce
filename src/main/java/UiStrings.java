class UiStrings {
	static String defaultAction;

	static String selectAction;

	static String continueAction;
}
