/*
 * Holds one AWT Image, loadingImage, in a static field, initially null.
 */
import java.awt.Image;

class ImageCache {
	static Image loadingImage;
}
