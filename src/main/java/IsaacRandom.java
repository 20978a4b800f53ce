/**
 * Generator in the ISAAC style that makes 256 results per round from a 256-word memory and three
 * state words. The constructor copies the seed into results, and initState folds it into memory
 * and runs a first round. nextValue hands out results from higher indices down and starts a new
 * round when they run out. index and the state words are held scaled behind fixed multipliers.
 */
public final class IsaacRandom {
	int index;
	int[] results;
	int[] memory = new int[256];
	int stateA;
	int stateB;
	int stateC;
	static int seedCount;

	/**
	 * Decrements index before reading; when the read-back value reaches -1, a new round refills
	 * results and index is reset to 1105916275.
	 */
	final int nextValue(int unused) {
		if (0 == (this.index -= 1857067917) * 969940805 + 1) {
			this.isaacRound(-1038826373);
			this.index = 1105916275;
		}

		return this.results[this.index * 969940805];
	}

	/**
	 * Each step mixes stateA with a shift chosen by i mod 4: left 13, right 6, left 2, then right
	 * 16. It adds the word 128 places on and indexes memory with bits 2 to 9 of the old word and
	 * bits 10 to 17 of the new one; memory is updated in place, so the loop order shapes the
	 * output.
	 */
	final void isaacRound(int unused) {
		this.stateB += (this.stateC -= 256097473) * 490498811;

		for (int i = 0; i < 256; ++i) {
			int x = this.memory[i];
			if (0 == (i & 2)) {
				if (0 == (i & 1)) {
					this.stateA = (this.stateA * 357973769 ^ this.stateA * 357973769 << 13) * 1567817529;
				} else {
					this.stateA = 1567817529 * (357973769 * this.stateA ^ 357973769 * this.stateA >>> 6);
				}
			} else if ((i & 1) == 0) {
				this.stateA = (357973769 * this.stateA ^ this.stateA * 357973769 << 2) * 1567817529;
			} else {
				this.stateA = (this.stateA * 357973769 ^ this.stateA * 357973769 >>> 16) * 1567817529;
			}

			this.stateA += 1567817529 * this.memory[128 + i & 255];
			int y;
			this.memory[i] = y = -802235891 * this.stateB + (this.memory[(x & 1020) >> 2] + 357973769 * this.stateA);
			this.results[i] = (this.stateB = -500038459 * (this.memory[(y >> 8 & 1020) >> 2] + x)) * -802235891;
		}

	}

	/**
	 * The second pass over memory lets every seed word affect every memory word before the first
	 * round.
	 */
	final void initState(int unused) {
		int a = -1640531527;
		int b = -1640531527;
		int c = -1640531527;
		int d = -1640531527;
		int e = -1640531527;
		int f = -1640531527;
		int g = -1640531527;
		int h = -1640531527;

		int i;
		for (i = 0; i < 4; ++i) {
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
		}

		for (i = 0; i < 256; i += 8) {
			a += results[i];
			b += results[1 + i];
			c += results[2 + i];
			d += results[3 + i];
			e += results[i + 4];
			f += results[5 + i];
			g += results[6 + i];
			h += results[i + 7];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			memory[i] = a;
			memory[1 + i] = b;
			memory[2 + i] = c;
			memory[3 + i] = d;
			memory[i + 4] = e;
			memory[i + 5] = f;
			memory[6 + i] = g;
			memory[7 + i] = h;
		}

		for (i = 0; i < 256; i += 8) {
			a += memory[i];
			b += memory[1 + i];
			c += memory[2 + i];
			d += memory[3 + i];
			e += memory[i + 4];
			f += memory[5 + i];
			g += memory[6 + i];
			h += memory[7 + i];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			memory[i] = a;
			memory[i + 1] = b;
			memory[i + 2] = c;
			memory[3 + i] = d;
			memory[i + 4] = e;
			memory[i + 5] = f;
			memory[i + 6] = g;
			memory[7 + i] = h;
		}

		this.isaacRound(-1038826373);
		this.index = -1331983104;
	}

	/**
	 * A seed longer than 256 throws ArrayIndexOutOfBoundsException; shorter seeds leave the
	 * remaining words zero.
	 */
	IsaacRandom(int[] seed) {
		this.results = new int[256];

		for (int i = 0; i < seed.length; ++i) {
			this.results[i] = seed[i];
		}

		this.initState(-1250486936);
	}
}
