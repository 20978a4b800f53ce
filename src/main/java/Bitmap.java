/*
 * Base for drawable pixel surfaces holding an Image, its int pixel array and a size. publish hands
 * the array, the width (times -220742809) and the height (times -1648504875) to
 * Utilities.setRaster.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public abstract class Bitmap {

    public Image image;
    int height;
    public static Toolkit toolkit;
    public int[] pixels;
    public int width;


    public abstract void drawImage(Graphics graphics, int x, int y, int unused);

    public abstract void drawRegion(Graphics graphics, int x, int y, int width, int height, int unused);

    abstract void initialize(int width, int height, Component component, int unused);

    Bitmap() {
    }

    public final void publish(int unused) {
        Utilities.setRaster(this.pixels, this.width * -220742809, this.height * -1648504875);
    }
}
