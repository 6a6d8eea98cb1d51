/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.util.Map;
import java.util.TreeMap;

/** The area holding the axes and the plot area; extra y axes are set here by index. */
public class JCChartArea extends JCArea {

    private final JCPlotArea plotArea;
    final Map<Integer, JCAxis> yAxes = new TreeMap<>();
    boolean axisBoundingBox;

    JCChartArea(JCChart chart) {
        super(chart);
        plotArea = new JCPlotArea(chart);
    }

    public JCPlotArea getPlotArea() { return plotArea; }

    public void setYAxis(int index, JCAxis axis) {
        yAxes.put(index, axis);
        axis.attach(chart);
        chart.changed();
    }

    public void setAxisBoundingBox(boolean b) {
        axisBoundingBox = b;
        chart.changed();
    }
}
