/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

/** Makes an axis follow another: its range is the originator's range times the multiplier. */
public class JCAxisFormula {

    private double multiplier = 1.0;
    private JCAxis originator;

    public double getMultiplier() { return multiplier; }

    public void setMultiplier(double multiplier) { this.multiplier = multiplier; }

    public JCAxis getOriginator() { return originator; }

    public void setOriginator(JCAxis originator) { this.originator = originator; }
}
