/*
 * Bitmap whose pixels live in an int array that is wrapped, with no copy, as the data of an RGB
 * BufferedImage. setup and initialize do the same work. They size the array, build the raster and
 * image over it, keep the component and then call publish. Each draw method hands the image to
 * Graphics.drawImage with the component as observer. The unclipped ones place it at x,y. The
 * clipped ones narrow the clip to the rectangle, draw the image at the origin and put the old clip
 * back.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public final class AwtBitmap extends Bitmap {

    /**
     * Passed as the ImageObserver to every drawImage call here; it is set only by setup or
     * initialize.
     */
    Component component;


    /**
     * The image always goes at 0,0, so x and y choose only which screen rectangle is repainted,
     * not where the image lands. clipRect intersects with any clip already set.
     */
    public final void drawClipped(Graphics graphics, int x, int y, int width, int height) {
        Shape clip = graphics.getClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(this.image, 0, 0, this.component);
        // Restoring the saved clip keeps the narrowed rectangle from limiting later drawing on the
        // same Graphics.
        graphics.setClip(clip);
    }

    public final void drawAt(Graphics graphics, int x, int y) {
        graphics.drawImage(this.image, x, y, this.component);
    }

    /**
     * The fourth argument is ignored; this draws exactly like drawAt.
     */
    @Override
    public final void drawImage(Graphics graphics, int x, int y, int unused) {
        graphics.drawImage(this.image, x, y, this.component);
    }

    @Override
    public final void drawRegion(Graphics graphics, int x, int y, int width, int height, int unused) {
        Shape clip = graphics.getClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(this.image, 0, 0, this.component);
        graphics.setClip(clip);
    }

    final void setup(int width, int height, Component component) {
        // The field holds width times 580137047, and every read here and in Bitmap multiplies it
        // by -220742809 before use, so any new write needs the same factor.
        this.width = width * 580137047;
        this.height = height * 33747325;
        // One int per pixel plus one spare element. The DataBufferInt gets the whole length, while
        // the sample model covers only width by height.
        this.pixels = new int[this.width * -220742809 * (-1648504875 * this.height) + 1];
        DataBufferInt dataBuffer = new DataBufferInt(this.pixels, this.pixels.length);
        // The three masks take red, green and blue from the low 24 bits of each int; with no alpha
        // mask the top byte has no effect.
        DirectColorModel model = new DirectColorModel(32, 16711680, '\uff00', 255);
        WritableRaster raster = Raster.createWritableRaster(model.createCompatibleSampleModel(this.width * -220742809, this.height * -1648504875), dataBuffer, null);
        // The image reads straight from pixels, so writes into the array appear at the next
        // drawImage.
        this.image = new BufferedImage(model, raster, false, new Hashtable());
        this.component = component;
        // publish runs last, after pixels, width and height hold their new values.
        this.publish(-1004181625);
    }

    public final void drawTo(Graphics graphics, int x, int y) {
        graphics.drawImage(this.image, x, y, this.component);
    }

    public final void paintTo(Graphics graphics, int x, int y) {
        graphics.drawImage(this.image, x, y, this.component);
    }

    public final void paintClipped(Graphics graphics, int x, int y, int width, int height) {
        Shape clip = graphics.getClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(this.image, 0, 0, this.component);
        graphics.setClip(clip);
    }

    public final void blit(Graphics graphics, int x, int y) {
        graphics.drawImage(this.image, x, y, this.component);
    }

    public final void blitClipped(Graphics graphics, int x, int y, int width, int height) {
        Shape clip = graphics.getClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(this.image, 0, 0, this.component);
        graphics.setClip(clip);
    }

    public final void drawClippedRegion(Graphics graphics, int x, int y, int width, int height) {
        Shape clip = graphics.getClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(this.image, 0, 0, this.component);
        graphics.setClip(clip);
    }

    @Override
    final void initialize(int width, int height, Component component, int unused) {
        this.width = width * 580137047;
        this.height = height * 33747325;
        this.pixels = new int[this.width * -220742809 * (-1648504875 * this.height) + 1];
        DataBufferInt dataBuffer = new DataBufferInt(this.pixels, this.pixels.length);
        DirectColorModel model = new DirectColorModel(32, 16711680, '\uff00', 255);
        WritableRaster raster = Raster.createWritableRaster(model.createCompatibleSampleModel(this.width * -220742809, this.height * -1648504875), dataBuffer, null);
        this.image = new BufferedImage(model, raster, false, new Hashtable());
        this.component = component;
        this.publish(-740872703);
    }



    AwtBitmap() {
    }
}
