/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

/** The header of a chart: a label that may be hidden. */
public class JCTitle extends JCArea {

    private final JCLabel label;
    boolean isShowing = true;

    JCTitle(JCChart chart) {
        super(chart);
        label = new JCLabel(chart);
    }

    public JCLabel getLabel() { return label; }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
        chart.changed();
    }
}
