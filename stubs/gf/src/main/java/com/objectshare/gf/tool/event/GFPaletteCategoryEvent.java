/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventObject;

import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;

/** A category of a tool palette was added, selected or removed. */
public class GFPaletteCategoryEvent extends EventObject {

    private final GFToolCategory category;

    public GFPaletteCategoryEvent(GFToolPalette palette, GFToolCategory category) {
        super(palette);
        this.category = category;
    }

    public GFToolPalette getPalette() { return (GFToolPalette) getSource(); }

    public GFToolCategory getCategory() { return category; }
}
