/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;

/** A tool of a palette category was added, selected or removed. */
public class GFPaletteToolEvent extends GFPaletteCategoryEvent {

    private final GFTool tool;

    public GFPaletteToolEvent(GFToolPalette palette, GFToolCategory category, GFTool tool) {
        super(palette, category);
        this.tool = tool;
    }

    public GFTool getTool() { return tool; }
}
