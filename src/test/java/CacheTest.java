/*
 * Builds a disk cache in a temporary home and checks how it is read. The helpers build byte
 * arrays: a container that is plain, bzip2 or gzip; a group that splits each file into two chunks;
 * and a named reference table for two groups. openCache must run before any store is made, because
 * it points the shared data file and index fields at files in the temporary home. One test reads
 * files back by id and by name for each container type. The other checks that groups of different
 * indexes stay apart, and that oversized, misdirected or cut-short groups read as absent.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheTest {

	@TempDir
	Path home;

	StreamBuffer open(String name, long cap, int readBuffer) throws Exception {
		return new StreamBuffer(new FileStore(Utilities.getCacheFile(name, 0), "rw", cap), readBuffer, 0);
	}

	// A container of the given type around data, as the update server sends it.
	static byte[] container(int type, byte[] data) throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		if (type == 1) {
			// Block size 1; the stream's first four bytes, its header, are dropped below through
			// skip.
			try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(packed, 1)) {
				bzip.write(data);
			}
		} else if (type == 2) {
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(data);
			}
		}
		byte[] body = type == 0 ? data : packed.toByteArray();
		int skip = type == 1 ? 4 : 0;
		// Room for the type byte, up to two four-byte lengths, the body and a two-byte trailer.
		Buffer out = new Buffer(body.length + 9 + 2);
		out.writeByte(type, 0);
		out.writeInt(body.length - skip, (byte) 0);
		if (type != 0) {
			out.writeInt(data.length, (byte) 0);
		}
		out.writeBytes(body, skip, body.length - skip, 0);
		out.writeShort(7, 0);
		return out.data;
	}

	// A group of several files, each split into two chunks.
	static byte[] group(byte[]... files) {
		Buffer out = new Buffer(5000);
		int[][] sizes = new int[2][files.length];
		for (int chunk = 0; chunk < 2; chunk++) {
			for (int file = 0; file < files.length; file++) {
				int half = files[file].length / 2;
				int from = chunk == 0 ? 0 : half;
				// For "one" and a 3000-byte file, chunk 0 holds 1 and 1500 bytes and chunk 1 holds
				// 2 and 1500.
				sizes[chunk][file] = chunk == 0 ? half : files[file].length - half;
				out.writeBytes(files[file], from, sizes[chunk][file], 0);
			}
		}
		for (int chunk = 0; chunk < 2; chunk++) {
			int last = 0;
			for (int file = 0; file < files.length; file++) {
				// Each size is stored as the change from the previous file's size in the same
				// chunk, so chunk 0 above gives 1 then 1499, and chunk 1 gives 2 then 1498.
				out.writeInt(sizes[chunk][file] - last, (byte) 0);
				last = sizes[chunk][file];
			}
		}
		// The chunk count, as the group's last byte.
		out.writeByte(2, 0);
		return java.util.Arrays.copyOf(out.data, out.position * -516453963);
	}

	// A named reference table (format 6) of groups 0 and 3 with files 0 and 2 each.
	static byte[] table(byte[][] containers, String[] groupNames) {
		Buffer out = new Buffer(1000);
		out.writeByte(6, 0);
		out.writeInt(1, (byte) 0);
		out.writeByte(1, 0);
		// Two groups, their ids written as gaps from the previous id: 0, then 3.
		out.writeShort(2, 0);
		out.writeShort(0, 0);
		out.writeShort(3, 0);
		for (String name : groupNames) {
			out.writeInt(Utilities.hashName(name, 0), (byte) 0);
		}
		for (byte[] container : containers) {
			// Each group's checksum is taken over its whole stored container, trailer included.
			out.writeInt(Utilities.checksum(container, 0, container.length, 0), (byte) 0);
		}
		for (int group = 0; group < 2; group++) {
			out.writeInt(1, (byte) 0);
		}
		for (int group = 0; group < 2; group++) {
			out.writeShort(2, 0);
		}
		for (int group = 0; group < 2; group++) {
			// Each group's file ids, as gaps: 0 then 2, so its files are 0 and 2.
			out.writeShort(0, 0);
			out.writeShort(2, 0);
		}
		for (int group = 0; group < 2; group++) {
			out.writeInt(Utilities.hashName("first", 0), (byte) 0);
			out.writeInt(Utilities.hashName("second", 0), (byte) 0);
		}
		return java.util.Arrays.copyOf(out.data, out.position * -516453963);
	}

	void openCache() throws Exception {
		Utilities.setCacheDirectory(home.toFile(), 0);
		// The long argument caps each file's size and the int sets the stream's read buffer.
		CacheFiles.dataFile = open("main_file_cache.dat2", 1048576000L, 5200);
		CacheFiles.masterIndex = open("main_file_cache.idx255", 1048576L, 6000);
		SoundBank.indexFiles = new StreamBuffer[] {open("main_file_cache.idx0", 1048576L, 6000), open("main_file_cache.idx1", 1048576L, 6000)};
	}

	@Test
	void archiveReadsFilesByIdAndNameForEachContainerType() throws Exception {
		openCache();
		SoundBank master = new SoundBank(255, CacheFiles.dataFile, CacheFiles.masterIndex, 500000);
		SoundBank store = new SoundBank(0, CacheFiles.dataFile, SoundBank.indexFiles[0], 1000000);
		byte[] big = new byte[3000];
		for (int index = 0; index < big.length; index++) {
			big[index] = (byte) (index % 7 == 0 ? index : 'a');
		}
		// Each container type rewrites groups 0 and 3 and the table in place, and a new CacheEntry
		// must see the new data.
		for (int type = 0; type < 3; type++) {
			byte[] first = container(type, group("one".getBytes(), big));
			byte[] second = container(type, group("two".getBytes(), "three".getBytes()));
			assertTrue(store.write(0, first, first.length));
			assertTrue(store.write(3, second, second.length));
			byte[] table = container(type, table(new byte[][] {first, second}, new String[] {"alpha", "beta"}));
			assertTrue(master.write(0, table, table.length));

			CacheEntry archive = new CacheEntry(0, store, master, true, false);
			assertArrayEquals("one".getBytes(), archive.getFile(0, 0, 0));
			// File id 2, not 1, because the table's file ids are 0 and 2.
			assertArrayEquals(big, archive.getFile(0, 2, 0));
			// The table holds "beta", so the upper-case name must still match.
			assertArrayEquals("three".getBytes(), archive.getFileByName("BETA", "second", (byte) 0));
			assertEquals(-1, archive.getGroupId("gamma", (byte) 0));
			assertFalse(archive.hasFile("gamma", "first", 0));
			assertFalse(archive.hasEntry("gamma", (byte) 0));
			assertNull(archive.getFileByName("gamma", "first", (byte) 0));
			assertNull(archive.getFile(1, 0, 0));
			// Group 3 has no file 1.
			assertNull(archive.getFile(3, 1, 0));
		}
		Utilities.closeCache(0);
		assertTrue(new File(home.toFile(), "main_file_cache.dat2").length() > 0);
	}

	@Test
	void groupsStayApartAndBadOnesReadAsAbsent() throws Exception {
		openCache();
		// A cap of 2000 bytes, so the 2001-byte write below is refused and group 1 stays absent.
		SoundBank zero = new SoundBank(0, CacheFiles.dataFile, SoundBank.indexFiles[0], 2000);
		SoundBank one = new SoundBank(1, CacheFiles.dataFile, SoundBank.indexFiles[1], 2000);
		byte[] a = new byte[1500];
		byte[] b = new byte[700];
		java.util.Arrays.fill(a, (byte) 1);
		java.util.Arrays.fill(b, (byte) 2);
		assertTrue(zero.write(5, a, a.length));
		assertTrue(one.write(5, b, b.length));
		assertArrayEquals(a, zero.read(5));
		assertArrayEquals(b, one.read(5));
		assertNull(zero.read(4));
		assertNull(zero.read(6));

		assertFalse(zero.write(1, new byte[2001], 2001));
		assertNull(zero.read(1));

		// Group 5 of index 1 now points into sectors of index 0: refused.
		byte[] entry = new byte[6];
		SoundBank.indexFiles[0].seek(30L);
		SoundBank.indexFiles[0].read(entry, 0, 6, 0);
		SoundBank.indexFiles[1].seek(30L);
		SoundBank.indexFiles[1].writeBytes(entry, 0, 6, (short) 0);
		assertNull(one.read(5));

		// A data file cut short loses the group's last sector.
		Utilities.closeCache(0);
		try (RandomAccessFile data = new RandomAccessFile(new File(home.toFile(), "main_file_cache.dat2"), "rw")) {
			data.setLength(data.length() - 100);
		}
		openCache();
		// openCache made new streams, so the stores over them are made again.
		assertNull(new SoundBank(1, CacheFiles.dataFile, SoundBank.indexFiles[1], 2000).read(5));
		assertArrayEquals(a, new SoundBank(0, CacheFiles.dataFile, SoundBank.indexFiles[0], 2000).read(5));
		Utilities.closeCache(0);
	}
}
