/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

/** The area inside the axes where the series are drawn. */
public class JCPlotArea extends JCArea {

    JCPlotArea(JCChart chart) {
        super(chart);
    }
}
