/* Stand-in for the jclass.chart charting library: only the members this project calls. */
package jclass.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A line chart of the first data view's source: row 0 of the source gives the x values, every
 * further row one series. The drawing is done by JFreeChart; the settings made through the header,
 * chart area, axes and series are applied to it on the event thread.
 */
public class JCChart extends JPanel {

    private final JCTitle header;
    private final JCChartArea chartArea;
    private final List<ChartDataView> views = new ArrayList<>();
    private final Map<Integer, EventTrigger> triggers = new HashMap<>();
    private final XYPlot plot;
    private final JFreeChart chart;
    private final ChartPanel panel;
    private final Object lock = new Object();
    private XYSeriesCollection data = new XYSeriesCollection();
    private boolean pending;

    public JCChart() {
        super(new BorderLayout());
        header = new JCTitle(this);
        chartArea = new JCChartArea(this);
        plot = new XYPlot(data, new NumberAxis(), new NumberAxis(), new XYLineAndShapeRenderer(true, false));
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        panel = new ChartPanel(chart, false, false, false, false, false);
        panel.setMouseZoomable(false);
        plot.getRangeAxis().addChangeListener(e -> mirror());
        add(panel, BorderLayout.CENTER);
        changed();
    }

    public synchronized ChartDataView getDataView(int index) {
        while (views.size() <= index) {
            views.add(new ChartDataView(this));
        }
        return views.get(index);
    }

    public JCTitle getHeader() { return header; }

    public JCChartArea getChartArea() { return chartArea; }

    /** Any trigger lets the user zoom with the mouse. */
    public void setTrigger(int index, EventTrigger trigger) {
        // The trigger's modifiers and action are only stored and never read, so any trigger
        // switches on JFreeChart's mouse zoom. JClass instead binds each modifier combination to
        // the action it names.
        triggers.put(index, trigger);
        panel.setMouseZoomable(true);
    }

    /** Reads the data of the source again and redraws. */
    public void chartDataChange(ChartDataEvent event) {
        // The event's command, row and column are not read, so every event copies the whole source
        // again. JClass acts on the command the event carries.
        reload();
    }

    /** Redraws with the current settings. */
    public void update() {
        changed();
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (panel != null) changed();
    }

    /** Copies the first view's source into a new data set (on the caller's thread) and redraws. */
    void reload() {
        // Only data view 0 is read and drawn here. Views made by getDataView with a higher index
        // are kept but never plotted, unlike JClass, which draws every data view.
        ChartDataView view = getDataView(0);
        Chartable source = view.source;
        XYSeriesCollection d = new XYSeriesCollection();
        if (source != null) {
            synchronized (source) {
                // getDataInterpretation is never asked, so row 0 is always taken as the x values
                // shared by every series, as in JClass's array layout. A source using JClass's
                // general layout, with its own x row before each y row, is still read this way.
                int rows = source.getNumRows();
                view.fitSeries(Math.max(rows - 1, 0));
                Vector x = rows > 0 ? source.getRow(0) : null;
                for (int r = 1; r < rows; r++) {
                    Vector y = source.getRow(r);
                    XYSeries s = new XYSeries(Integer.valueOf(r), false, true);
                    int n = (x == null || y == null) ? 0 : Math.min(x.size(), y.size());
                    for (int k = 0; k < n; k++) {
                        Double xv = number(x.elementAt(k));
                        Double yv = number(y.elementAt(k));
                        if (xv != null && yv != null) s.add(xv.doubleValue(), yv.doubleValue(), false);
                    }
                    d.addSeries(s);
                }
            }
        }
        synchronized (lock) {
            data = d;
        }
        changed();
    }

    private static Double number(Object o) {
        if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
        if (o instanceof Date) return Double.valueOf(((Date) o).getTime());
        if (o == null) return null;
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Asks for one redraw on the event thread, however many settings change before it runs. */
    void changed() {
        synchronized (lock) {
            if (pending) return;
            pending = true;
        }
        SwingUtilities.invokeLater(() -> {
            synchronized (lock) {
                pending = false;
            }
            apply();
        });
    }

    private void apply() {
        XYSeriesCollection d;
        synchronized (lock) {
            d = data;
        }
        ChartDataView view = getDataView(0);
        if (plot.getDataset() != d) plot.setDataset(d);
        XYItemRenderer renderer = plot.getRenderer();
        ChartDataViewSeries[] series = view.getSeries();
        for (int i = 0; i < series.length; i++) {
            renderer.setSeriesPaint(i, series[i].getStyle().getLineStyle().getColor(), false);
            renderer.setSeriesVisible(i, Boolean.valueOf(series[i].getIsShowing()), false);
        }

        JCAxis xAxis = view.getXAxis();
        JCAxis yAxis = view.getYAxis();
        ValueAxis domain = plot.getDomainAxis();
        boolean time = xAxis.annotationMethod == JCAxis.TIME_OF_DAY;
        if (time != (domain instanceof DateAxis)) {
            domain = time ? new DateAxis() : new NumberAxis();
            plot.setDomainAxis(domain);
        }
        range(domain, xAxis);
        range(plot.getRangeAxis(), yAxis);
        plot.setDomainGridlinesVisible(xAxis.gridIsShowing);
        plot.setDomainGridlinePaint(xAxis.getGridStyle().getLineStyle().getColor());
        plot.setRangeGridlinesVisible(yAxis.gridIsShowing);
        plot.setRangeGridlinePaint(yAxis.getGridStyle().getLineStyle().getColor());
        style(domain);
        style(plot.getRangeAxis());
        for (Map.Entry<Integer, JCAxis> e : chartArea.yAxes.entrySet()) {
            int index = e.getKey().intValue();
            if (index < 1) continue;
            JCAxis a = e.getValue();
            ValueAxis extra = plot.getRangeAxis(index);
            if (extra == null) {
                extra = new NumberAxis();
                plot.setRangeAxis(index, extra, false);
            }
            plot.setRangeAxisLocation(index,
                a.placement == JCAxis.FAR_SIDE ? AxisLocation.BOTTOM_OR_RIGHT : AxisLocation.TOP_OR_LEFT, false);
            if (a.getFormula().getOriginator() == null) range(extra, a);
            style(extra);
        }
        mirror();

        panel.setBackground(getBackground());
        chart.setBackgroundPaint(chartArea.background != null ? chartArea.background : getBackground());
        plot.setBackgroundPaint(chartArea.getPlotArea().background != null
            ? chartArea.getPlotArea().background : Color.white);
        plot.setOutlineVisible(chartArea.axisBoundingBox);
        chart.setBorderVisible(chartArea.borderWidth > 0);
        if (chartArea.borderWidth > 0) chart.setBorderStroke(new BasicStroke(chartArea.borderWidth));
        if (header.isShowing) {
            TextTitle title = new TextTitle(header.getLabel().getText());
            if (header.font != null) title.setFont(header.font);
            if (header.foreground != null) title.setPaint(header.foreground);
            if (header.background != null) title.setBackgroundPaint(header.background);
            if (header.borderWidth > 0) {
                int w = header.borderWidth;
                title.setFrame(new BlockBorder(w, w, w, w, Color.black));
            }
            chart.setTitle(title);
        } else {
            chart.setTitle((TextTitle) null);
        }
        chart.fireChartChanged();
    }

    /** Sets the range an axis was given, or lets it follow the data. */
    private static void range(ValueAxis axis, JCAxis a) {
        if (a.minIsDefault && a.maxIsDefault) {
            axis.setAutoRange(true);
            return;
        }
        Range current = axis.getRange();
        double lo = a.minIsDefault ? current.getLowerBound() : a.min;
        double hi = a.maxIsDefault ? current.getUpperBound() : a.max;
        if (hi > lo) axis.setRange(lo, hi);
    }

    private void style(ValueAxis axis) {
        if (chartArea.foreground != null) {
            axis.setTickLabelPaint(chartArea.foreground);
            axis.setLabelPaint(chartArea.foreground);
        }
        if (chartArea.font != null) axis.setTickLabelFont(chartArea.font);
    }

    /** Gives each extra y axis with an originator that axis's range times its multiplier. */
    private void mirror() {
        if (chartArea == null) return;
        for (Map.Entry<Integer, JCAxis> e : chartArea.yAxes.entrySet()) {
            int index = e.getKey().intValue();
            JCAxis origin = e.getValue().getFormula().getOriginator();
            ValueAxis extra = index < 1 ? null : plot.getRangeAxis(index);
            if (extra == null || origin == null) continue;
            ChartDataView view = getDataView(0);
            ValueAxis source = origin == view.getXAxis() ? plot.getDomainAxis() : plot.getRangeAxis();
            double m = e.getValue().getFormula().getMultiplier();
            Range r = source.getRange();
            double a = r.getLowerBound() * m;
            double b = r.getUpperBound() * m;
            if (a != b) extra.setRange(Math.min(a, b), Math.max(a, b));
        }
    }
}
