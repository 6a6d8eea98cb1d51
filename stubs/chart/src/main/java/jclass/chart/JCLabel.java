/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

/** The text of a title. */
public class JCLabel {

    private String text = "";
    private final JCChart chart;

    JCLabel(JCChart chart) {
        this.chart = chart;
    }

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        chart.changed();
    }
}
