/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.util.Vector;

import com.objectshare.base.draw.OSIImage;

/** A named group of tools of a palette, shown with its image. */
public class GFToolCategory implements GFToolPaletteElement {

    private final String imageName;
    private final Vector tools = new Vector();
    GFToolPalette palette;

    public GFToolCategory(String imageName) {
        this.imageName = imageName;
    }

    public void addTool(GFTool tool) {
        if (tools.contains(tool)) return;
        tools.addElement(tool);
        if (palette != null) palette.toolAdded(this, tool);
    }

    public Vector getTools() {
        return (Vector) tools.clone();
    }

    public OSIImage getOSIImage() {
        return new OSIImage(GFTool.loadImage(imageName));
    }
}
