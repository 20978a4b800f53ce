/**
 * Holds a palette-indexed image that may be trimmed: width by height index bytes placed at
 * (offsetX, offsetY) inside a fullWidth by fullHeight canvas. normalize widens it to the whole
 * canvas, adjustColor shifts the palette's channels, and draw copies it into the shared
 * RenderTarget pixels within the static clip rectangle.
 */
public final class Archive extends RenderTarget {
    public int fullHeight;
    public int[] palette;
    public int width;
    public int height;
    public int fullWidth;
    public int offsetY;
    public byte[] indexData;
    public int offsetX;


    public void normalize() {
        if (width == fullWidth && height == fullHeight) {
            return;
        }
        // The new bytes start at zero, so everything outside the trimmed area maps to palette
        // entry 0.
        byte[] expanded = new byte[fullWidth * fullHeight];
        int src = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // With offsetX 2, offsetY 1 and fullWidth 10, the first source byte lands at index
                // 12.
                expanded[col + offsetX + (row + offsetY) * fullWidth] = indexData[src++];
            }
        }
        indexData = expanded;
        width = fullWidth;
        height = fullHeight;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Clamps each channel to 0-255: 0xF01020 with deltas +32, 0, -40 gives red 272 -> 255 and blue
     * -8 -> 0, so 0xFF1000. Any top byte is dropped.
     */
    public void adjustColor(int redDelta, int greenDelta, int blueDelta) {
        for (int idx = 0; idx < this.palette.length; idx++) {
            int r = (this.palette[idx] >> 16 & 0xff) + redDelta;
            if (r < 0) {
                r = 0;
            } else if (r > 255) {
                r = 255;
            }
            int g = (this.palette[idx] >> 8 & 0xff) + greenDelta;
            if (g < 0) {
                g = 0;
            } else if (g > 255) {
                g = 255;
            }
            int b = (this.palette[idx] & 0xff) + blueDelta;
            if (b < 0) {
                b = 0;
            } else if (b > 255) {
                b = 255;
            }
            this.palette[idx] = (r << 16) + (g << 8) + b;
        }
    }

    public void draw(int x, int y) {
        int dstX = x + offsetX;
        int dstY = y + offsetY;
        // Linear index into targetPixels, where stride is the width of one row.
        int dstIndex = dstX + dstY * stride;
        int srcIndex = 0;
        int drawHeight = this.height;
        int drawWidth = this.width;
        int dstSkip = stride - drawWidth;
        int srcSkip = 0;
        // Trims rows above the clip and advances both indices past them.
        if (dstY < clipTop) {
            int cut = clipTop - dstY;
            drawHeight -= cut;
            dstY = clipTop;
            srcIndex += cut * drawWidth;
            dstIndex += cut * stride;
        }
        if (dstY + drawHeight > clipBottom) {
            // Bottom and right clip edges are exclusive; here only the height shrinks.
            drawHeight -= dstY + drawHeight - clipBottom;
        }
        // Skipped left columns also widen both row skips, so each row after the first starts at
        // the right place.
        if (dstX < clipLeft) {
            int cut = clipLeft - dstX;
            drawWidth -= cut;
            dstX = clipLeft;
            srcIndex += cut;
            dstIndex += cut;
            srcSkip += cut;
            dstSkip += cut;
        }
        if (dstX + drawWidth > clipRight) {
            int cut = dstX + drawWidth - clipRight;
            drawWidth -= cut;
            srcSkip += cut;
            dstSkip += cut;
        }
        // Returns when the image lies wholly outside the clip.
        if (drawWidth <= 0 || drawHeight <= 0) {
            return;
        }
        Utilities.drawIndexedPixels(targetPixels, indexData, this.palette, srcIndex, dstIndex, drawWidth, drawHeight, dstSkip, srcSkip);
    }

    Archive() {
    }
}
