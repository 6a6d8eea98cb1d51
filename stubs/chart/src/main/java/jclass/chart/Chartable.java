/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.util.Vector;

/**
 * A data source for a chart. Row 0 holds the x values, each further row the y values of one
 * series, point for point.
 */
public interface Chartable {

    int getDataInterpretation();

    Object getDataItem(int row, int column);

    Vector getRow(int row);

    int getNumRows();

    String getName();

    String getSeriesName(int row);

    String getSeriesLabel(int row);

    String[] getPointLabels();
}
