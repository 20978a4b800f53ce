/**
 * The default texts of interface buttons.
 */
class UiStrings {
	/**
	 * Static and not final, so each text can be replaced at run time.
	 */
	static String defaultAction = "Ok";

	static String selectAction = "Select";

	static String continueAction = "Continue";
}
