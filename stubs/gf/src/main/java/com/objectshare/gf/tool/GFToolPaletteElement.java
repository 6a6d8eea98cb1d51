/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import com.objectshare.base.draw.OSIImage;

/** A tool or a category of a tool palette: something shown with an image. */
public interface GFToolPaletteElement {

    OSIImage getOSIImage();
}
