/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;

/** Line colour of a series or of a grid. */
public class JCLineStyle {

    private Color color;
    JCChart chart;

    JCLineStyle(Color color) {
        this.color = color;
    }

    public Color getColor() { return color; }

    public void setColor(Color color) {
        this.color = color;
        if (chart != null) chart.changed();
    }
}
