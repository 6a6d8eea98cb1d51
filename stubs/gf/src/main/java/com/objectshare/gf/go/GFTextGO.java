/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/**
 * Text, one or more lines; its box is as large as the text in its font. Placed by the left edge
 * and the middle of its first line.
 */
public class GFTextGO extends GF2DGraphicObject {

    /** Horizontal alignments of the lines within the box. */
    public static final int CENTER = 0;
    public static final int RIGHT = 2;
    public static final int LEFT = 4;

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String text;
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color color = Color.black;
    private int alignment = LEFT;
    private float left;
    private float top;

    public GFTextGO(String text) {
        this(0, 0, text);
    }

    public GFTextGO(float x, float y, String text) {
        this.text = text == null ? "" : text;
        left = x;
        top = y - lineHeight() / 2;
    }

    public GFTextGO(float x, float y, String text, Font font, Color color) {
        this.text = text == null ? "" : text;
        if (font != null) this.font = font;
        this.color = color;
        left = x;
        top = y - lineHeight() / 2;
    }

    public String getText() { return text; }

    public void setText(String s) {
        GF2DRectangle old = displayBox();
        text = s == null ? "" : s;
        damaged(old);
    }

    public Font getFont() { return font; }

    public void setFont(Font f) {
        GF2DRectangle old = displayBox();
        if (f != null) font = f;
        damaged(old);
    }

    public Color getColor() { return color; }

    public void setColor(Color c) { color = c; redraw(); }

    public void setHorizontalAlignment(int a) { alignment = a; redraw(); }

    public int getHorizontalAlignment() { return alignment; }

    private String[] lines() {
        return text.split("\n", -1);
    }

    private float lineHeight() {
        LineMetrics lm = font.getLineMetrics("Ag", FRC);
        return lm.getHeight();
    }

    private float width(String line) {
        return (float) font.getStringBounds(line, FRC).getWidth();
    }

    public GF2DRectangle displayBox() {
        String[] ls = lines();
        float w = 0;
        for (int i = 0; i < ls.length; i++) w = Math.max(w, width(ls[i]));
        return new GF2DRectangle(left, top, w, ls.length * lineHeight());
    }

    protected void basicTranslate(float dx, float dy) {
        left += dx;
        top += dy;
    }

    public GFGO copyForCreation() {
        GFTextGO copy = new GFTextGO(0, 0, text, font, color);
        copy.left = left;
        copy.top = top;
        copy.alignment = alignment;
        return copy;
    }

    public void display(GFGraphics g) {
        if (color == null) return;
        Graphics2D w = g.createWorldGraphics();
        try {
            w.setFont(font);
            w.setColor(color);
            String[] ls = lines();
            float boxWidth = displayBox().width;
            float ascent = font.getLineMetrics("Ag", FRC).getAscent();
            for (int i = 0; i < ls.length; i++) {
                float x = left;
                if (alignment == CENTER) x += (boxWidth - width(ls[i])) / 2;
                else if (alignment == RIGHT) x += boxWidth - width(ls[i]);
                w.drawString(ls[i], x, top + i * lineHeight() + ascent);
            }
        } finally {
            w.dispose();
        }
    }
}
