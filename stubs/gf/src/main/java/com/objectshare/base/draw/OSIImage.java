/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.base.draw;

import java.awt.Image;

/** An image shown for a palette element. */
public class OSIImage {

    private final Image image;

    public OSIImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
