/**
 * Decodes one frame's transform list against a TextureSet: one flag byte per group, then signed
 * smart values read by a second cursor placed right after the flag bytes. Entries are gathered in
 * static 500-slot scratch arrays shared by all instances and then copied into arrays sized to the
 * final count.
 */
public class FrameIndex {

    int[] valuesZ;
    static int[] scratchX = new int[500];
    static int[] scratchY = new int[500];
    static int[] scratchZ = new int[500];
    static int[] indices = new int[500];
    int transformCount;
    int[] valuesY;
    int[] valuesX;
    TextureSet source;
    int[] order;
    boolean hasAlphaTransform;

    FrameIndex(byte[] data, TextureSet source) {
        transformCount = -1;
        hasAlphaTransform = false;
        this.source = null;
        this.source = source;
        Buffer reader = new Buffer(data);
        Buffer sizeReader = new Buffer(data);
        reader.position = 1336654138;
        int count = reader.readUnsignedByte(1009433980);
        int last = -1;
        int out = 0;
        // the second reader starts right after the per-group flag bytes
        sizeReader.position = (reader.position * -516453963 + count)
                * 668327069;
        for (int group = 0; group < count; group++) {
            int flagBits = reader.readUnsignedByte(-913658901);
            if (flagBits > 0) {
                // Before a flagged group of non-zero type, the nearest group of type 0 that
                // follows the last written group is added with zero values.
                if (source.groups[group] != 0) {
                    for (int j = group - 1; j > last; j--) {
                        if (source.groups[j] == 0) {
                            indices[out] = j;
                            scratchX[out] = 0;
                            scratchY[out] = 0;
                            scratchZ[out] = 0;
                            out++;
                            break;
                        }
                    }
                }
                indices[out] = group;
                int fill = 0;
                // Axes that are not flagged default to 128 for type 3 groups and to 0 otherwise.
                if (source.groups[group] == 3) {
                    fill = 128;
                }
                // Bits 1, 2 and 4 select X, Y and Z; flagBits 5 reads X and Z and gives Y the
                // default.
                if ((flagBits & 1) != 0) {
                    scratchX[out] = sizeReader.readSmartSigned((short) -6753);
                } else {
                    scratchX[out] = fill;
                }
                if ((flagBits & 2) != 0) {
                    scratchY[out] = sizeReader.readSmartSigned((short) -30725);
                } else {
                    scratchY[out] = fill;
                }
                if ((flagBits & 4) != 0) {
                    scratchZ[out] = sizeReader.readSmartSigned((short) -30657);
                } else {
                    scratchZ[out] = fill;
                }
                last = group;
                out++;
                if (source.groups[group] == 5) {
                    hasAlphaTransform = true;
                }
            }
        }
        // Throws unless the value cursor ends exactly at the end of the data.
        if (sizeReader.position * -516453963 != data.length) {
            throw new RuntimeException();
        }
        transformCount = out;
        order = new int[out];
        valuesX = new int[out];
        valuesY = new int[out];
        valuesZ = new int[out];
        // Copies only the first out scratch entries into the instance's own arrays.
        for (int n = 0; n < out; n++) {
            order[n] = indices[n];
            valuesX[n] = scratchX[n];
            valuesY[n] = scratchY[n];
            valuesZ[n] = scratchZ[n];
        }
    }
}
