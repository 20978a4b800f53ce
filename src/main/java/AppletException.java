/*
 * Unchecked exception holding a message and the throwable it wraps, plus static applet and font
 * fields.
 */
import java.applet.Applet;
import java.awt.Font;

public class AppletException extends RuntimeException {
   String message;
   static Applet applet;
   Throwable cause;
   protected static Font loadingFont;

   AppletException(Throwable cause, String message) {
      this.message = message;
      this.cause = cause;
   }
}
