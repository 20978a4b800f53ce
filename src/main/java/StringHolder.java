/**
 * Static-only holder for two strings; its constructor always throws an Error, so no instance
 * exists.
 */
public class StringHolder {


    public static String value;

    StringHolder() throws Throwable {
        throw new Error();
    }

	static String osName;
}
