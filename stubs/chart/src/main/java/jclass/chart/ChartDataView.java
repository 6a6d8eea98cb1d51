/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** A data source of a chart with its x and y axes and one series per y row of the source. */
public class ChartDataView {

    private static final Color[] COLORS = {
        Color.red, Color.blue, new Color(0, 128, 0), Color.magenta, Color.orange,
        Color.cyan.darker(), Color.darkGray, Color.pink.darker(), new Color(128, 64, 0)
    };

    private final JCChart chart;
    private final JCAxis xAxis = new JCAxis();
    private final JCAxis yAxis = new JCAxis();
    private final List<ChartDataViewSeries> series = new ArrayList<>();
    private int seriesMade;
    Chartable source;

    ChartDataView(JCChart chart) {
        this.chart = chart;
        xAxis.attach(chart);
        yAxis.attach(chart);
        yAxis.isVertical = true;
    }

    public void setDataSource(Chartable source) {
        this.source = source;
        chart.reload();
    }

    public Chartable getDataSource() { return source; }

    public JCAxis getXAxis() { return xAxis; }

    public JCAxis getYAxis() { return yAxis; }

    public synchronized ChartDataViewSeries[] getSeries() {
        return series.toArray(new ChartDataViewSeries[0]);
    }

    public synchronized ChartDataViewSeries getSeries(int i) {
        return series.get(i);
    }

    public synchronized void removeSeries(int i) {
        series.remove(i);
        chart.changed();
    }

    /** Adds series (each with the next colour) or drops the last ones until there are count. */
    synchronized void fitSeries(int count) {
        while (series.size() < count) {
            series.add(new ChartDataViewSeries(chart, COLORS[seriesMade++ % COLORS.length]));
        }
        while (series.size() > count) {
            series.remove(series.size() - 1);
        }
    }
}
