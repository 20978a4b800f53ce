/**
 * Per-tile bit grid of blocking flags for a rectangle whose corner is baseX/baseY, with a second
 * set of bits used when blockProjectile is true. Public methods take world coordinates and
 * subtract the base to get array indices. They then OR bits in through addFlags or clear them
 * through removeFlags, which both take raw indices. Wall edges are written on both tiles sharing
 * an edge, and footprints cover a rectangle. The base and size fields are held scaled and every
 * read multiplies by one fixed constant per field, so new code must reuse those constants.
 */
public class CollisionMap {
	int baseY;
	int sizeX;
	int sizeY;
	/**
	 * Indexed [localX][localY] with sizes fixed by the constructor, so an index outside them
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int[][] flags;
	/**
	 * Starts at zero and the constructor sets baseY to zero, so world and array coordinates
	 * coincide while both stay zero.
	 */
	int baseX = 0;
	static Sprite[] sprites;

	/**
	 * Overwrites every tile. Index 0 on either axis and the last five indices on either axis get
	 * 16777215, and all others get 16777216. With a width of 104, columns 0 and 99 to 103 form the
	 * border, so the ring is one tile thick at the low edges and five at the high edges.
	 */
	public void reset(int unused) {
		for (int x = 0; x < 728780057 * this.sizeX; ++x) {
			for (int y = 0; y < this.sizeY * -997247797; ++y) {
				if (0 == x || 0 == y || x >= this.sizeX * 728780057 - 5 || y >= -997247797 * this.sizeY - 5) {
					this.flags[x][y] = 16777215;
				} else {
					this.flags[x][y] = 16777216;
				}
			}
		}
	}

	/**
	 * ORs mask into raw array indices with no translation or range check, so callers must
	 * translate first; setting bits that are already set changes nothing.
	 */
	void addFlags(int x, int y, int mask, int unused) {
		this.flags[x][y] |= mask;
	}

	/**
	 * Translates by the base and sets bit 262144, which clearOccupied clears again.
	 */
	public void markOccupied(int x, int y, int unused) {
		int localX = x - this.baseX * 298519047;
		int localY = y - -1319950403 * this.baseY;
		this.flags[localX][localY] |= 262144;
	}

	/**
	 * Same translation as markOccupied, setting bit 2097152.
	 */
	public void markObstacle(int x, int y, byte unused) {
		int localX = x - 298519047 * this.baseX;
		int localY = y - -1319950403 * this.baseY;
		this.flags[localX][localY] |= 2097152;
	}

	/**
	 * Clears the edge bits that addWallEdges sets. Each wall clears one bit on its own tile and the
	 * opposite-facing bit on the neighbour, so both sides of an edge stay in step. Neighbour tiles
	 * are not bounds-checked, so a wall on the grid border throws.
	 */
	public void removeWallEdges(int x, int y, int type, int rotation, boolean blockProjectile, int unused) {
		// Translation happens once here; a type or rotation outside 0 to 3 matches no branch and
		// leaves the grid unchanged.
		int localX = x - this.baseX * 298519047;
		int localY = y - this.baseY * -1319950403;
		// Each straight-wall rotation clears one bit here and the opposite bit on the tile across
		// that edge, pairing 128 with 8 and 2 with 32.
		if (0 == type) {
			if (rotation == 0) {
				this.removeFlags(localX, localY, 128, (byte) -53);
				this.removeFlags(localX - 1, localY, 8, (byte) 12);
			}

			if (1 == rotation) {
				this.removeFlags(localX, localY, 2, (byte) -24);
				this.removeFlags(localX, localY + 1, 32, (byte) -25);
			}

			if (2 == rotation) {
				this.removeFlags(localX, localY, 8, (byte) 33);
				this.removeFlags(localX + 1, localY, 128, (byte) -24);
			}

			if (rotation == 3) {
				this.removeFlags(localX, localY, 32, (byte) 46);
				this.removeFlags(localX, localY - 1, 2, (byte) -64);
			}
		}

		// Types 1 and 3 share this branch and use diagonal neighbours, pairing 1 with 16 and 4
		// with 64.
		if (type == 1 || type == 3) {
			if (rotation == 0) {
				this.removeFlags(localX, localY, 1, (byte) 9);
				this.removeFlags(localX - 1, localY + 1, 16, (byte) 8);
			}

			if (1 == rotation) {
				this.removeFlags(localX, localY, 4, (byte) 98);
				this.removeFlags(localX + 1, localY + 1, 64, (byte) -41);
			}

			if (rotation == 2) {
				this.removeFlags(localX, localY, 16, (byte) 50);
				this.removeFlags(localX + 1, localY - 1, 1, (byte) -19);
			}

			if (3 == rotation) {
				this.removeFlags(localX, localY, 64, (byte) -34);
				this.removeFlags(localX - 1, localY - 1, 4, (byte) -72);
			}
		}

		// The own-tile mask is the sum of the type 0 masks for this rotation and the next, for
		// example 130 = 128 + 2 for rotation 0, and the two neighbour calls are exactly those of
		// those two type 0 rotations.
		if (2 == type) {
			if (0 == rotation) {
				this.removeFlags(localX, localY, 130, (byte) 12);
				this.removeFlags(localX - 1, localY, 8, (byte) -95);
				this.removeFlags(localX, localY + 1, 32, (byte) -16);
			}

			if (1 == rotation) {
				this.removeFlags(localX, localY, 10, (byte) -41);
				this.removeFlags(localX, 1 + localY, 32, (byte) 30);
				this.removeFlags(1 + localX, localY, 128, (byte) 49);
			}

			if (2 == rotation) {
				this.removeFlags(localX, localY, 40, (byte) 13);
				this.removeFlags(1 + localX, localY, 128, (byte) 49);
				this.removeFlags(localX, localY - 1, 2, (byte) -60);
			}

			if (3 == rotation) {
				this.removeFlags(localX, localY, 160, (byte) 41);
				this.removeFlags(localX, localY - 1, 2, (byte) -19);
				this.removeFlags(localX - 1, localY, 8, (byte) -62);
			}
		}

		// Projectile bits are the movement bits shifted left by 9, so 128 becomes 65536, 2 becomes
		// 1024 and 1 becomes 512, laid out in the same pattern; pass the same blockProjectile
		// value used when adding.
		if (blockProjectile) {
			if (0 == type) {
				if (0 == rotation) {
					this.removeFlags(localX, localY, 65536, (byte) -36);
					this.removeFlags(localX - 1, localY, 4096, (byte) -35);
				}

				if (rotation == 1) {
					this.removeFlags(localX, localY, 1024, (byte) 39);
					this.removeFlags(localX, localY + 1, 16384, (byte) 10);
				}

				if (2 == rotation) {
					this.removeFlags(localX, localY, 4096, (byte) 1);
					this.removeFlags(1 + localX, localY, 65536, (byte) -54);
				}

				if (rotation == 3) {
					this.removeFlags(localX, localY, 16384, (byte) -12);
					this.removeFlags(localX, localY - 1, 1024, (byte) 62);
				}
			}

			if (type == 1 || 3 == type) {
				if (0 == rotation) {
					this.removeFlags(localX, localY, 512, (byte) 77);
					this.removeFlags(localX - 1, localY + 1, 8192, (byte) 50);
				}

				if (rotation == 1) {
					this.removeFlags(localX, localY, 2048, (byte) 60);
					this.removeFlags(localX + 1, 1 + localY, 32768, (byte) 2);
				}

				if (2 == rotation) {
					this.removeFlags(localX, localY, 8192, (byte) 27);
					this.removeFlags(localX + 1, localY - 1, 512, (byte) -71);
				}

				if (rotation == 3) {
					this.removeFlags(localX, localY, 32768, (byte) -12);
					this.removeFlags(localX - 1, localY - 1, 2048, (byte) 78);
				}
			}

			if (2 == type) {
				if (0 == rotation) {
					this.removeFlags(localX, localY, 66560, (byte) -109);
					this.removeFlags(localX - 1, localY, 4096, (byte) 8);
					this.removeFlags(localX, localY + 1, 16384, (byte) 111);
				}

				if (1 == rotation) {
					this.removeFlags(localX, localY, 5120, (byte) -82);
					this.removeFlags(localX, localY + 1, 16384, (byte) 74);
					this.removeFlags(localX + 1, localY, 65536, (byte) -86);
				}

				if (2 == rotation) {
					this.removeFlags(localX, localY, 20480, (byte) -47);
					this.removeFlags(1 + localX, localY, 65536, (byte) 68);
					this.removeFlags(localX, localY - 1, 1024, (byte) 5);
				}

				if (3 == rotation) {
					this.removeFlags(localX, localY, 81920, (byte) -37);
					this.removeFlags(localX, localY - 1, 1024, (byte) 21);
					this.removeFlags(localX - 1, localY, 4096, (byte) -52);
				}
			}
		}
	}

	/**
	 * Mirror of removeWallEdges that sets the same bits instead of clearing them. Edits must be made
	 * in both methods to keep add and remove symmetric.
	 */
	public void addWallEdges(int x, int y, int type, int rotation, boolean blockProjectile, int unused) {
		int localX = x - this.baseX * 298519047;
		int localY = y - this.baseY * -1319950403;
		if (0 == type) {
			if (rotation == 0) {
				this.addFlags(localX, localY, 128, 1399994561);
				this.addFlags(localX - 1, localY, 8, 1313513105);
			}

			if (rotation == 1) {
				this.addFlags(localX, localY, 2, 33922697);
				this.addFlags(localX, localY + 1, 32, 1130912247);
			}

			if (2 == rotation) {
				this.addFlags(localX, localY, 8, 1815040421);
				this.addFlags(localX + 1, localY, 128, 2100687217);
			}

			if (rotation == 3) {
				this.addFlags(localX, localY, 32, 282259585);
				this.addFlags(localX, localY - 1, 2, -1968330200);
			}
		}

		if (type == 1 || 3 == type) {
			if (0 == rotation) {
				this.addFlags(localX, localY, 1, 191398043);
				this.addFlags(localX - 1, localY + 1, 16, -930181218);
			}

			if (rotation == 1) {
				this.addFlags(localX, localY, 4, -1329810872);
				this.addFlags(1 + localX, localY + 1, 64, -589405195);
			}

			if (rotation == 2) {
				this.addFlags(localX, localY, 16, -1465937522);
				this.addFlags(localX + 1, localY - 1, 1, -1602730680);
			}

			if (rotation == 3) {
				this.addFlags(localX, localY, 64, -1982106641);
				this.addFlags(localX - 1, localY - 1, 4, 715020276);
			}
		}

		if (type == 2) {
			if (rotation == 0) {
				this.addFlags(localX, localY, 130, 1738208059);
				this.addFlags(localX - 1, localY, 8, 429508077);
				this.addFlags(localX, localY + 1, 32, -654195366);
			}

			if (1 == rotation) {
				this.addFlags(localX, localY, 10, -690396405);
				this.addFlags(localX, localY + 1, 32, -97959640);
				this.addFlags(localX + 1, localY, 128, -374061477);
			}

			if (2 == rotation) {
				this.addFlags(localX, localY, 40, -1242668997);
				this.addFlags(localX + 1, localY, 128, 922396784);
				this.addFlags(localX, localY - 1, 2, 520883636);
			}

			if (rotation == 3) {
				this.addFlags(localX, localY, 160, 1641305778);
				this.addFlags(localX, localY - 1, 2, 1507430931);
				this.addFlags(localX - 1, localY, 8, -921629781);
			}
		}

		// Because bits are ORed, adding the same wall twice leaves the same bits as adding it
		// once.
		if (blockProjectile) {
			if (type == 0) {
				if (0 == rotation) {
					this.addFlags(localX, localY, 65536, 61991942);
					this.addFlags(localX - 1, localY, 4096, -2013004705);
				}

				if (1 == rotation) {
					this.addFlags(localX, localY, 1024, 1585833527);
					this.addFlags(localX, 1 + localY, 16384, 2018044563);
				}

				if (2 == rotation) {
					this.addFlags(localX, localY, 4096, -613959141);
					this.addFlags(localX + 1, localY, 65536, -949613535);
				}

				if (3 == rotation) {
					this.addFlags(localX, localY, 16384, -889450554);
					this.addFlags(localX, localY - 1, 1024, -316467380);
				}
			}

			if (type == 1 || 3 == type) {
				if (rotation == 0) {
					this.addFlags(localX, localY, 512, -1414976836);
					this.addFlags(localX - 1, 1 + localY, 8192, -1566391289);
				}

				if (rotation == 1) {
					this.addFlags(localX, localY, 2048, 1075450807);
					this.addFlags(localX + 1, localY + 1, 32768, 735121998);
				}

				if (rotation == 2) {
					this.addFlags(localX, localY, 8192, -1707569276);
					this.addFlags(1 + localX, localY - 1, 512, 1770890608);
				}

				if (3 == rotation) {
					this.addFlags(localX, localY, 32768, -1273122103);
					this.addFlags(localX - 1, localY - 1, 2048, -1474395041);
				}
			}

			if (type == 2) {
				if (0 == rotation) {
					this.addFlags(localX, localY, 66560, -156900643);
					this.addFlags(localX - 1, localY, 4096, 669814536);
					this.addFlags(localX, localY + 1, 16384, -380497008);
				}

				if (1 == rotation) {
					this.addFlags(localX, localY, 5120, 2068838550);
					this.addFlags(localX, 1 + localY, 16384, -974319101);
					this.addFlags(localX + 1, localY, 65536, -666364208);
				}

				if (rotation == 2) {
					this.addFlags(localX, localY, 20480, 688434287);
					this.addFlags(1 + localX, localY, 65536, -1923164582);
					this.addFlags(localX, localY - 1, 1024, -1009547521);
				}

				if (3 == rotation) {
					this.addFlags(localX, localY, 81920, 1521296405);
					this.addFlags(localX, localY - 1, 1024, -922391145);
					this.addFlags(localX - 1, localY, 4096, 1207606112);
				}
			}
		}
	}

	/**
	 * Clears mask bits at raw array indices with AND NOT and no translation or range check;
	 * clearing bits that are not set changes nothing.
	 */
	void removeFlags(int x, int y, int mask, byte unused) {
		this.flags[x][y] &= ~mask;
	}

	/**
	 * -262145 equals ~262144, so only bit 262144 is cleared and the rest of the tile is kept.
	 */
	public void clearOccupied(int x, int y, int unused) {
		int localX = x - this.baseX * 298519047;
		int localY = y - this.baseY * -1319950403;
		this.flags[localX][localY] &= -262145;
	}

	/**
	 * Sets 256, plus 131072 when blockLine is true, on a width by depth rectangle with its corner
	 * at world (x, z), z being the second index. Each tile is range checked, so the off-grid part
	 * of a footprint is skipped instead of throwing. With a zero base, x = -1 and width 3, only
	 * columns 0 and 1 are written.
	 */
	public void fillFlags(int x, int z, int width, int depth, boolean blockLine, int zero) {
		int flag = 256;
		if (blockLine) {
			flag += 131072;
		}

		int localX = x - this.baseX * 298519047;
		int localZ = z - -1319950403 * this.baseY;

		for (int tileX = localX; tileX < localX + width; ++tileX) {
			if (tileX >= 0 && tileX < 728780057 * this.sizeX) {
				for (int tileZ = localZ; tileZ < depth + localZ; ++tileZ) {
					if (tileZ >= 0 && tileZ < this.sizeY * -997247797) {
						this.addFlags(tileX, tileZ, flag, -1699941717);
					}
				}
			}
		}

	}

	/**
	 * Clears the bits fillFlags sets, with the same clipping; 256 is always cleared and 131072
	 * only when blockLine is true.
	 */
	public void clearFlags(int x, int z, int width, int depth, int rotation, boolean blockLine, int unused) {
		int flag = 256;
		if (blockLine) {
			flag += 131072;
		}

		int localX = x - this.baseX * 298519047;
		int localZ = z - -1319950403 * this.baseY;
		// rotated by a quarter turn: swap the footprint's dimensions
		if (rotation == 1 || rotation == 3) {
			int temp = width;
			width = depth;
			depth = temp;
		}

		// Width 2, depth 3 and rotation 1 clear three columns along x by two along the second
		// index.
		for (int tileX = localX; tileX < width + localX; ++tileX) {
			if (tileX >= 0 && tileX < this.sizeX * 728780057) {
				for (int tileZ = localZ; tileZ < depth + localZ; ++tileZ) {
					if (tileZ >= 0 && tileZ < -997247797 * this.sizeY) {
						this.removeFlags(tileX, tileZ, flag, (byte) -89);
					}
				}
			}
		}

	}

	/**
	 * Sizes are stored scaled and read back through the class's multipliers to allocate flags, and
	 * reset then writes the initial pattern.
	 */
	public CollisionMap(int width, int height) {
		this.baseY = 0;
		this.sizeX = 2133770025 * width;
		this.sizeY = -38367005 * height;
		this.flags = new int[this.sizeX * 728780057][this.sizeY * -997247797];
		this.reset(-951516483);
	}
}
