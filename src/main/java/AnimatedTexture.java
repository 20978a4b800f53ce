/**
 * Holds one texture definition read from a buffer: frame ids, per-frame speeds and deltas, a
 * colour word per frame, an animation mode and a scroll step. prepare builds a square pixel array
 * from the frame images once every frame is in the cache. scroll then shifts that array for modes
 * 1 to 4 by swapping it with a static scratch array shared by all instances. release drops the
 * pixels so that the next prepare rebuilds them, and the constructor leaves them null, so scroll
 * does nothing until prepare has succeeded.
 */
public class AnimatedTexture extends KeyedNode {

    int[] frameIds;
    int startFrame;
    boolean reversed;
    int animMode;
    int[] frameDeltas;
    int[] frameSpeeds;
    int[] frameOffsets;
    int scrollStep;
    int[] pixels;
    /**
     * Shared by every instance; after a scroll it holds the array that was the scrolled texture's
     * pixels just before.
     */
    static int[] scratchPixels;
    /**
     * Set when pixels are handed out and cleared once they have been scrolled.
     */
    boolean dirty = false;

    // Builds the pixel array from the frames; false while a frame is not loaded yet
    boolean prepare(double brightness, int size, CacheArchive cache) {
        // Returns false before touching pixels if any frame's data is not yet cached, so the
        // caller can simply try again later.
        for (int k = 0; k < frameIds.length; k++) {
            if (cache.getSingleFileData(frameIds[k], 1330754614) == null) {
                return false;
            }
        }

        int area = size * size;
        // A fresh array on every successful call, area = size * size.
        pixels = new int[area];

        for (int frame = 0; frame < frameIds.length; frame++) {
            Archive archive = Utilities.loadArchive(cache, frameIds[frame], -1405616368);
            // Expands a trimmed frame to its full canvas so indices can be read at full width.
            archive.normalize();
            byte[] indices = archive.indexData;
            int[] palette = archive.palette;
            int offset = frameOffsets[frame];

            // Tint grey palette entries with the frame colour
            if ((offset & 0xFF000000) == 0x3000000) {
                // Top byte 3 marks a tint; for offset 0x03FF8000, redBlue is 0xFF0000 and green is
                // 0x80.
                int redBlue = offset & 0xFF00FF;
                int green = offset >> 8 & 0xFF;

                for (int p = 0; p < palette.length; p++) {
                    int c = palette[p];
                    // Holds when red, green and blue bytes match: 0x808080 gives 0x8080 on both
                    // sides. With a = 0x80 and the tint above, the entry becomes 0x7F0000 | 0x4000
                    // = 0x7F4000.
                    if ((c & 0xFFFF) == c >> 8) {
                        int a = c & 0xFF;
                        palette[p] = (redBlue * a >> 8 & 0xFF00FF) | (green * a & 0xFF00);
                    }
                }
            }

            // Apply brightness
            for (int j = 0; j < palette.length; j++) {
                palette[j] = Utilities.adjustBrightness(palette[j], brightness);
            }

            // Only frame 0, and a later frame whose preceding speed is 0, write pixels; each such
            // frame overwrites the whole array.
            int prev = (frame == 0) ? 0 : frameSpeeds[frame - 1];
            if (prev == 0) {
                if (archive.width == size) {
                    // Direct pixel copy
                    for (int p = 0; p < area; p++) {
                        // Needs at least area index bytes, which normalize gives when the frame is
                        // size by size.
                        pixels[p] = palette[indices[p] & 255];
                    }
                }
                else if (archive.width == 64 && size == 128) {
                    // Scale up 2x
                    int p = 0;
                    for (int x = 0; x < size; x++) {
                        for (int y = 0; y < size; y++) {
                            // Each source pixel is repeated in a 2x2 block: x = 3, y = 5 reads
                            // index 1 * 64 + 2 = 66.
                            pixels[p++] = palette[indices[(x >> 1 << 6) + (y >> 1)] & 255];
                        }
                    }
                }
                else if (archive.width == 128 && size == 64) {
                    // Scale down 2x
                    int p = 0;
                    for (int x = 0; x < size; x++) {
                        for (int y = 0; y < size; y++) {
                            // Takes every second pixel of every second source row: x = 3, y = 5
                            // reads index 6 * 128 + 10 = 778.
                            pixels[p++] = palette[indices[(x << 1 << 7) + (y << 1)] & 255];
                        }
                    }
                }
                else {
                    // Any other pairing of frame width and size throws, with pixels already
                    // replaced by the partly filled array.
                    throw new RuntimeException();
                }
            }
        }

        return true;
    }

    void release() {
        pixels = null;
    }

    /**
     * Moves the image by steps * scrollStep: modes 1 and 3 move whole rows, modes 2 and 4 move
     * pixels within each row, with wraparound; other modes leave it as it is.
     */
    void scroll(int steps) {
        if (this.pixels == null) {
            return;
        }

        int span;

        if (animMode == 1 || animMode == 3) {
            if (scratchPixels == null || scratchPixels.length < this.pixels.length) {
                scratchPixels = new int[this.pixels.length];
            }

            // A 4096-pixel array is taken as 64 wide and anything else as 128; the masks assume a
            // power-of-two length.
            if (this.pixels.length == 4096) {
                span = 64;
            } else {
                span = 128;
            }

            int length = this.pixels.length;
            // With span 64, steps 2 and scrollStep 3 the offset is 384, six rows; mode 3 moves the
            // image up by that much and mode 1 moves it down.
            int offset = span * steps * scrollStep;
            int mask = length - 1;

            if (animMode == 1) {
                offset = -offset;
            }

            for (int p = 0; p < length; p++) {
                // The mask wraps negative and overflowing indices into the array, which two's
                // complement allows for a power-of-two length.
                scratchPixels[p] = this.pixels[p + offset & mask];
            }

            // Swapping instead of copying means that an array returned earlier for this texture
            // stops being its pixels and becomes the scratch buffer.
            int[] swap = this.pixels;
            this.pixels = scratchPixels;
            scratchPixels = swap;
        }

        if (animMode == 2 || animMode == 4) {
            if (scratchPixels == null || scratchPixels.length < this.pixels.length) {
                scratchPixels = new int[this.pixels.length];
            }

            if (this.pixels.length == 4096) {
                span = 64;
            } else {
                span = 128;
            }

            int length = this.pixels.length;
            int offset = steps * scrollStep;
            // Wraps within a row, so pixels pushed off one end come back at the other.
            int mask = span - 1;

            if (animMode == 2) {
                offset = -offset;
            }

            // row is the first index of each line, which advances by span.
            for (int row = 0; row < length; row += span) {
                for (int col = 0; col < span; col++) {
                    scratchPixels[row + col] = this.pixels[row
                            + (col + offset & mask)];
                }
            }

            int[] swap = this.pixels;
            this.pixels = scratchPixels;
            scratchPixels = swap;
        }
    }

    /**
     * Reads, in order: start frame (u16), reversed byte, frame count, frame ids (u16 each), count
     * - 1 speeds, count - 1 deltas, one int per frame, mode and scroll step.
     */
    AnimatedTexture(Buffer reader) {
        startFrame = reader.readUnsignedShort(601309731);
        reversed = (reader.readUnsignedByte(-1508332811) == 1);

        int count = reader.readUnsignedByte(-653937737);
        // Only 1 to 4 frames are accepted.
        if (count < 1 || count > 4) {
            throw new RuntimeException();
        }

        frameIds = new int[count];
        for (int n = 0; n < count; n++) {
            frameIds[n] = reader.readUnsignedShort(601309731);
        }

        // With a single frame, frameSpeeds and frameDeltas stay null; prepare reads frameSpeeds
        // only from the second frame on.
        if (count > 1) {
            frameSpeeds = new int[count - 1];
            for (int n = 0; n < count - 1; n++) {
                frameSpeeds[n] = reader.readUnsignedByte(-1647227633);
            }
        }

        if (count > 1) {
            frameDeltas = new int[count - 1];
            for (int n = 0; n < count - 1; n++) {
                frameDeltas[n] = reader.readUnsignedByte(187749276);
            }
        }

        frameOffsets = new int[count];
        for (int n = 0; n < count; n++) {
            frameOffsets[n] = reader.readInt(1217015576);
        }

        animMode = reader.readUnsignedByte(155199435);
        scrollStep = reader.readUnsignedByte(1252744602);
        pixels = null;
    }
}
