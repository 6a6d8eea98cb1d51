/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Hears the changes of a tool palette. */
public interface GFPaletteListener extends EventListener {

    void toolCategoryAdded(GFPaletteCategoryEvent anEvent);

    void toolCategorySelected(GFPaletteCategoryEvent anEvent);

    void toolCategoryRemoved(GFPaletteCategoryEvent anEvent);

    void toolAdded(GFPaletteToolEvent anEvent);

    void toolSelected(GFPaletteToolEvent anEvent);

    void toolRemoved(GFPaletteToolEvent anEvent);
}
