/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;
import java.awt.Font;

/** Colours, font and border of one area of a chart (header, chart area, plot area). */
public class JCArea {

    final JCChart chart;
    Color background;
    Color foreground;
    Font font;
    int borderType;
    int borderWidth;

    JCArea(JCChart chart) {
        this.chart = chart;
    }

    public void setBackground(Color c) { background = c; chart.changed(); }

    public void setForeground(Color c) { foreground = c; chart.changed(); }

    public void setFont(Font f) { font = f; chart.changed(); }

    public void setBorderType(int type) { borderType = type; chart.changed(); }

    public void setBorderWidth(int width) { borderWidth = width; chart.changed(); }
}
