/**
 * Builds one FrameIndex per file of a group. The first two bytes of each file, high byte first,
 * form a key that picks a TextureSet from a second archive. Sets already loaded for this bank are
 * found in a local list by key, so each key's data is fetched once per bank.
 */
public class InstrumentBank extends LinkNode {

    FrameIndex[] instruments;
    static CacheEntry decoder;

    /**
     * Reads the flag of the entry stored at this file id; an id with no file in the group leaves a
     * null slot.
     */
    public boolean isLooping(int index, int unused) {
        return this.instruments[index].hasAlphaTransform;
    }

    InstrumentBank(CacheArchive archive, CacheArchive sampleArchive, int groupId, boolean singleGroup) {
        DualEndList loaded = new DualEndList();
        this.instruments = new FrameIndex[archive.getFileCount(groupId, 1071325354)];
        int[] fileIds = archive.getFileIds(groupId, 781380840);

        for (int index = 0; index < fileIds.length; ++index) {
            byte[] data = archive.getFile(groupId, fileIds[index], 1710421306);
            // Example: leading bytes 0x01 and 0x2C give key 300.
            int key = (data[0] & 255) << 8 | data[1] & 255;
            TextureSet match = null;

            // reuse a set already loaded for the same key
            TextureSet candidate;
            for (candidate = (TextureSet) loaded.startForward(); null != candidate; candidate = (TextureSet) loaded.nextForward()) {
                // The stored key is compared after multiplying key2 by -1401897363.
                if (-1401897363 * candidate.key2 == key) {
                    match = candidate;
                    break;
                }
            }

            if (match == null) {
                byte[] sampleData;
                // With singleGroup the key picks a file in group 0; otherwise the key picks a
                // group and its file 0 is read.
                if (singleGroup) {
                    sampleData = sampleArchive.getFileData(0, key, (byte) -23);
                } else {
                    sampleData = sampleArchive.getFileData(key, 0, (byte) -106);
                }

                match = new TextureSet(key, sampleData);
                loaded.addLast(match);
            }

            // Stored at the file id, not the loop position, so ids need to fall below the file
            // count used to size the array.
            this.instruments[fileIds[index]] = new FrameIndex(data, match);
        }

    }
}
