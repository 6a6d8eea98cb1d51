/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;

/** One drawn series of a data view: its style and whether it shows. */
public class ChartDataViewSeries {

    private final JCChartStyle style;
    private boolean isShowing = true;
    private final JCChart chart;

    ChartDataViewSeries(JCChart chart, Color color) {
        this.chart = chart;
        style = new JCChartStyle(color);
        style.getLineStyle().chart = chart;
    }

    public JCChartStyle getStyle() { return style; }

    public boolean getIsShowing() { return isShowing; }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
        chart.changed();
    }
}
