/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.adapter;

import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;

/** Brings a palette back to its default tool: the first tool of its first category. */
public class GFDefaultToolSelector {

    private final GFToolPalette palette;

    public GFDefaultToolSelector(GFToolPalette palette) {
        this.palette = palette;
    }

    public void selectDefaultTool() {
        if (palette.getCategories().isEmpty()) return;
        GFToolCategory first = (GFToolCategory) palette.getCategories().firstElement();
        palette.setCategory(first);
        if (!first.getTools().isEmpty()) palette.setTool((GFTool) first.getTools().firstElement());
    }
}
