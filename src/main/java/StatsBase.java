/**
 * Holds one static int quota, starting at zero; constructing an instance always throws Error.
 */
public class StatsBase {

    protected static int quota = 0;

    StatsBase() throws Throwable {
        throw new Error();
    }

}
