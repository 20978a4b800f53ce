/**
 * Fixed set of fifteen Tag constants, each built from matching strings such as "7". Only the
 * second constructor argument is stored, as code. The constructor is package-private, so code in
 * other packages cannot add tags.
 */
public class Tag {

    public static final Tag Type1 = new Tag("1", "1");
    public static final Tag Type2 = new Tag("2", "2");
    public static final Tag Type3 = new Tag("3", "3");
    public static final Tag Type4 = new Tag("4", "4");
    public static final Tag Type5 = new Tag("5", "5");
    public static final Tag Type6 = new Tag("6", "6");
    public static final Tag Type7 = new Tag("7", "7");
    public static final Tag Type8 = new Tag("8", "8");
    public static final Tag Type9 = new Tag("9", "9");
    public static final Tag Type10 = new Tag("10", "10");
    public static final Tag Type11 = new Tag("11", "11");
    public static final Tag Type12 = new Tag("12", "12");
    public static final Tag Type13 = new Tag("13", "13");
    public static final Tag Type14 = new Tag("14", "14");
    public static final Tag Type15 = new Tag("15", "15");
    static AbstractStreamer frameTimer;

    public final String code;

    Tag(String name, String code) {
        this.code = code;
    }
}
