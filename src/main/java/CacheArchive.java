/**
 * Holds a table of groups, each split into files, and serves file bytes on demand from an index
 * that readIndex parses. readIndex must run first: it sizes every per-group array by the highest
 * group id and fills ids, counts, checksums, revisions and optional name-hash lookups. Raw group
 * bytes live in rawData, filled through the loadGroup hook. decodeGroup inflates a group,
 * optionally decrypting it with a key, and splits it into per-file slots in files. Lookups by name
 * lowercase the strings, hash them, resolve ids through HashIndex, then reuse the id-based
 * accessors.
 */
public abstract class CacheArchive {

	static int sharedCount;
	/**
	 * Group ids in index order; the other per-group arrays are indexed by these ids, not by
	 * position, so they may have gaps.
	 */
	int[] groupIds = null;
	int[] fileCounts = null;
	HashIndex nameIndex = null;
	/**
	 * Undecoded group payloads by group id; null means not yet loaded, or dropped after decoding.
	 */
	Object[] rawData = null;
	int[] nameHashes = null;
	static GzipInflater inflater = new GzipInflater();
	int[] crcs = null;
	int[][] fileNameHashes = null;
	HashIndex[] fileNameIndexes = null;
	int groupCount = 0;
	/**
	 * Decoded file contents per group, indexed by file id and sized to the largest id plus one;
	 * with storeRaw off the slots hold what Utilities.wrap returns.
	 */
	Object[][] files = null;
	int[][] fileIds = null;
	public int version = 0;
	/**
	 * When set, decodeGroup drops a group's rawData once it has split it, so a later decode needs
	 * loadGroup again.
	 */
	boolean clearRawAfterLoad;
	boolean storeRaw;
	int[] revisions = null;
	static ResourceEntry[] resourceEntries;

	/**
	 * Does nothing in this class; invalidateByName forwards resolved group ids here.
	 */
	void invalidate(int group, byte guard) {
	}

	public byte[] getFile(int group, int index, int guard) {
		return this.getFileWithKey(group, index, null, (byte) -8);
	}

	/**
	 * Decodes the group on first access. If there are no raw bytes, it asks loadGroup for them and
	 * tries decoding once more, returning null if that also fails. An out-of-range group or index,
	 * or a group without a file array, also yields null.
	 */
	public byte[] getFileWithKey(int group, int index, int[] key, byte guard) {
		if ((group >= 0) && (group < this.files.length) && (this.files[group] != null)
				&& (index >= 0) && (index < this.files[group].length)) {
			if (this.files[group][index] == null) {
				if (!this.decodeGroup(group, key, (byte) 86)) {
					this.loadGroup(group, -2021344382);
					if (!this.decodeGroup(group, key, (byte) -16)) {
						return null;
					}
				}
			}

			byte[] data = Utilities.unwrap(this.files[group][index], false,
					-117556205);
			// With storeRaw set, the slot is emptied after it is read, so the next call for this
			// file decodes the group again.
			if (this.storeRaw) {
				this.files[group][index] = null;
			}

			return data;
		} else {
			return null;
		}
	}

	/**
	 * Reports whether raw bytes are present, calling loadGroup once if they are not; it never
	 * decodes, and group must be a valid rawData index.
	 */
	public boolean isGroupLoaded(int group, byte guard) {
		if (this.rawData[group] != null) {
			return true;
		}
		this.loadGroup(group, -2033231184);
		if (null != this.rawData[group]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps going after a failure so that every missing group gets a loadGroup request; returns
	 * false if any group is still missing.
	 */
	public boolean ensureGroupsLoaded(int guard) {
		boolean allLoaded = true;

		for (int i = 0; i < this.groupIds.length; ++i) {
			int groupId = this.groupIds[i];
			if (this.rawData[groupId] == null) {
				this.loadGroup(groupId, -2127739612);
				if (null == this.rawData[groupId]) {
					allLoaded = false;
				}
			}
		}

		return allLoaded;
	}

	/**
	 * Returns false when the group name is unknown or the group has no file-name lookup; a
	 * negative file id fails isFileReady's bounds check and so also gives false.
	 */
	public boolean hasFile(String group, String file, int guard) {
		group = group.toLowerCase();
		file = file.toLowerCase();
		int groupIndex = this.nameIndex.lookup(Utilities.hashName(group,
				-2146170061));
		if (groupIndex < 0 || null == this.fileNameIndexes[groupIndex]) {
			return false;
		}
		return this.isFileReady(groupIndex, this.fileNameIndexes[groupIndex]
				.lookup(Utilities.hashName(file, -2095461404)), -979494635);
	}

	/**
	 * No-op here; every caller re-checks rawData[group] afterwards to learn whether it was filled.
	 */
	void loadGroup(int group, int guard) {
	}

	public int[] getFileIds(int group, int guard) {
		return this.fileIds[group];
	}

	public int getFileCount(int group, int guard) {
		return this.files[group].length;
	}

	public int getGroupCount(int guard) {
		return this.files.length;
	}

	public void clearGroup(int group, int guard) {
		for (int i = 0; i < this.files[group].length; ++i) {
			this.files[group][i] = null;
		}

	}

	/**
	 * Returns false only when the group has no raw bytes. If every listed file slot is filled, it
	 * returns true without work; otherwise it unwraps, optionally decrypts, inflates and refills
	 * every slot listed in fileIds.
	 */
	boolean decodeGroup(int group, int[] key, byte guard) {
		if (this.rawData[group] == null) {
			return false;
		} else {
			int fileCount = this.fileCounts[group];
			int[] ids = this.fileIds[group];
			Object[] groupFiles = this.files[group];
			boolean allFilesLoaded = true;

			for (int i = 0; i < fileCount; ++i) {
				if (groupFiles[ids[i]] == null) {
					allFilesLoaded = false;
					break;
				}
			}

			if (allFilesLoaded) {
				return true;
			} else {
				byte[] data;
				// The decrypt path runs only for a non-null key with a nonzero word among its
				// first four; it passes the buffer range from offset 5 to the end through the key
				// decryption.
				if (null != key
						&& (key[0] != 0 || key[1] != 0 || key[2] != 0 || key[3] != 0)) {
					data = Utilities.unwrap(this.rawData[group], true,
							-959136945);
					Buffer buffer = new Buffer(data);
					buffer.xteaDecryptRange(key, 5, buffer.data.length, 1952396630);
				} else {
					data = Utilities.unwrap(this.rawData[group], false,
							674805029);
				}

				byte[] decompressed = Utilities.inflate(data, (byte) -20);
				// Raw bytes are dropped only after inflate returns, so an exception from inflate
				// leaves them in place.
				if (this.clearRawAfterLoad) {
					this.rawData[group] = null;
				}

				if (fileCount > 1) {
					// the last byte holds the chunk count, preceded by a table of
					// 4-byte size deltas for every file in every chunk
					int left = decompressed.length - 1;
					int chunkCount = decompressed[left] & 255;
					// Example: two files, one chunk, deltas 3 and 2. The payload is 3+5 bytes,
					// plus an 8-byte table, plus the count byte, 17 bytes in all. left is 16 and
					// tableStart is 16-8=8, which is exactly the payload length.
					int tableStart = left - fileCount * chunkCount * 4;
					// A table larger than the payload means the chunk count or the file count does
					// not match the data.
					if (tableStart < 0) {
						throw new RuntimeException();
					}
					Buffer reader = new Buffer(decompressed);
					int[] sizes = new int[fileCount];
					reader.position = tableStart * 668327069;

					int i;
					int j;
					int k;
					long total = 0L;
					// The first pass only sums sizes. Within a chunk each int is a delta added to
					// the running size j, and each file's sizes add up across chunks. total stops
					// the sum from passing tableStart, the payload length.
					for (i = 0; i < chunkCount; ++i) {
						j = 0;

						for (k = 0; k < fileCount; ++k) {
							j += reader.readInt(1709990293);
							total += j;
							if (j < 0 || total > tableStart) {
								throw new RuntimeException();
							}
							sizes[k] += j;
						}
					}

					byte[][] fileData = new byte[fileCount][];

					// sizes is reset so the second pass can reuse it as each file's write offset.
					for (i = 0; i < fileCount; ++i) {
						fileData[i] = new byte[sizes[i]];
						sizes[i] = 0;
					}

					// The second pass rereads the same table. The payload is laid out chunk by
					// chunk, and file by file within a chunk, so i walks the payload from 0
					// straight through.
					reader.position = 668327069 * tableStart;
					i = 0;

					for (j = 0; j < chunkCount; ++j) {
						int chunkSize = 0;

						for (k = 0; k < fileCount; ++k) {
							chunkSize += reader.readInt(1134540818);
							System.arraycopy(decompressed, i, fileData[k], sizes[k], chunkSize);
							sizes[k] += chunkSize;
							i += chunkSize;
						}
					}

					// Files go to the slots named by fileIds, not to consecutive positions.
					for (j = 0; j < fileCount; ++j) {
						if (!this.storeRaw) {
							groupFiles[ids[j]] = Utilities.wrap(fileData[j],
									false, (byte) 0);
						} else {
							groupFiles[ids[j]] = fileData[j];
						}
					}
				} else if (!this.storeRaw) {
					// A single-file group has no size table; the whole inflated payload is that
					// file.
					groupFiles[ids[0]] = Utilities.wrap(decompressed, false, (byte) 0);
				} else {
					groupFiles[ids[0]] = decompressed;
				}

				return true;
			}
		}
	}

	/**
	 * nameIndex exists only when the index carried name hashes; otherwise this lookup cannot run.
	 */
	public int getGroupId(String group, byte guard) {
		group = group.toLowerCase();
		return this.nameIndex.lookup(Utilities.hashName(group, -2088518975));
	}

	/**
	 * Needs fileNameIndexes[group], which readIndex builds only when the index had name hashes.
	 */
	public int getFileId(int group, String file, int guard) {
		file = file.toLowerCase();
		return this.fileNameIndexes[group].lookup(Utilities.hashName(file, -2104596833));
	}

	public void clearAll(int guard) {
		for (int i = 0; i < this.files.length; ++i) {
			if (this.files[i] != null) {
				for (int j = 0; j < this.files[i].length; ++j) {
					this.files[i][j] = null;
				}
			}
		}

	}

	/**
	 * Follows the same load-and-retry path as getFileWithKey, without a key, and leaves the
	 * decoded slot in place whatever storeRaw is set to.
	 */
	public byte[] getFileData(int group, int index, byte guard) {
		if ((group >= 0) && (group < this.files.length) && (this.files[group] != null) && ((index >= 0) && (index < this.files[group].length))) {
			if (null == this.files[group][index] && !this.decodeGroup(group, null, (byte) 39)) {
				this.loadGroup(group, -1799778085);
				if (!this.decodeGroup(group, null, (byte) -112)) {
					return null;
				}
			}

			return Utilities.unwrap(this.files[group][index], false, -1891938063);
		} else {
			return null;
		}
	}

	public void invalidateByName(String group, int guard) {
		group = group.toLowerCase();
		int groupIndex = this.nameIndex.lookup(Utilities.hashName(group, -2145337232));
		if (groupIndex < 0) {
			return;
		}

		this.invalidate(groupIndex, (byte) 63);
	}

	/**
	 * Counts a file as ready when its decoded slot or its group's raw bytes exist, trying
	 * loadGroup once; it never decodes.
	 */
	public boolean isFileReady(int group, int index, int guard) {
		if ((group < 0) || (group >= this.files.length) || (null == this.files[group]) || (index < 0) || (index >= this.files[group].length)) {
			return false;
		}
		if (this.files[group][index] != null) {
			return true;
		}
		if (null != this.rawData[group]) {
			return true;
		}
		this.loadGroup(group, -1984790787);
		if (this.rawData[group] != null) {
			return true;
		}
		return false;
	}

	/**
	 * With a single group, index picks a file in group 0. Otherwise index is a group id, and that
	 * group must have exactly one file slot; any other shape throws.
	 */
	public byte[] getSingleFile(int index, int guard) {
		if (1 == this.files.length) {
			return this.getFile(0, index, 1544001703);
		} else if (this.files[index].length == 1) {
			return this.getFile(index, 0, 492813241);
		} else {
			throw new RuntimeException();
		}
	}

	public byte[] getFileByName(String group, String file, byte guard) {
		group = group.toLowerCase();
		file = file.toLowerCase();
		int groupIndex = this.nameIndex.lookup(Utilities.hashName(group,
				-2099637366));
		if (groupIndex < 0 || null == this.fileNameIndexes[groupIndex]) {
			return null;
		}
		return this.getFile(
				groupIndex,
				this.fileNameIndexes[groupIndex].lookup(Utilities.hashName(file,
						-2103879717)), 1533253806);
	}

	/**
	 * Probes which naming layout is in use. If a group with the empty name exists, the argument is
	 * treated as a file in that group; otherwise it is treated as a group holding an empty-named
	 * file.
	 */
	public boolean hasEntry(String group, byte guard) {
		if (-1 != this.getGroupId("", (byte) -100)) {
			return this.hasFile("", group, 1801857740);
		} else {
			return this.hasFile(group, "", 1801857740);
		}
	}

	/**
	 * Same dispatch as getSingleFile, but through getFileData, so storeRaw never clears the slot.
	 */
	public byte[] getSingleFileData(int index, int guard) {
		if (this.files.length == 1) {
			return this.getFileData(0, index, (byte) -1);
		} else if (this.files[index].length == 1) {
			return this.getFileData(index, 0, (byte) -17);
		} else {
			throw new RuntimeException();
		}
	}

	CacheArchive(boolean clearRawAfterLoad, boolean storeRaw) {
		this.clearRawAfterLoad = clearRawAfterLoad;
		this.storeRaw = storeRaw;
	}

	void readIndex(byte[] data, int guard) {
		this.version = Utilities.checksum(data, 0, data.length,
				-276335246) * -1155338031;
		// version comes from Utilities.checksum over every byte of the unparsed data; parsing then
		// works on the inflated copy.
		Buffer buffer = new Buffer(Utilities.inflate(data, (byte) -58));
		int format = buffer.readUnsignedByte(-897846000);
		// Only formats 5 to 7 are accepted; anything else throws before any array is replaced.
		if ((format < 5) || (format > 7)) {
			throw new RuntimeException("");
		} else {
			// formats 6 and up carry an extra value that is skipped here
			if (format >= 6) {
				buffer.readInt(2113241006);
			}

			int flags = buffer.readUnsignedByte(-722569593);
			// format 7 stores counts and id deltas as big smarts
			if (format >= 7) {
				this.groupCount = buffer.readSmartLarge(-1779337025) * 702350947;
			} else {
				this.groupCount = buffer.readUnsignedShort(601309731) * 702350947;
			}

			// Group ids are delta-coded, each read value added to the previous id. Reads 0, 2, 1
			// give ids 0, 2, 3, so maxGroup is 3 and each per-group array below has length 4, with
			// id 1 left empty.
			int last = 0;
			int maxGroup = -1;
			this.groupIds = new int[this.groupCount * -91641013];
			int i;
			if (format >= 7) {
				for (i = 0; i < -91641013 * this.groupCount; ++i) {
					this.groupIds[i] = last = last
							+ buffer.readSmartLarge(-1098111247);
					if (this.groupIds[i] > maxGroup) {
						maxGroup = this.groupIds[i];
					}
				}
			} else {
				for (i = 0; i < -91641013 * this.groupCount; ++i) {
					this.groupIds[i] = last = last
							+ buffer.readUnsignedShort(601309731);
					if (this.groupIds[i] > maxGroup) {
						maxGroup = this.groupIds[i];
					}
				}
			}

			this.crcs = new int[maxGroup + 1];
			this.revisions = new int[maxGroup + 1];
			this.fileCounts = new int[1 + maxGroup];
			this.fileIds = new int[1 + maxGroup][];
			this.rawData = new Object[1 + maxGroup];
			this.files = new Object[maxGroup + 1][];
			// Name hashes are present only when flags is nonzero; otherwise nameIndex and
			// fileNameIndexes stay null, and the name-based methods cannot be used.
			if (flags != 0) {
				this.nameHashes = new int[maxGroup + 1];

				for (i = 0; i < this.groupCount * -91641013; ++i) {
					this.nameHashes[this.groupIds[i]] = buffer
							.readInt(1870037196);
				}

				this.nameIndex = new HashIndex(this.nameHashes);
			}

			// The blocks that follow each list one value per group in groupIds order: checksums,
			// then revisions, then file counts.
			for (i = 0; i < this.groupCount * -91641013; ++i) {
				this.crcs[this.groupIds[i]] = buffer.readInt(1467772676);
			}

			for (i = 0; i < -91641013 * this.groupCount; ++i) {
				this.revisions[this.groupIds[i]] = buffer.readInt(1106779480);
			}

			for (i = 0; i < -91641013 * this.groupCount; ++i) {
				this.fileCounts[this.groupIds[i]] = buffer
						.readUnsignedShort(601309731);
			}

			// File ids are delta-coded per group, and last restarts at 0 for each group; each
			// group's file array is sized by its largest file id plus one.
			if (format >= 7) {
				for (i = 0; i < this.groupCount * -91641013; ++i) {
					int groupId = this.groupIds[i];
					int count = this.fileCounts[groupId];
					last = 0;
					int maxFile = -1;
					this.fileIds[groupId] = new int[count];

					int j;
					int fileId;
					for (j = 0; j < count; ++j) {
						int[] ids = this.fileIds[groupId];
						fileId = last + buffer.readSmartLarge(74800579);
						last = fileId;
						ids[j] = fileId;
						if (fileId > maxFile) {
							maxFile = fileId;
						}
					}

					this.files[groupId] = new Object[1 + maxFile];
				}
			} else {
				for (i = 0; i < this.groupCount * -91641013; ++i) {
					int groupId = this.groupIds[i];
					int count = this.fileCounts[groupId];
					last = 0;
					int maxFile = -1;
					this.fileIds[groupId] = new int[count];

					int j;
					int fileId;
					for (j = 0; j < count; ++j) {
						int[] ids = this.fileIds[groupId];
						fileId = last + buffer.readUnsignedShort(601309731);
						last = fileId;
						ids[j] = fileId;
						if (fileId > maxFile) {
							maxFile = fileId;
						}
					}

					this.files[groupId] = new Object[1 + maxFile];
				}
			}

			if (flags != 0) {
				this.fileNameHashes = new int[maxGroup + 1][];
				this.fileNameIndexes = new HashIndex[maxGroup + 1];

				for (i = 0; i < -91641013 * this.groupCount; ++i) {
					int groupId = this.groupIds[i];
					int count = this.fileCounts[groupId];
					// Hash arrays are indexed by file id, so they take the file array's length
					// rather than the file count.
					this.fileNameHashes[groupId] = new int[this.files[groupId].length];

					for (int j = 0; j < count; ++j) {
						this.fileNameHashes[groupId][this.fileIds[groupId][j]] = buffer
								.readInt(1990545535);
					}

					this.fileNameIndexes[groupId] = new HashIndex(this.fileNameHashes[groupId]);
				}
			}

		}
	}
}
