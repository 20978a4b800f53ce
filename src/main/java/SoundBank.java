import java.io.IOException;

/**
 * The store of one cache index. Its index file holds a 6-byte entry per group: the group's size
 * and its first sector, 3 bytes each. The data file, which every store shares, is made of
 * 520-byte sectors: an 8-byte header (group 2 bytes, part 2 bytes, next sector 3 bytes, index id
 * 1 byte), then 512 bytes of the group.
 */
class SoundBank {
	/**
	 * One index file per store, which Utilities.closeCache flushes at shutdown.
	 */
	static StreamBuffer[] indexFiles;
	static final int SECTOR_SIZE = 520;
	static final int SECTOR_DATA = 512;
	int indexId;
	StreamBuffer dataFile;
	StreamBuffer indexFile;
	int maxEntrySize;

	SoundBank(int indexId, StreamBuffer data, StreamBuffer index, int maxEntrySize) {
		this.indexId = indexId;
		this.dataFile = data;
		this.indexFile = index;
		this.maxEntrySize = maxEntrySize;
	}

	/**
	 * The group's bytes, or null when it is not stored whole.
	 */
	byte[] read(int group) {
		synchronized (dataFile) {
			try {
				// A group past the index file's end has no entry.
				if (indexFile.getLimit((byte) 0) < 6L * group + 6L) {
					return null;
				}
				byte[] header = new byte[SECTOR_SIZE];
				indexFile.seek(6L * group);
				indexFile.read(header, 0, 6, 0);
				int size = ((header[0] & 255) << 16) + ((header[1] & 255) << 8) + (header[2] & 255);
				int sector = ((header[3] & 255) << 16) + ((header[4] & 255) << 8) + (header[5] & 255);
				// Sector 0 never holds a group, since write starts at 1, and a sector past the
				// data file's end cannot be read.
				if (size > maxEntrySize || sector <= 0 || sector > dataFile.getLimit((byte) 0) / SECTOR_SIZE) {
					return null;
				}
				byte[] data = new byte[size];
				// Any failed step gives null, never part of a group.
				for (int done = 0, part = 0; done < size; part++) {
					// A chain whose next is 0 before size bytes are in leaves the group short.
					if (sector == 0) {
						return null;
					}
					int length = Math.min(SECTOR_DATA, size - done);
					dataFile.seek((long) sector * SECTOR_SIZE);
					// The header array is a whole sector long, so header and data come in one
					// read.
					dataFile.read(header, 0, 8 + length, 0);
					int next = ((header[4] & 255) << 16) + ((header[5] & 255) << 8) + (header[6] & 255);
					// Each sector must name this group, the expected part number and this index,
					// else the group is not stored whole.
					if (((header[0] & 255) << 8) + (header[1] & 255) != group
							|| ((header[2] & 255) << 8) + (header[3] & 255) != part
							|| (header[7] & 255) != indexId
							|| next > dataFile.getLimit((byte) 0) / SECTOR_SIZE) {
						return null;
					}
					System.arraycopy(header, 8, data, done, length);
					done += length;
					sector = next;
				}
				return data;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Stores the first length bytes of data as the group, in new sectors at the end of the data
	 * file. False when the group is larger than this store takes or the files refuse the write.
	 */
	boolean write(int group, byte[] data, int length) {
		synchronized (dataFile) {
			if (length < 0 || length > maxEntrySize) {
				return false;
			}
			try {
				// Always appends: the first sector past the end, rounding a partial last sector
				// up.
				int sector = (int) ((dataFile.getLimit((byte) 0) + SECTOR_SIZE - 1) / SECTOR_SIZE);
				// Sector 0 is kept unused so that next 0 can mean no further sector.
				if (sector == 0) {
					sector = 1;
				}
				byte[] buffer = new byte[SECTOR_SIZE];
				buffer[0] = (byte) (length >> 16);
				buffer[1] = (byte) (length >> 8);
				buffer[2] = (byte) length;
				buffer[3] = (byte) (sector >> 16);
				buffer[4] = (byte) (sector >> 8);
				buffer[5] = (byte) sector;
				// The index entry goes first; a failed write after it leaves an entry whose chain
				// read rejects.
				indexFile.seek(6L * group);
				indexFile.writeBytes(buffer, 0, 6, (short) 0);
				// part == 0 keeps one sector for an empty group.
				for (int done = 0, part = 0; done < length || part == 0; part++, sector++) {
					int chunk = Math.min(SECTOR_DATA, length - done);
					// Sectors are consecutive; the last one's next is 0.
					int next = done + chunk < length ? sector + 1 : 0;
					buffer[0] = (byte) (group >> 8);
					buffer[1] = (byte) group;
					buffer[2] = (byte) (part >> 8);
					buffer[3] = (byte) part;
					buffer[4] = (byte) (next >> 16);
					buffer[5] = (byte) (next >> 8);
					buffer[6] = (byte) next;
					buffer[7] = (byte) indexId;
					// The last sector's tail keeps bytes of the previous chunk; read copies only
					// size bytes.
					System.arraycopy(data, done, buffer, 8, chunk);
					dataFile.seek((long) sector * SECTOR_SIZE);
					dataFile.writeBytes(buffer, 0, SECTOR_SIZE, (short) 0);
					done += chunk;
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
