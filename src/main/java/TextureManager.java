/**
 * Owns every AnimatedTexture definition, read from group 0 of one archive, and builds their pixels
 * on demand from a second archive's frame images. Each hand-out puts the texture at the front of a
 * DualEndList and marks it dirty. Once the cycle counter reads zero, every new build releases the
 * entry at the back; until then the counter is stepped instead. updateAnimations scrolls only
 * dirty textures, while reset and setBrightness drop all pixels so that they are rebuilt.
 */
public class TextureManager implements TextureSource {

    DualEndList cache;
    AnimatedTexture[] textures;
    int count;
    int cycle;
    double brightness;
    CacheArchive source;
    static int[] scratch;
    int size;
    static int sampleCount;
    // The client's cycle when drawGame last stepped the animations.
    int steppedCycle;
    // The archive of the texture definitions (group 0, a file each).
    static CacheArchive definitions;

    /**
     * Compares the stored size, multiplied back, with 64; prepare receives the same product as its
     * size.
     */
    public boolean isSmall(int unused) {
        return size * -1716764885 == 64;
    }

    @Override
    public int getOrigin(int index, int sub) {
        // An id without a definition gives 0.
        if (textures[index] != null) {
            return textures[index].startFrame;
        }

        return 0;
    }

    @Override
    public boolean isFlipped(int index, int sub) {
        // No null check: an id without a definition throws NullPointerException.
        return textures[index].reversed;
    }

    @Override
    public boolean isCompact(int index, byte flag) {
        return size * -1716764885 == 64;
    }

    /**
     * Clearing dirty means each handed-out texture scrolls once per call, however often it was
     * fetched.
     */
    public void updateAnimations(int step, int unused) {
        for (int idx = 0; idx < textures.length; idx++) {
            AnimatedTexture anim = textures[idx];
            if (anim != null && 0 != anim.animMode && anim.dirty) {
                anim.scroll(step);
                anim.dirty = false;
            }
        }

    }

    @Override
    public int[] getPixels(int index, int sub) {
        // Returns null when the id has no definition or its frames are not yet cached; the caller
        // may ask again later.
        AnimatedTexture anim = textures[index];
        if (null != anim) {
            if (null != anim.pixels) {
                // Re-adding at the front on every use keeps textures that are in use away from the
                // back, where evictions happen.
                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }

            if (anim.prepare(brightness, size * -1716764885, source)) {
                // A zero counter means the cache is full, so the entry at the back loses its
                // pixels before this one is added.
                if (0 == -1206173773 * cycle) {
                    ((AnimatedTexture) this.cache.pollLast()).release();
                } else {
                    cycle -= 32212859;
                }

                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }
        }
        return null;
    }

    /**
     * Follows getPixels step for step, without the sub argument.
     */
    public int[] loadPixels(int index) {
        AnimatedTexture anim = textures[index];
        if (null != anim) {
            if (null != anim.pixels) {
                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }

            if (anim.prepare(brightness, size * -1716764885, source)) {
                if (0 == -1206173773 * cycle) {
                    ((AnimatedTexture) this.cache.pollLast()).release();
                } else {
                    cycle -= 32212859;
                }

                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }
        }
        return null;
    }

    /**
     * Returns startFrame, as does getOriginY.
     */
    public int getOriginX(int index) {
        if (textures[index] != null) {
            return textures[index].startFrame;
        }
        return 0;
    }

    public int getOriginY(int index) {
        if (textures[index] != null) {
            return textures[index].startFrame;
        }
        return 0;
    }

    /**
     * Also follows getPixels step for step.
     */
    public int[] fetchPixels(int index) {
        AnimatedTexture anim = textures[index];
        if (null != anim) {
            if (null != anim.pixels) {
                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }

            if (anim.prepare(brightness, size * -1716764885, source)) {
                if (0 == -1206173773 * cycle) {
                    ((AnimatedTexture) this.cache.pollLast()).release();
                } else {
                    cycle -= 32212859;
                }

                this.cache.addFirst(anim);
                anim.dirty = true;
                return anim.pixels;
            }
        }
        return null;
    }

    public TextureManager(CacheArchive archive, CacheArchive source, int count, double brightnessLevel, int sizeParam) {
        this.cache = new DualEndList();
        this.cycle = 0;
        this.brightness = 1.0;
        this.size = 1380172160;
        this.source = source;
        this.count = count * 2075115111;
        // The eviction counter starts from the given count.
        cycle = this.count * -1079502387;
        brightness = brightnessLevel;
        size = 816088963 * sizeParam;

        int[] ids = archive.getFileIds(0, 2115829463);
        int length = ids.length;
        // The table is sized by group 0's file count and indexed by file id, so ids that are
        // absent stay null.
        textures = new AnimatedTexture[archive.getFileCount(0, -1261178951)];

        for (int n = 0; n < length; n++) {
            Buffer reader = new Buffer(archive.getFile(0, ids[n], -609374617));
            textures[ids[n]] = new AnimatedTexture(reader);
        }
    }

    /**
     * Resetting makes every texture rebuild at the new brightness on its next fetch.
     */
    public void setBrightness(double brightness) {
        this.brightness = brightness;
        reset(508742620);
    }

    public boolean isCompactMode(int unused) {
        return size * 1229862040 == 64;
    }

    public boolean isFlippedAt(int index) {
        return textures[index].reversed;
    }

    /**
     * Releases all pixels, empties the cache and restores the eviction counter.
     */
    public void reset(int unused) {
        for (int idx = 0; idx < textures.length; idx++) {
            if (textures[idx] != null) {
                textures[idx].release();
            }
        }

        cache = new DualEndList();
        cycle = -1079502387 * count;
    }

    public boolean isLarge(int unused) {
        return size * -1441494446 == 656420329;
    }
}
