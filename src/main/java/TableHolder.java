/**
 * Static-only holder of an int table and short limits; its constructor always throws Error.
 */
public class TableHolder {

    static int[] tables;

    TableHolder() throws Throwable {
        throw new Error();
    }

	static short[] limits;
}
