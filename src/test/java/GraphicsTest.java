/*
 * Checks image decoding and sprite drawing into the shared raster that Utilities.setRaster
 * installs, and that RenderTarget's clip bounds limit each draw method. The raster and clip are
 * static state, so each test sets them before drawing; sprite wraps a given pixel array, row by
 * row.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GraphicsTest {

	static Sprite sprite(int width, int height, int... pixels) {
		Sprite sprite = new Sprite(width, height);
		sprite.pixels = pixels;
		return sprite;
	}

	@Test
	void anImageDecodedAndDrawnBackGivesItsPixels() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		int[] colours = {0xff102030, 0xff000000, 0x00ffffff, 0xffffffff, 0xff102030, 0xff80ff00};
		image.setRGB(0, 0, 3, 2, colours, 0, 3);
		Archive decoded = Utilities.decodeImages(GameServer.images(new BufferedImage[] {image}))[0];
		int[] raster = new int[12];
		Arrays.fill(raster, 0x777777);
		Utilities.setRaster(raster, 4, 3);
		// At (1, 1) on a 4-wide raster, the 3x2 image covers indices 5 to 7 and 9 to 11; the
		// transparent 0x00ffffff leaves index 7 as it was.
		Utilities.toSprite(decoded).draw(1, 1);
		// Black stays drawn (as the nearest colour), the transparent pixel leaves the raster.
		assertArrayEquals(new int[] {0x777777, 0x777777, 0x777777, 0x777777,
				0x777777, 0x102030, 0x000001, 0x777777,
				0x777777, 0xffffff, 0x102030, 0x80ff00}, raster);

		Arrays.fill(raster, 5);
		// The archive draws as well, only its opaque pixels: index 2 holds the transparent one, so
		// it keeps 5.
		decoded.draw(0, 0);
		assertEquals(0x102030, raster[0]);
		assertEquals(5, raster[2]);
	}

	@Test
	void drawingStaysInsideTheClip() {
		int[] raster = new int[16];
		Utilities.setRaster(raster, 4, 4);
		RenderTarget.clipLeft = 1;
		RenderTarget.clipTop = 1;
		RenderTarget.clipRight = 3;
		RenderTarget.clipBottom = 3;
		// Drawn at (-1, -1), only sprite pixel (2, 2), value 9, falls inside the clip, at raster
		// (1, 1).
		sprite(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9).draw(-1, -1);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, raster);

		Arrays.fill(raster, 0);
		// Stretched to 4x4, each source pixel covers 2x2, and the clip keeps one of each, at the
		// inner 2x2.
		sprite(2, 2, 1, 2, 3, 4).drawStretched(0, 0, 4, 4);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1, 2, 0, 0, 3, 4, 0, 0, 0, 0, 0}, raster);

		Arrays.fill(raster, 0);
		// Over a black raster every channel halves, 0xff becoming 0x7f.
		sprite(2, 2, 0xff0000, 0, 0x0000ff, 0xffffff).drawBlended(1, 1, 128, 128);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0x7f0000, 0, 0, 0, 0x00007f, 0x7f7f7f, 0, 0, 0, 0, 0}, raster);
	}
}
