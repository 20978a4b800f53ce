/**
 * Five constants with codes and sizes 0 to 4. Both values are stored multiplied by constants, and
 * map, sizeInBytes and sizeOf each return size times 588704619.
 */
public class SizeClass implements ByteMapper {

    public final int code;
    static final SizeClass TINY;
    static final SizeClass SMALL;
    static final SizeClass MEDIUM;
    final int size;
    public static final SizeClass NONE;
    static final SizeClass LARGE;
    static Registry registry;

    static {
        NONE = new SizeClass(0, 0);
        TINY = new SizeClass(1, 1);
        SMALL = new SizeClass(2, 2);
        MEDIUM = new SizeClass(3, 3);
        LARGE = new SizeClass(4, 4);
    }

    @Override
    public int map(byte unused) {
        return size * 588704619;
    }

    public int sizeInBytes() {
        return size * 588704619;
    }

    public int sizeOf() {
        return size * 588704619;
    }

    /**
     * Stores the values scaled rather than as given, so reading code or size directly does not
     * give the constructor arguments.
     */
    SizeClass(int code, int size) {
        this.code = -2091396287 * code;
        this.size = size * 691333443;
    }
}
