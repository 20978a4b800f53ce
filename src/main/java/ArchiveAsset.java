/**
 * A font: an image and an advance for each of the 256 characters of the client's text
 * encoding; glyphs are drawn in the colour asked for.
 */
class ArchiveAsset extends LinkNode {
	Sprite[] glyphs = new Sprite[256];
	int[] advances = new int[256];
	int height;

	ArchiveAsset(Archive[] images, byte[] widths) {
		// widths must be at least as long as images, up to 256; a width is read unsigned, from 0
		// to 255.
		for (int character = 0; character < 256 && character < images.length; character++) {
			glyphs[character] = Utilities.toSprite(images[character]);
			advances[character] = widths[character] & 255;
		}
		// Taken from the first image, so images must not be empty.
		height = images[0].fullHeight;
	}

	int textWidth(String text) {
		int width = 0;
		byte[] characters = text.getBytes(Utilities.TEXT_CHARSET);
		for (int index = 0; index < characters.length; index++) {
			// Bytes are read unsigned, so every character of the encoding has an advance.
			width += advances[characters[index] & 255];
		}
		return width;
	}

	// Writes text with its top left at x, y.
	void drawText(String text, int x, int y, int colour) {
		byte[] characters = text.getBytes(Utilities.TEXT_CHARSET);
		for (int index = 0; index < characters.length; index++) {
			int character = characters[index] & 255;
			if (glyphs[character] != null) {
				glyphs[character].drawTinted(x, y, colour);
			}
			x += advances[character];
		}
	}

	void drawCentered(String text, int x, int y, int colour) {
		// Example: text 40 wide at x = 100 starts at 80.
		drawText(text, x - textWidth(text) / 2, y, colour);
	}
}
