/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;

/**
 * An axis of a chart. Its range is taken from the data unless min and max are set; an axis with a
 * formula originator mirrors that axis's range.
 */
public class JCAxis {

    /** Annotation method labelling the values as times of day (values are milliseconds). */
    static final int TIME_OF_DAY = 3;
    /** Placement on the far side of the plot (right of it for a vertical axis). */
    static final int FAR_SIDE = 2;

    private JCChart chart;
    private final JCAxisFormula formula = new JCAxisFormula();
    private final JCChartStyle gridStyle = new JCChartStyle(Color.lightGray);
    int annotationMethod;
    boolean gridIsShowing;
    int placement;
    boolean isVertical;
    boolean minIsDefault = true;
    boolean maxIsDefault = true;
    double min;
    double max;

    public JCAxis() {
    }

    void attach(JCChart chart) {
        this.chart = chart;
        gridStyle.getLineStyle().chart = chart;
    }

    private void changed() {
        if (chart != null) chart.changed();
    }

    public JCAxisFormula getFormula() { return formula; }

    public JCChartStyle getGridStyle() { return gridStyle; }

    public void setAnnotationMethod(int method) { annotationMethod = method; changed(); }

    public void setGridIsShowing(boolean b) { gridIsShowing = b; changed(); }

    public void setPlacement(int placement) { this.placement = placement; changed(); }

    public void setIsVertical(boolean b) { isVertical = b; changed(); }

    public void setMinIsDefault(boolean b) { minIsDefault = b; changed(); }

    public void setMaxIsDefault(boolean b) { maxIsDefault = b; changed(); }

    public void setMin(double min) { this.min = min; minIsDefault = false; changed(); }

    public void setMax(double max) { this.max = max; maxIsDefault = false; changed(); }
}
