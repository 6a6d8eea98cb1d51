/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.util.Vector;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteListener;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;

/**
 * The categories of tools of a drawing and the current category and tool; the current tool is
 * the drawing manager's tool. The first category added becomes current, with its first tool.
 */
public class GFToolPalette {

    private GFDrawingManager manager;
    private final Vector categories = new Vector();
    private final Vector listeners = new Vector();
    private GFToolCategory category;
    private GFTool tool;

    public GFToolPalette(GFDrawingManager aManager) {
        manager = aManager;
    }

    public void setManager(GFDrawingManager aManager) {
        manager = aManager;
        if (manager != null) manager.setTool(tool);
    }

    public GFDrawingManager getManager() { return manager; }

    public void addToolPaletteListener(GFPaletteListener l) { listeners.addElement(l); }

    public void removeToolPaletteListener(GFPaletteListener l) { listeners.removeElement(l); }

    public Vector getCategories() { return (Vector) categories.clone(); }

    public GFToolCategory getCategory() { return category; }

    public GFTool getTool() { return tool; }

    public void addCategory(GFToolCategory aCategory) {
        if (categories.contains(aCategory)) return;
        categories.addElement(aCategory);
        aCategory.palette = this;
        if (category == null) category = aCategory;
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFPaletteListener) ls[i]).toolCategoryAdded(new GFPaletteCategoryEvent(this, aCategory));
        if (tool == null && category == aCategory && !aCategory.getTools().isEmpty()) {
            setTool((GFTool) aCategory.getTools().firstElement());
        }
    }

    public void setCategory(GFToolCategory aCategory) {
        category = aCategory;
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFPaletteListener) ls[i]).toolCategorySelected(new GFPaletteCategoryEvent(this, aCategory));
    }

    public void setTool(GFTool aTool) {
        tool = aTool;
        if (manager != null) manager.setTool(aTool);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFPaletteListener) ls[i]).toolSelected(new GFPaletteToolEvent(this, category, aTool));
    }

    void toolAdded(GFToolCategory aCategory, GFTool aTool) {
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFPaletteListener) ls[i]).toolAdded(new GFPaletteToolEvent(this, aCategory, aTool));
    }
}
