/**
 * Static-only holder of short arrays and a count; its constructor always throws an Error.
 */
public class ShortTables {
    static int count;
    public static short[][] tables;

    ShortTables() throws Throwable {
        throw new Error();
    }

	static short[] values;
}
