/*
 * Holds an image as a row-major int pixel grid of width×height that sits at offsetX/offsetY inside
 * a larger sourceWidth×sourceHeight frame. It draws that grid into the shared static target of
 * RenderTarget: the targetPixels buffer, its stride and its clip rectangle. A pixel value of
 * exactly 0 counts as transparent in outline, adjustColor and most draw paths. Edit methods either
 * rewrite pixels in place or build a new array, and move the offsets so the image stays at the
 * same place in the frame. Draw methods add the offsets to the position, clip the result, then
 * either pass row spans to Utilities helpers or step through the texture in fixed point
 * themselves.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

/**
 * The code relies on pixels.length being width*height, and on the trimmed rectangle lying inside
 * the frame (offsetX+width ≤ sourceWidth, and the same for rows); pad, resetToSourceSize and
 * copyToSourceSize index on that basis.
 */
public final class Sprite extends RenderTarget{
	/**
	 * A blank sprite whose grid fills the whole frame, so both offsets are zero and every pixel
	 * starts as 0, which is transparent.
	 */
	public Sprite(int w,int h){
		pixels = new int[w*h];
		sourceWidth = w;
		width = sourceWidth;
		sourceHeight = h;
		height = sourceHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Leaves pixels null and every size zero; the caller must fill the fields before calling any
	 * method.
	 */
	Sprite(){

	}

	/**
	 * Builds a new left-right mirrored sprite and leaves this one unchanged. The offset is
	 * reflected within the frame: with sourceWidth 32, width 10 and offsetX 4, the new offsetX is
	 * 32-10-4 = 18, so columns 18..27 mirror the old columns 4..13.
	 */
	public Sprite mirror(){
		Sprite s = new Sprite(this.width,this.height);
		s.sourceWidth = this.sourceWidth;
		s.sourceHeight = this.sourceHeight;
		s.offsetX = this.sourceWidth - this.width - this.offsetX;
		s.offsetY = this.offsetY;

		for(int y = 0; y < this.height; y++){
			int dst = y * this.width;
			// src starts at the last pixel of the same row and walks backwards while dst walks
			// forwards.
			int src = y * this.width + this.width - 1;

			for(int x = 0; x < this.width; x++){
				s.pixels[dst++] = this.pixels[src--];
			}

		}

		return s;
	}

	/**
	 * Returns a new frame-sized sprite with the grid copied in at its offset and every other pixel
	 * left 0; unlike resetToSourceSize, this sprite is not changed.
	 */
	public Sprite copyToSourceSize(){
		Sprite spr = new Sprite(this.sourceWidth,this.sourceHeight);

		for(int j = 0; j < this.height; j++){
			int k = (j + this.offsetY)*this.sourceWidth + this.offsetX;
			int p = j * this.width;

			for(int m = 0; m < this.width; m++){
				spr.pixels[k++] = this.pixels[p++];
			}
		}

		return spr;
	}

	public void filter(){
		Utilities.smoothPixels(this.pixels, this.width,this.height);
	}

	/**
	 * Adds the three deltas to the red, green and blue bytes of each non-zero pixel. The rebuilt
	 * value holds only those 24 bits, so any top byte is cleared.
	 */
	public void adjustColor(int r,int g,int b){
		for(int i = 0; i < this.pixels.length; i++){
			// Transparent pixels are skipped so a colour shift cannot make them visible.
			if(this.pixels[i] == 0)
				continue;

			int oR = 0xFF & this.pixels[i]>>16;
			int oG = 0xFF & this.pixels[i]>>8;
			int oB = 0xFF & this.pixels[i];
			oR += r;
			// Channels are clamped to 1..255 rather than 0..255, so a changed pixel can never
			// become 0 and turn transparent. Example: red 0x10 with r = -20 gives -4, which is
			// clamped to 1.
			if(oR < 1)
				oR = 1;
			else if(oR > 255)
				oR = 255;

			oG += g;
			if(oG < 1)
				oG = 1;
			else if(oG > 255)
				oG = 255;

			oB += b;
			if(oB < 1)
				oB = 1;
			else if(oB > 255)
				oB = 255;

			this.pixels[i] = (oR << 16) + (oG << 8) + oB;
		}
	}

	/**
	 * Draws the grid with its transparency, offset by offsetX/offsetY and clipped to the
	 * RenderTarget clip rectangle. dst and src are start indexes. dstSkip and srcSkip are the gaps
	 * left after each copied row, so that cols plus the gap step one full target row and one full
	 * sprite row.
	 */
	public void draw(int x,int y){
		x += this.offsetX;
		y += this.offsetY;
		int dst = x + y*RenderTarget.stride;
		int src = 0;
		int rows = this.height;
		int cols = this.width;
		int dstSkip = RenderTarget.stride - cols;
		int srcSkip = 0;

		// Top clip. Example: y = -3 with clipTop 0 gives cut = 3, which drops three rows, moves
		// src down 3*cols and moves dst down three target rows.
		if(y < RenderTarget.clipTop){
			int cut = RenderTarget.clipTop - y;
			rows -= cut;
			y = RenderTarget.clipTop;
			src += cut*cols;
			dst += cut*RenderTarget.stride;
		}

		// Uses the y that the top clip may have moved, so rows is measured from the first visible
		// row.
		if(y + rows > RenderTarget.clipBottom)
			rows -= (y+rows)-RenderTarget.clipBottom;

		// Columns cut from the start of each row are added to both skips, so each row still
		// advances by the full sprite width and the full stride.
		if(x < RenderTarget.clipLeft){
			int cut = RenderTarget.clipLeft-x;
			cols -= cut;
			x = RenderTarget.clipLeft;
			src += cut;
			dst += cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		// The right cut only shortens each row, so the start indexes stay as they are and both
		// skips take up the slack.
		if(x + cols > RenderTarget.clipRight){
			int cut = (x+cols)-RenderTarget.clipRight;
			cols -= cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		// A sprite wholly outside the clip leaves cols or rows at zero or below, and nothing is
		// drawn.
		if(cols <= 0 || rows <= 0)
		{
			return;
		}else
		{
			Utilities.copyPixelsTransparent(RenderTarget.targetPixels, this.pixels, 0, src, dst, cols, rows,dstSkip,srcSkip);
			return;
		}
	}

	/**
	 * Grows the grid by up to margin pixels on each side, capped so it stays inside the frame; the
	 * new border is 0. Example: margin 2, offsetX 1, width 10, sourceWidth 12 gives left = 1 and
	 * right = 12-1-10 = 1, so newWidth is 12 and offsetX becomes 0.
	 */
	public void pad(int margin){
		// A grid that already fills the frame has no room to grow.
		if(width == this.sourceWidth && height == this.sourceHeight)
			return;

		int left = margin;
		if(left > offsetX)
			left = offsetX;

		int right = margin;
		if(right + offsetX + width > sourceWidth)
			right = sourceWidth - offsetX - width;

		int top = margin;
		if(top > offsetY)
			top = offsetY;

		int bottom = margin;
		if(bottom + offsetY + height > sourceHeight)
			bottom = sourceHeight - offsetY - height;

		int newWidth = width + left + right;
		int newHeight = height + top + bottom;
		int padded[] = new int[newWidth * newHeight];

		for(int y = 0; y < height; y++){
			int srcRow = y * width;
			int dstRow = (y + top) * newWidth + left;

			for(int x = 0; x < width; x++)
				padded[dstRow + x] = pixels[srcRow + x];

		}

		pixels = padded;
		width = newWidth;
		height = newHeight;
		offsetX -= left;
		offsetY -= top;
	}

	/**
	 * Flips the grid in place and reflects offsetX within the frame, the same way mirror does.
	 */
	public void flipHorizontal(){
		int flipped[] = new int[width*height];
		int dst = 0;

		for(int y = 0; y < height; y++){
			for(int x = width - 1; x >= 0; x--)
				flipped[dst++] = pixels[x + y*width];

		}

		pixels = flipped;
		offsetX = sourceWidth - width - offsetX;
	}

	/**
	 * Reverses the row order and reflects offsetY within the frame.
	 */
	public void flipVertical(){
		int flipped[] = new int[width*height];
		int dst = 0;

		for(int y = height - 1; y >= 0; y--){
			for(int x = 0; x < width; x++)
				flipped[dst++] = pixels[x + y*width];

		}

		pixels = flipped;
		offsetY = sourceHeight - height - offsetY;
	}

	/**
	 * Paints colour into each transparent pixel that has a non-zero neighbour left, above, right
	 * or below. It reads from the old array and writes to a new one, so newly painted pixels do
	 * not spread the outline further in the same pass.
	 */
	public void outline(int colour){
		int outlined[] = new int[width*height];
		int idx = 0;

		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				int pixel = pixels[idx];

				if(pixel == 0)
				{
					if(x > 0 && pixels[idx - 1] != 0)
						pixel = colour;
					else
					if(y > 0 && pixels[idx - width] != 0)
						pixel = colour;
					else
					if(x < width - 1 && pixels[idx + 1] != 0)
						pixel = colour;
					else
					if(y < height - 1 && pixels[idx + width] != 0)
						pixel = colour;
				}

				outlined[idx++] = pixel;
			}

		}

		pixels = outlined;
	}

	/**
	 * Fills a w×h screen box at x,y by sampling the texture rotated by theta around
	 * originX/originY, using 16.16 fixed point. zoom scales the texture step by zoom/256: 256
	 * gives one texel per pixel and 512 gives two, so the image draws smaller. Zero pixels are
	 * skipped. The box is not clipped; any exception, such as an index outside either array, ends
	 * the draw and keeps the pixels already written.
	 */
	public void drawRotatedRadians(int x, int y, int w, int h, int originX, int originY, double theta, int zoom){
		try{
			int startX = -w / 2;
			int startY = -h / 2;
			// 65536 stands for 1.0, so sin and cos become 16.16 values before zoom scales them.
			int sinTheta = (int)(Math.sin(theta) * 65536D);
			int cosTheta = (int)(Math.cos(theta) * 65536D);
			sinTheta = sinTheta * zoom >> 8;
			cosTheta = cosTheta * zoom >> 8;
			// Starts at the texel under the top-left pixel by stepping back half the box along
			// both rotated axes. Example: theta 0, zoom 256, w 10 gives cos 65536, sin 0 and
			// startX -5, so texX is (originX-5)<<16.
			int texX = (originX << 16) + startY * sinTheta + startX * cosTheta;
			int texY = (originY << 16) + (startY * cosTheta - startX * sinTheta);
			int targetOffset = x + y * RenderTarget.stride;

			for(int cy = 0; cy < h; cy++){
				int off = targetOffset;
				int cTexX = texX;
				int cTexY = texY;
				int cx;

				// cx counts up from -w to 0, which gives exactly w pixels per row.
				for(cx = -w; cx < 0; cx++)
				{
					int pixel = pixels[(cTexX >> 16) + (cTexY >> 16) * width];

					if(pixel != 0)
						RenderTarget.targetPixels[off++] = pixel;
					else
						off++;
					// One pixel right moves the texture point by (cos, -sin); the next row starts
					// (sin, cos) further on.
					cTexX += cosTheta;
					cTexY -= sinTheta;
				}

				texX += sinTheta;
				texY += cosTheta;
				targetOffset += stride;
			}

		}catch(Exception e){}
	}

	/**
	 * Scales the whole frame, not only the grid, to w×h at x,y. targetOfsX is texels per screen
	 * pixel in 16.16: sourceWidth 32 and w 64 give 32768, which is half a texel.
	 */
	public void drawStretched(int x,int y,int w,int h){
		if(w <= 0 || h <= 0)
			return;

		int xStep = this.width;
		int yStep = this.height;
		int srcX = 0;
		int srcY = 0;
		int realw = sourceWidth;
		int realh = sourceHeight;
		int targetOfsX = (realw << 16) / w;
		int targetOfsY = (realh << 16) / h;

		// bound checks
		if(offsetX > 0){
			// Skips the screen columns that fall on the empty frame left of the grid, rounding up.
			// Example: offsetX 4 and step 32768 give absX = 8, and srcX = 8*32768 - (4<<16) = 0 is
			// the remaining fraction.
			int absX = ((offsetX << 16) + targetOfsX - 1) / targetOfsX;
			x += absX;
			srcX += absX * targetOfsX - (offsetX << 16);
		}
		if(offsetY > 0){
			int absY = ((offsetY << 16) + targetOfsY - 1) / targetOfsY;
			y += absY;
			srcY += absY * targetOfsY - (offsetY << 16);
		}
		// When the grid is narrower than the frame, w becomes the count of screen pixels that land
		// on it. Example: width 10, srcX 0, step 32768 gives (655360+32767)/32768 = 20.
		if(xStep < realw)
			w = ((xStep << 16) - srcX + targetOfsX - 1) / targetOfsX;
		if(yStep < realh)
			h = ((yStep << 16) - srcY + targetOfsY - 1) / targetOfsY;

		int baseOfs = x + y * RenderTarget.stride;
		// ofsStep is the target advance after each row; the right and left cuts below add the
		// pixels they remove.
		int ofsStep = RenderTarget.stride - w;
		// screen cropping stuff
		if(y + h > RenderTarget.clipBottom)
			h -= (y + h) - RenderTarget.clipBottom;

		// Rows cut at the top move srcY by one fixed-point step per row and baseOfs by one stride
		// per row.
		if(y < RenderTarget.clipTop){
			int absY = RenderTarget.clipTop - y;
			h -= absY;
			srcY += absY * targetOfsY;
			baseOfs += absY * RenderTarget.stride;
		}

		if(x + w > RenderTarget.clipRight){
			int absX = (x + w) - RenderTarget.clipRight;
			w -= absX;
			ofsStep += absX;
		}

		// Columns cut at the left move srcX by one step per column and shift the target start
		// right.
		if(x < RenderTarget.clipLeft){
			int absX = RenderTarget.clipLeft - x;
			w -= absX;
			srcX += absX * targetOfsX;
			baseOfs += absX;
			ofsStep += absX;
		}

		// draw it.
		Utilities.scalePixels(RenderTarget.targetPixels, this.pixels, 0, srcX, srcY, baseOfs, ofsStep, w,h, targetOfsX, targetOfsY, xStep);
	}

	/**
	 * Uses the same offset and clipping as draw but hands blendA and blendB to
	 * Utilities.blendPixels; a blendA of 256 goes through plain draw instead.
	 */
	public void drawBlended(int x,int y,int blendA,int blendB){
		if(blendA == 256)
		{
			draw(x,y);
			return;
		}

		x += offsetX;
		y += offsetY;
		int dst = x + y*RenderTarget.stride;
		int src = 0;
		int rows = this.height;
		int cols = this.width;
		int dstSkip = RenderTarget.stride - cols;
		int srcSkip = 0;

		if(y < RenderTarget.clipTop){
			int cut = RenderTarget.clipTop - y;
			rows -= cut;
			y = RenderTarget.clipTop;
			src += cut*cols;
			dst += cut*RenderTarget.stride;
		}

		if(y + rows > RenderTarget.clipBottom)
			rows -= (y+rows)-RenderTarget.clipBottom;

		if(x < RenderTarget.clipLeft){
			int cut = RenderTarget.clipLeft-x;
			cols -= cut;
			x = RenderTarget.clipLeft;
			src += cut;
			dst += cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(x + cols > RenderTarget.clipRight){
			int cut = (x+cols)-RenderTarget.clipRight;
			cols -= cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(cols <= 0 || rows <= 0)
		{
			return;
		}else
		{
			Utilities.blendPixels(RenderTarget.targetPixels, this.pixels, 0, src, dst, cols, rows,dstSkip,srcSkip,blendA,blendB);
			return;
		}
	}

	/**
	 * Same scaling and cropping as drawStretched, with the single blend value passed on to
	 * Utilities.scaleBlendPixels.
	 */
	public void drawStretchedBlended(int x,int y,int w,int h,int blend){
		if(w <= 0 || h <= 0)
			return;

		int xStep = this.width;
		int yStep = this.height;
		int srcX = 0;
		int srcY = 0;
		int realw = sourceWidth;
		int realh = sourceHeight;
		int targetOfsX = (realw << 16) / w;
		int targetOfsY = (realh << 16) / h;

		// bound checks
		if(offsetX > 0){
			int absX = ((offsetX << 16) + targetOfsX - 1) / targetOfsX;
			x += absX;
			srcX += absX * targetOfsX - (offsetX << 16);
		}
		if(offsetY > 0){
			int absY = ((offsetY << 16) + targetOfsY - 1) / targetOfsY;
			y += absY;
			srcY += absY * targetOfsY - (offsetY << 16);
		}
		if(xStep < realw)
			w = ((xStep << 16) - srcX + targetOfsX - 1) / targetOfsX;
		if(yStep < realh)
			h = ((yStep << 16) - srcY + targetOfsY - 1) / targetOfsY;

		int baseOfs = y * RenderTarget.stride + x;
		int ofsStep = RenderTarget.stride - w;
		// screen cropping stuff
		if(y + h > RenderTarget.clipBottom)
			h -= (y + h) - RenderTarget.clipBottom;

		if(y < RenderTarget.clipTop){
			int absY = RenderTarget.clipTop - y;
			h -= absY;
			srcY += absY * targetOfsY;
			baseOfs += absY * RenderTarget.stride;
		}

		if(x + w > RenderTarget.clipRight){
			int absX = (x + w) - RenderTarget.clipRight;
			w -= absX;
			ofsStep += absX;
		}

		if(x < RenderTarget.clipLeft){
			int absX = RenderTarget.clipLeft - x;
			w -= absX;
			srcX += absX * targetOfsX;
			baseOfs += absX;
			ofsStep += absX;
		}

		// draw it.
		Utilities.scaleBlendPixels(RenderTarget.targetPixels, this.pixels, 0, srcX, srcY, baseOfs, ofsStep, w,h, targetOfsX, targetOfsY, xStep,blend);
	}

	/**
	 * Draws the grid at x,y inside a box of width×height (these parameters hide the fields, hence
	 * this.width and this.height for the sprite). Each box row is limited to the span
	 * maskStart..maskStart+maskLength. xs and ys move only the target position, not the box or
	 * mask tests. offsetX/offsetY are not applied, and zero pixels are skipped.
	 */
	public void drawMasked(int x,int y,int xs,int ys,int width,int height,int maskStart[],int maskLength[]){
		// rowStart and colStart skip sprite rows and columns above or left of the box origin;
		// rowEnd and colEnd stop at the far edge of the box.
		int rowStart = y < 0 ? -y : 0;
		int rowEnd = (y + this.height <= height) ? this.height : height - y;
		int colStart = x < 0 ? -x : 0;
		int colEnd = (x + this.width <= width) ? this.width : width - x;
		int off = x + xs + colStart + (y + ys + rowStart) * RenderTarget.stride;

		for(int h = rowStart, offY = y+rowStart; h < rowEnd; h++){
			// The masks are indexed by the row in box coordinates, y plus the sprite row, not by
			// the sprite row itself.
			int startX = maskStart[offY];
			int length = maskLength[offY++];
			int drawOff = off;
			int startSrc = colStart;

			// If the sprite begins left of the span, drawing starts at the span start, and drawOff
			// moves on by the columns skipped beyond colStart.
			if(x < startX){
				startSrc = startX - x;
				drawOff += startSrc - colStart;
			}
			// The row stops at whichever comes first, the end of the sprite row or the end of the
			// span.
			int endSrc = (x + this.width <= startX + length) ? this.width : startX + length - x;

			for(int w = startSrc; w < endSrc; w++){
				int pixel = this.pixels[w + h * this.width];

				if(pixel != 0)
					RenderTarget.targetPixels[drawOff++] = pixel;
				else
					drawOff++;
			}

			off += RenderTarget.stride;
		}
	}

	/**
	 * Rotates and scales the grid about the pivot (xP, yP) and places that pivot at (x, y); all
	 * four are in 1/16-pixel units. angle is masked to 16 bits and multiplied by 2π/65536, so
	 * 65536 units make a full turn. A zoom of 4096 maps one texel to one pixel. The bounding box
	 * of the rotated corners is clipped first, then each row is trimmed so every texture read
	 * stays inside the grid.
	 */
	void drawTransformed(int xP,int yP,int x,int y,int angle,int zoom){
		if(zoom == 0)
			return;

		// Moves the pivot from frame coordinates to grid coordinates; the offset is in pixels, so
		// <<4 converts it to 1/16 units.
		xP -= offsetX << 4;
		yP -= offsetY << 4;
		double rad = (angle & 65535) * 9.5873799242852573E-005D;
		int sinA = (int)Math.floor(Math.sin(rad) * zoom + 0.5D);
		int cosA = (int)Math.floor(Math.cos(rad) * zoom + 0.5D);
		// The four grid corners relative to the pivot, rotated and scaled by zoom; the min and max
		// of these form the screen bounding box.
		int bU1 = (-xP * cosA + -yP * sinA);
		int bV1 = -(-xP * sinA) + -yP * cosA;
		int bU2 = ((width << 4) - xP) * cosA + -yP * sinA;
		int bV2 = -((width << 4) - xP) * sinA + -yP * cosA;
		int bU3 = -xP * cosA + ((height << 4) - yP) * sinA;
		int bV3 = -(-xP) * sinA + ((height << 4) - yP) * cosA;
		int bU4 = ((width << 4) - xP) * cosA + ((height << 4) - yP) * sinA;
		int bV4 = -((width << 4) - xP) * sinA + ((height << 4) - yP) * cosA;
		int bX1, bX2, bY1, bY2;

		if(bU1 < bU2)
		{
			bX1 = bU1;
			bX2 = bU2;
		} else
		{
			bX1 = bU2;
			bX2 = bU1;
		}

		if(bU3 < bX1)
			bX1 = bU3;

		if(bU4 < bX1)
			bX1 = bU4;

		if(bU3 > bX2)
			bX2 = bU3;

		if(bU4 > bX2)
			bX2 = bU4;

		if(bV1 < bV2)
		{
			bY1 = bV1;
			bY2 = bV2;
		} else
		{
			bY1 = bV2;
			bY2 = bV1;
		}

		if(bV3 < bY1)
			bY1 = bV3;

		if(bV4 < bY1)
			bY1 = bV4;

		if(bV3 > bY2)
			bY2 = bV3;

		if(bV4 > bY2)
			bY2 = bV4;

		// >>12 removes the zoom scale. Maxima add 4095, and then 15 after the >>4 to whole pixels,
		// so they round up and no covered pixel is lost.
		bX1 >>= 12;
		bX2 = bX2 + 4095 >> 12;
		bY1 >>= 12;
		bY2 = bY2 + 4095 >> 12;

		int minX = bX1 + x;
		int maxX = bX2 + x;
		int minY = bY1 + y;
		int maxY = bY2 + y;

		minX >>= 4;
		maxX = maxX + 15 >> 4;
		minY >>= 4;
		maxY = maxY + 15 >> 4;

		if(minX < RenderTarget.clipLeft)
			minX = RenderTarget.clipLeft;

		if(maxX > RenderTarget.clipRight)
			maxX = RenderTarget.clipRight;

		if(minY < RenderTarget.clipTop)
			minY = RenderTarget.clipTop;

		if(maxY > RenderTarget.clipBottom)
			maxY = RenderTarget.clipBottom;

		// column and row counters run from a negative count up to zero
		int cols = minX - maxX;
		if(cols >= 0)
			return;

		int rows = minY - maxY;
		if(rows >= 0)
			return;

		int off = minX + minY * RenderTarget.stride;
		// reciprocal gradient
		double K = 16777216D / zoom;
		// uD and vD are texture steps per target pixel in 1/4096 texel. Example: zoom 4096 and
		// angle 0 give vD 4096, one texel per pixel, and uD 0.
		int uD = (int)Math.floor(Math.sin(rad) * K + 0.5D);
		int vD = (int)Math.floor(Math.cos(rad) * K + 0.5D);
		// Distance in 1/16 units from (x, y) to the centre of the first pixel; the +8 is half a
		// pixel.
		int u = (minX << 4) + 8 - x;
		int v = (minY << 4) + 8 - y;
		// rowU/rowV hold the texture point at the start of each row in 1/4096 texel; the
		// per-column term u*vD or u*uD is added inside the loops.
		int rowU = (xP << 8) - ((v * uD) >> 4);
		int rowV = (yP << 8) + ((v * vD) >> 4);

		// The loop is chosen by the signs of vD and uD, which decide which grid edge tu and tv
		// move toward along a row. Each row first raises col to skip pixels before the grid and
		// then caps its end, so the inner loop needs no bounds test.
		if(vD == 0)
		{
			if(uD == 0)
			{
				// With both steps zero every pixel of the clipped box samples the same texel, and
				// that texel is drawn only if it lies inside the grid.
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU;
					int tv = rowV;
					int col = cols;

					if(tu >= 0 && tv >= 0 && (tu - (width << 12)) < 0 && (tv - (height << 12)) < 0)
					{
						for(; col < 0; col++)
						{
							int p = pixels[(tv >> 12) * width + (tu >> 12)];
							if(p != 0)
								RenderTarget.targetPixels[dst++] = p;
							else
								dst++;
						}
					}

					off += RenderTarget.stride;
				}

			} else
			if(uD < 0)
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU;
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					if(tu >= 0 && tu - (width << 12) < 0)
					{
						int over = tv - (height << 12);
						if(over >= 0)
						{
							// tv falls along the row, so skip counts the steps until it drops
							// below height<<12. Example: uD -4096 and over 100 give -4196/-4096 =
							// 1 step.
							int skip = (uD - over) / uD;
							col += skip;
							tv += uD * skip;
							dst += skip;
						}

						// Caps the pixel count before tv goes negative. Example: tv 8000 and uD
						// -4096 give 12096/-4096 = -2, so two pixels at tv 8000 and 3904 are
						// drawn.
						int limit = (tv - uD) / uD;
						if(limit > col)
							col = limit;

						for(; col < 0; col++)
						{
							int p = pixels[(tv >> 12) * width + (tu >> 12)];

							if(p != 0)
								RenderTarget.targetPixels[dst++] = p;
							else
								dst++;
							tv += uD;
						}

					}

					rowU -= uD;
					off += RenderTarget.stride;
				}

			} else
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU;
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					if(tu >= 0 && tu - (width << 12) < 0)
					{
						if(tv < 0)
						{
							// tv rises, so pixels are skipped until it reaches 0; the (uD-1) makes
							// the division round up.
							int skip = ((uD - 1) - tv) / uD;
							col += skip;
							tv += uD * skip;
							dst += skip;
						}

						int limit = (((tv + 1) - (height << 12)) - uD) / uD;
						if(limit > col)
							col = limit;

						for(; col < 0; col++)
						{
							int p = pixels[(tv >> 12) * width + (tu >> 12)];

							if(p != 0)
								RenderTarget.targetPixels[dst++] = p;
							else
								dst++;
							tv += uD;
						}

					}

					rowU -= uD;
					off += RenderTarget.stride;
				}

			}
		} else
		if(vD < 0)
		{
			if(uD == 0)
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV;
					int col = cols;

					if(tv >= 0 && tv - (height << 12) < 0)
					{
						int over = tu - (width << 12);
						if(over >= 0)
						{
							int skip = (vD - over) / vD;
							col += skip;
							tu += vD * skip;
							dst += skip;
						}

						int limit = (tu - vD) / vD;
						if(limit > col)
							col = limit;

						for(; col < 0; col++)
						{
							int p = pixels[(tv >> 12) * width + (tu >> 12)];

							if(p != 0)
								RenderTarget.targetPixels[dst++] = p;
							else
								dst++;
							tu += vD;
						}

					}

					rowV += vD;
					off += RenderTarget.stride;
				}

			} else
			if(uD < 0)
			{
				// Both coordinates can leave the grid, so the row is trimmed twice: first for tu,
				// then for tv. Each limit can only raise col, so the tighter edge wins.
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					int over = tu - (width << 12);
					if(over >= 0)
					{
						int skip = (vD - over) / vD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					int limit = (tu - vD) / vD;
					if(limit > col)
						col = limit;

					over = tv - (height << 12);
					if(over >= 0)
					{
						int skip = (uD - over) / uD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					limit = (tv - uD) / uD;
					if(limit > col)
						col = limit;

					for(; col < 0; col++)
					{
						int p = pixels[(tv >> 12) * width + (tu >> 12)];

						if(p != 0)
							RenderTarget.targetPixels[dst++] = p;
						else
							dst++;
						tu += vD;
						tv += uD;
					}

					rowU -= uD;
					rowV += vD;
					off += RenderTarget.stride;
				}

			} else
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					int over = tu - (width << 12);
					if(over >= 0)
					{
						int skip = (vD - over) / vD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					int limit = (tu - vD) / vD;
					if(limit > col)
						col = limit;

					if(tv < 0)
					{
						int skip = ((uD - 1) - tv) / uD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					limit = (((tv + 1) - (height << 12)) - uD) / uD;
					if(limit > col)
						col = limit;

					for(; col < 0; col++)
					{
						int p = pixels[(tv >> 12) * width + (tu >> 12)];

						if(p != 0)
							RenderTarget.targetPixels[dst++] = p;
						else
							dst++;
						tu += vD;
						tv += uD;
					}

					rowU -= uD;
					rowV += vD;
					off += RenderTarget.stride;
				}

			}
		} else
		{
			if(uD == 0)
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV;
					int col = cols;

					if(tv >= 0 && tv - (height << 12) < 0)
					{
						if(tu < 0)
						{
							// Example with vD 4096: tu -5000 gives skip (4095+5000)/4096 = 2, so
							// tu becomes 3192.
							int skip = (vD - 1 - tu) / vD;
							col += skip;
							tu += vD * skip;
							dst += skip;
						}

						// Continuing with width 4 (16384): (3193-16384-4096)/4096 truncates to -4,
						// so tu runs 3192, 7288, 11384, 15480 and stops before 19576.
						int limit = (((tu + 1) - (width << 12)) - vD) / vD;
						if(limit > col)
							col = limit;

						for(; col < 0; col++)
						{
							int p = pixels[(tv >> 12) * width + (tu >> 12)];
							if(p != 0)
								RenderTarget.targetPixels[dst++] = p;
							else
								dst++;
							tu += vD;
						}

					}

					rowV += vD;
					off += RenderTarget.stride;
				}

			} else
			if(uD < 0)
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					if(tu < 0)
					{
						int skip = (vD - 1 - tu) / vD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					int limit = (((tu + 1) - (width << 12)) - vD) / vD;
					if(limit > col)
						col = limit;

					int over = tv - (height << 12);
					if(over >= 0)
					{
						int skip = (uD - over) / uD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					limit = (tv - uD) / uD;
					if(limit > col)
						col = limit;

					for(; col < 0; col++)
					{
						int p = pixels[(tv >> 12) * width + (tu >> 12)];

						if(p != 0)
							RenderTarget.targetPixels[dst++] = p;
						else
							dst++;
						tu += vD;
						tv += uD;
					}

					rowU -= uD;
					rowV += vD;
					off += RenderTarget.stride;
				}

			} else
			{
				for(int row = rows; row < 0; row++)
				{
					int dst = off;
					int tu = rowU + ((u * vD) >> 4);
					int tv = rowV + ((u * uD) >> 4);
					int col = cols;

					if(tu < 0)
					{
						int skip = (vD - 1 - tu) / vD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					int limit = (((tu + 1) - (width << 12)) - vD) / vD;
					if(limit > col)
						col = limit;

					if(tv < 0)
					{
						int skip = (uD - 1 - tv) / uD;
						col += skip;
						tu += vD * skip;
						tv += uD * skip;
						dst += skip;
					}

					limit = (((tv + 1) - (height << 12)) - uD) / uD;
					if(limit > col)
						col = limit;

					for(; col < 0; col++)
					{
						int p = pixels[(tv >> 12) * width + (tu >> 12)];
						if(p != 0)
							RenderTarget.targetPixels[dst++] = p;
						else
							dst++;
						tu += vD;
						tv += uD;
					}

					rowU -= uD;
					rowV += vD;
					off += RenderTarget.stride;
				}

			}
		}
	}

	/**
	 * Paints colour into each transparent pixel whose up-left diagonal neighbour is non-zero, in
	 * place. Walking from bottom-right toward top-left means a painted pixel is only ever read by
	 * a pixel already done, so the mark moves one step and no further. Row 0 and column 0 have no
	 * such neighbour and are skipped.
	 */
	public void outlineEdges(int colour){
		for(int y = height-1;y > 0;y--){
			int off = y*width;

			for(int x = width-1;x > 0;x--){
				if(this.pixels[x+off] == 0)
					if(this.pixels[(x+off)-1-width] != 0)
						this.pixels[x+off] = colour;
			}
		}
	}

	/**
	 * Grows the grid in place to the full frame with the old pixels at their offset and zeros
	 * elsewhere, then zeroes the offsets.
	 */
	public void resetToSourceSize(){
		if(width == sourceWidth && height == sourceHeight)
			return;

		int full[] = new int[sourceWidth * sourceHeight];

		for(int y = 0; y < height; y++){
			int src = y * width;
			int dst = (y + offsetY) * sourceWidth + offsetX;

			for(int x = 0; x < width; x++)
				full[dst + x] = pixels[src + x];

		}

		pixels = full;
		width = sourceWidth;
		height = sourceHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Same offset and clipping as draw, with the tint value handed to Utilities.tintPixels.
	 */
	public void drawTinted(int x,int y,int tint){
		x += offsetX;
		y += offsetY;
		int dst = x + y*RenderTarget.stride;
		int src = 0;
		int rows = this.height;
		int cols = this.width;
		int dstSkip = RenderTarget.stride - cols;
		int srcSkip = 0;

		if(y < RenderTarget.clipTop){
			int cut = RenderTarget.clipTop - y;
			rows -= cut;
			y = RenderTarget.clipTop;
			src += cut*cols;
			dst += cut*RenderTarget.stride;
		}

		if(y + rows > RenderTarget.clipBottom)
			rows -= (y+rows)-RenderTarget.clipBottom;

		if(x < RenderTarget.clipLeft){
			int cut = RenderTarget.clipLeft-x;
			cols -= cut;
			x = RenderTarget.clipLeft;
			src += cut;
			dst += cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(x + cols > RenderTarget.clipRight){
			int cut = (x+cols)-RenderTarget.clipRight;
			cols -= cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(cols <= 0 || rows <= 0)
		{
			return;
		}else
		{
			Utilities.tintPixels(RenderTarget.targetPixels, this.pixels, 0, src, dst, cols, rows,dstSkip,srcSkip,tint);
			return;
		}
	}

	/**
	 * Same offset and clipping as draw, but the rows go to Utilities.copyPixels, whose call here
	 * has no leading 0 argument and no transparency parameter.
	 */
	public void drawOpaque(int x,int y){
		x += offsetX;
		y += offsetY;
		int dst = x + y*RenderTarget.stride;
		int src = 0;
		int rows = this.height;
		int cols = this.width;
		int dstSkip = RenderTarget.stride - cols;
		int srcSkip = 0;

		if(y < RenderTarget.clipTop){
			int cut = RenderTarget.clipTop - y;
			rows -= cut;
			y = RenderTarget.clipTop;
			src += cut*cols;
			dst += cut*RenderTarget.stride;
		}

		if(y + rows > RenderTarget.clipBottom)
			rows -= (y+rows)-RenderTarget.clipBottom;

		if(x < RenderTarget.clipLeft){
			int cut = RenderTarget.clipLeft-x;
			cols -= cut;
			x = RenderTarget.clipLeft;
			src += cut;
			dst += cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(x + cols > RenderTarget.clipRight){
			int cut = (x+cols)-RenderTarget.clipRight;
			cols -= cut;
			srcSkip += cut;
			dstSkip += cut;
		}

		if(cols <= 0 || rows <= 0)
		{
			return;
		}else
		{
			Utilities.copyPixels(RenderTarget.targetPixels, this.pixels, src, dst, cols, rows,dstSkip,srcSkip);
			return;
		}
	}

	/**
	 * Works like drawRotatedRadians, except that theta is divided by 326.11 before sin and cos and
	 * each screen row covers only its mask span. The box is not clipped, and any exception ends
	 * the draw.
	 */
	public void drawRotatedDegrees(int x, int y, int w, int h, int originX, int originY, int theta, int zoom, int maskStart[], int maskLength[]){
		try{
			int startX = -w / 2;
			int startY = -h / 2;
			int sinTheta = (int)(Math.sin(theta / 326.11D) * 65536D);
			int cosTheta = (int)(Math.cos(theta / 326.11D) * 65536D);
			sinTheta = (sinTheta * zoom) >> 8;
			cosTheta = (cosTheta * zoom) >> 8;
			int texX = (originX << 16) + (startY * sinTheta + startX * cosTheta);
			int texY = (originY << 16) + (startY * cosTheta - startX * sinTheta);
			int targetOffset = x + y * RenderTarget.stride;

			for(int cy = 0; cy < h; cy++){
				// For each row, maskStart is the start column and maskLength is the pixel count. Every
				// pixel in the span is written, including 0, so there is no transparency here.
				int start = maskStart[cy];
				int length = maskLength[cy];
				int off = targetOffset + start;
				// Moves the texture point along the row by start pixels so sampling begins where
				// the span begins.
				int cTexX = texX + cosTheta * start;
				int cTexY = texY - sinTheta * start;

				for(int cx = -length; cx < 0; cx++){
					RenderTarget.targetPixels[off++] = pixels[(cTexX >> 16) + (cTexY >> 16) * width];
					cTexX += cosTheta;
					cTexY -= sinTheta;
				}

				texX += sinTheta;
				texY += cosTheta;
				targetOffset += RenderTarget.stride;
			}

		}catch(Exception e){
		}
	}

	/**
	 * Puts the pivot at the frame centre: sourceWidth<<3 is half the width in 1/16 units. x and y
	 * are moved into 1/16 units as drawTransformed expects.
	 */
	public void drawRotatedCentered(int x,int y,int angle,int scale){
		drawTransformed(this.sourceWidth << 3,this.sourceHeight << 3, x << 4, y << 4, angle, scale);
	}

	/**
	 * Decodes image bytes with the AWT toolkit, waits for loading through a MediaTracker on
	 * component, then uses PixelGrabber to read the pixels into a grid whose frame matches the
	 * image. If the wait is interrupted, the thread's interrupt flag is set again and the fields
	 * may be left partly set.
	 */
	public Sprite(byte src[], Component component){
		try{
			Image image = Toolkit.getDefaultToolkit().createImage(src);
			MediaTracker mediatracker = new MediaTracker(component);
			mediatracker.addImage(image, 0);
			mediatracker.waitForAll();
			this.width = image.getWidth(component);
			this.height = image.getHeight(component);
			this.sourceWidth = this.width;
			this.sourceHeight = this.height;
			this.offsetX = 0;
			this.offsetY = 0;
			this.pixels = new int[this.width * this.height];
			PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
			pixelgrabber.grabPixels();
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Position of the grid inside the frame in pixels; every draw path and every flip uses them.
	 */
	int offsetX,offsetY;
	/**
	 * width and height give the size of the pixels grid; sourceWidth and sourceHeight give the
	 * frame that it sits in.
	 */
	public int width,height,sourceWidth,sourceHeight;
	/**
	 * Row-major, length width*height; 0 marks a transparent pixel.
	 */
	public int pixels[];
}
