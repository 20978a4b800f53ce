/**
 * Static and not final, so the text can be replaced at run time.
 */
class TextConstants {
	// An NPC option of this text is not shown.
	static String hiddenOption = "Hidden";
}
