/**
 * Static holders for lookup, weight and parameter tables and their sizes; construction throws an
 * Error.
 */
public class StaticTables {

    static int[] lookupTable;
    static int lookupLength;
    static int offsetTable;
    static int[] weightTable;
    static int cacheSize;
    static int[] paramTable;
    static int paramCount;


    StaticTables() throws Throwable {
        throw new Error();
    }


}
