/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;

/** Drawing style of a series or grid: its line style. */
public class JCChartStyle {

    private final JCLineStyle lineStyle;

    JCChartStyle(Color color) {
        lineStyle = new JCLineStyle(color);
    }

    public JCLineStyle getLineStyle() { return lineStyle; }
}
