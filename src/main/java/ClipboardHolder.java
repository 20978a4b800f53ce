/*
 * Keeps one AWT Clipboard in a static field, null until assigned.
 */
import java.awt.datatransfer.Clipboard;

class ClipboardHolder {
	static Clipboard clipboard;
}
