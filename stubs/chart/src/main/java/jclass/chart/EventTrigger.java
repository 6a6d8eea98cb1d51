/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

/** Binds a mouse modifier to a chart action; any trigger lets the user zoom the chart with the mouse. */
public class EventTrigger {

    private final int modifiers;
    private final int action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }

    public int getModifiers() { return modifiers; }

    public int getAction() { return action; }
}
