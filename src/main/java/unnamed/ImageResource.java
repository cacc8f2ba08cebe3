/*
 * Holds a loaded Image with the id and path it came from, sets the inherited type to 1, and
 * returns the image through getImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image held in ResourceLoader's cache.
 */
public class ImageResource extends Resource {
    private Image image;

    public ImageResource(int id, String path, Image image) {
        this.type = 1;
        this.id = id;
        this.path = path;
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }
}
