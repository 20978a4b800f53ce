import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Settings {

    boolean soundEnabled;
    static int version = 1124828124;
    int windowMode;
    LinkedHashMap entries;
    public static String[] cacheDirNames;
    boolean fullscreen;

    void fail(boolean flag, int code) {
    }

    /**
     * Writes version, sound, fullscreen, window mode, entry count, then key and value ints. The reader
     * takes the window mode before entries to match this order.
     */
    Buffer serialize(int unused) {
        Buffer buffer = new Buffer(100);
        buffer.writeByte(-907157305 * version, -1406434748);
        buffer.writeByte(this.soundEnabled ? 1 : 0, -182343258);
        buffer.writeByte(this.fullscreen ? 1 : 0, 1903319590);
        buffer.writeByte(windowMode * 2061921183, -1954275834);
        buffer.writeByte(entries.size(), 1211227869);

        // LinkedHashMap keeps insertion order, so entries are written back in the order they were
        // read.
        for (Iterator iterator = entries.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();

            buffer.writeInt((Integer) entry.getKey(), (byte) 1);
            buffer.writeInt((Integer) entry.getValue(), (byte) 1);
        }

        return buffer;
    }

    Settings(Buffer buffer) {
        // The default is set first, so data too old to carry a window mode keeps it.
        windowMode = -372772769;
        entries = new LinkedHashMap();
        if (null != buffer && null != buffer.data) {
            int savedVersion = buffer.readUnsignedByte(-520137861);
            // The first byte is a version. Newer fields are read only when it covers them:
            // fullscreen from 2, entries from 3, window mode from 4.
            if (savedVersion >= 0 && savedVersion <= -907157305 * version) {
                if (buffer.readUnsignedByte(366298639) == 1) {
                    this.soundEnabled = true;
                }

                if (savedVersion > 1) {
                    this.fullscreen = buffer.readUnsignedByte(1567110475) == 1;
                }

                if (savedVersion > 3) {
                    windowMode = buffer.readUnsignedByte(1891469572) * -372772769;
                }

                if (savedVersion > 2) {
                    int entryCount = buffer.readUnsignedByte(-496901503);

                    for (int n = 0; n < entryCount; n++) {
                        int key = buffer.readInt(1913369820);
                        int value = buffer.readInt(1577664985);

                        entries.put(key, value);
                    }
                }
            } else {
                // fail does nothing, so the settings stay at their defaults.
                fail(true, -326265523);
            }
        } else {
            fail(true, 868212893);
        }
    }

    Settings() {
        this.windowMode = -372772769;
        this.entries = new LinkedHashMap();

        this.fail(true, 870918067);
    }
}
