/**
 * Reads a group table from bytes: a count, a type byte for each group, a frame-list length for
 * each group, then each group's frame bytes in turn. FrameIndex reads the group types to choose
 * defaults and insert type-0 entries.
 */
public class TextureSet extends KeyedNode {

    int groupCount;
    int[] groups;
    int[][] frames;
    int key2;
    static int[][][] frameTable;
    public static String osNameLower;

    TextureSet(int key, byte[] data) {
        key2 = -569312411 * key;
        Buffer reader = new Buffer(data);
        groupCount = 1214490713 * reader.readUnsignedByte(1641371532);
        // groupCount is stored multiplied; each array size and loop bound multiplies it by the
        // same factor.
        groups = new int[236003305 * groupCount];
        frames = new int[236003305 * groupCount][];
        for (int idx = 0; idx < 236003305 * groupCount; idx++) {
            groups[idx] = reader.readUnsignedByte(-177544716);
        }
        for (int idx = 0; idx < 236003305 * groupCount; idx++) {
            // All lengths are read before any frame values, so every group's values follow the
            // full length list.
            frames[idx] = new int[reader.readUnsignedByte(1157216429)];
        }
        for (int idx = 0; idx < groupCount * 236003305; idx++) {
            for (int sub = 0; sub < frames[idx].length; sub++) {
                frames[idx][sub] = reader.readUnsignedByte(566967917);
            }
        }
    }
}
