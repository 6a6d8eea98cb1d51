/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.util.EventObject;

/** Tells a chart that the data of its source (the event source) changed. */
public class ChartDataEvent extends EventObject {

    private final int command;
    private final int row;
    private final int column;

    public ChartDataEvent(Object source, int command, int row, int column) {
        super(source);
        this.command = command;
        this.row = row;
        this.column = column;
    }

    public int getCommand() { return command; }

    public int getRow() { return row; }

    public int getColumn() { return column; }
}
