/*
 * Holds a sliding time window of subscription samples in column-wise vectors and exposes it both
 * as a Swing table model and as a Chartable chart source. Column 0 holds each sample's time in
 * milliseconds and the other columns follow the header order, so one index taken across all column
 * vectors is one sample, oldest first. The table shows rows newest first, while the chart reads
 * the time vector as its x series and each charted column, chosen by name through
 * addChartableField, as a further series. Each new row first purges samples older than the time
 * limit, and once a chartable field list is set, each row also moves the x axis to start at the
 * oldest kept sample. setChart must be called before any call that touches the chart.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.ui.FormattedDate;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import jclass.chart.ChartDataEvent;
import jclass.chart.ChartDataViewSeries;
import jclass.chart.Chartable;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;

public class SubscriptionData extends AbstractTableModel implements Chartable
{
   static final String  CNAME = SubscriptionData.class.getName();
   /**
    * One vector per column, with index 0 holding times as Long milliseconds; entry k of every
    * vector belongs to the same sample.
    */
   private Vector _subscriptionDataVector[] = null;
   /**
    * Column names, with a blank placeholder at index 0 for the time column.
    */
   private Vector _subscriptionDataHeaders = null;
   /**
    * Column indexes, stored as Long, of the charted fields in series order; chart row k+1 reads
    * column _chartingColumns[k].
    */
   private Vector _chartingColumns = null;
   private GenericList _chartableFields = null;

   /**
    * Shared by all instances; every constructor resets its time zone to the default.
    */
   public static final SimpleDateFormat timeFormat =
      new SimpleDateFormat("h:mm:ss");

   /**
    * Window width in milliseconds: 5 * 60 * 1000 = 300000, i.e. five minutes.
    */
   private long _timeLimit = 5*60*1000;
   /**
    * Set once the x axis has been switched from default to explicit bounds.
    */
   private boolean _minMaxFlag = false;
   /**
    * While this is not -1, getRow copies series line colors into _chartableFields.
    */
   private int     _rowChanged = -1;

   private JCChart _chart;

   public SubscriptionData(Vector colHdrs)
   {
      setColumnIdentifiers(colHdrs);

      _chartingColumns = new Vector();
      timeFormat.setTimeZone (TimeZone.getDefault());
   }

   //============================
   // TableModel-related methods
   //============================
   public void setColumnIdentifiers(Vector hdr)
   {
      // Walk the vector for a [column,row] lookup table
      _subscriptionDataVector = new Vector[hdr.size() + 1];
      // One slot more than the given headers, so that column 0 can hold time.
      _subscriptionDataHeaders = new Vector(hdr.size() + 1);
      _subscriptionDataHeaders.insertElementAt("     ", 0);
      for (int i = 0; i < hdr.size(); i++)
      {
         _subscriptionDataHeaders.addElement((String)hdr.elementAt(i));
      }
      
      for (int i = 0; i < _subscriptionDataHeaders.size(); i++)
      {
         // Every column, including time, starts with an empty vector.
         _subscriptionDataVector[i] = new Vector(50);
      }
   }

   public synchronized void addRow(Date date, Hashtable ht)
   {
      // Purging against the new sample's time first means every kept sample is at most _timeLimit
      // older than the newest one.
      purgeOldData(date.getTime());

      // First column is always time
      _subscriptionDataVector[0].addElement(new Long(date.getTime()));

      for (int i = 1; i < _subscriptionDataHeaders.size(); i++)
      {
         String str = (String)_subscriptionDataHeaders.elementAt(i);
         // A header missing from ht adds null, which keeps every column the same length.
         _subscriptionDataVector[i].addElement(ht.get(str));
      }

      if (_chartableFields != null) {
         // setXAxisMinMax uses _chart, so the chart must be set whenever a field list is set.
         setXAxisMinMax();
      }

      // An event with only a source marks every row as changed, so the table re-reads all rows.
      fireTableChanged(new TableModelEvent(this));
   }

   /**
    * Returns the new number of charted fields, or -1 when the name is not a column or is already
    * charted; e.g. charting a field at column 2 with nothing charted yet returns 1.
    */
   public synchronized int addChartableField( String fieldName )
   {
      // Save the column number who's name == fieldName
      int newField = -1;
      for (int i = 0; i < _subscriptionDataHeaders.size(); i++)
      {
         if (_subscriptionDataHeaders.elementAt(i).equals(fieldName))
         {
            newField = i;
            break;
         }
      }

      // Don't add a duplicate
      for (int i = 0; i < _chartingColumns.size(); i++)
      {
         if (((Long)_chartingColumns.elementAt(i)).longValue() == newField)
         {
            newField = -1;
            break;
         }
      }

      if (newField == -1) return -1;

      _chartingColumns.addElement(new Long(newField));
      _rowChanged = _chartingColumns.size();
      // Notifies the chart so that it re-reads this data source.
      _chart.chartDataChange(new ChartDataEvent(this, 14, 0, 0));

      return _chartingColumns.size();
   }

   /**
    * series is the chart's series index, supplied by the caller; fieldName only locates the entry
    * in _chartingColumns.
    */
   public void removeChartableField( String fieldName, int series )
   {
     // Remove column number who's name == fieldName
      int removedField = getChartableFieldIndex(fieldName);
      if (removedField != -1)
      {
         _chartingColumns.removeElementAt(removedField);

         _rowChanged = _chartingColumns.size();

         // The series is hidden before it is removed from the chart's first data view.
         _chart.getDataView(0).getSeries(series).setIsShowing(false);
         _chart.getDataView(0).removeSeries(series);
      }
   }

   /**
    * Only changes visibility, so the series must still exist in the first data view.
    */
   public void showChartableField(int series)
   {
      _chart.getDataView(0).getSeries(series).setIsShowing(true);
   }

   /**
    * Returns the position in the charted list, not the table column index; -1 when the field is
    * not charted.
    */
   public int getChartableFieldIndex( String fieldName )
   {
      for ( int i = 0 ; i <_chartingColumns.size() ;  i++ )
      {
         int index = ((Long)_chartingColumns.elementAt(i)).intValue();
         if (_subscriptionDataHeaders.elementAt(index).equals(fieldName))
         {
            return i;
         }
      }
      return -1;
   }


   /**
    * Returns the column vector itself, so later rows and purges show up in it; an unknown name
    * gives a new empty vector.
    */
   public synchronized Vector getDataPoints( String fieldName )
   {
      for (int i = 0 ; i < _subscriptionDataHeaders.size(); i++)
      {
         if (_subscriptionDataHeaders.elementAt(i).equals(fieldName))
         {
            return _subscriptionDataVector[i];
         }
      }
      return new Vector();
   }

   public Vector getTimeSlices()
   {
      return _subscriptionDataVector[0];
   }

   public Vector getColumnHeaders()
   {
      return _subscriptionDataHeaders;
   }

   //============================
   // Table Model methods
   //============================
   public int getRowCount()
   {
      // The row count is the length of the time column, which every other column matches.
      if ((_subscriptionDataVector != null) && (_subscriptionDataVector[0] != null))
         return _subscriptionDataVector[0].size();
      return 0;
   }

   public String getColumnName(int col)
   {
      return (String)_subscriptionDataHeaders.elementAt(col);
   }

   public int getColumnCount()
   {
      return (_subscriptionDataHeaders == null) ? 0 : _subscriptionDataHeaders.size();
   }

   public Object getValueAt(int row, int column)
   {
      // Newest row is shown first
      int size = getRowCount();
      // Rows are served newest first: with 3 samples, row 0 reads index 2 and row 2 reads index 0.
      int trueRow = ((size == 0) ? size : size - 1);

      // The time column holds Long values, shown formatted
      if (column == 0)  {
         // Time is stored as Long milliseconds and shown through FormattedDate.
         long time = ((Long)_subscriptionDataVector[column].elementAt(trueRow - row)).longValue();
         FormattedDate now = new FormattedDate(time);
         return now.toString();
      }
      return _subscriptionDataVector[column].elementAt(trueRow - row);
   }

   public boolean isCellEditable(int row, int column)
   {
      return false;
   }

   //====================
   // JCChartable methods
   //====================
   public synchronized int getDataInterpretation()
   {
      return 0;
   }

   /**
    * Rows and columns are swapped relative to the table: row 0 is time, row 1 is the first data
    * column, and column is the sample index. Any other row prints a message and returns null.
    */
   public synchronized Object getDataItem(int row, int column)
   {
      // Transpose accross diagonal:
      // Series on column, Item on row
      Vector xData = _subscriptionDataVector[0];
      Vector yData = _subscriptionDataVector[1];

      Object val;

      switch (row)
      {
      case 0 :
         // X Series
         val = xData.elementAt(column);
         break;
      case 1 :
         // Regular Series
         val = yData.elementAt(column);
         break;
      default :
         System.out.println("Bad data request in getDataItem!");
         val = null;
         break;
      }
      return val;
   }

   /**
    * Row 0 is the x series of times; any row r above 0 is the column stored at _chartingColumns[r
    * - 1].
    */
   public synchronized Vector getRow(int row)
   {
      if (row == 0)
      {
         return _subscriptionDataVector[0];
      }
      else
      {
         row--;
         
         // We can find the real row being charted with this map vector
         int mapRow = ((Long)_chartingColumns.elementAt(row)).intValue();

         // What a pain, but color handling necessitates setting a color
         // on the line style in each (new?) series.
         if (_rowChanged != -1)
         {
            // But don't get tripped up by the legend
            ChartDataViewSeries[]cs = _chart.getDataView(0).getSeries();
            // Only series the chart already has can report a color.
            if (row < cs.length)
            {
               if (_chartableFields != null)
               {
                  Color color = _chart.getDataView(0).getSeries(row).getStyle().getLineStyle().getColor();
                  String chartableField = (String)_subscriptionDataHeaders.elementAt(mapRow);
                  // Records the series' line color in the chart field list, keyed by field name
                  // and series index.
                  _chartableFields.setChartableFieldColor(chartableField, row, color);
               }
            }

            if (_rowChanged == row)
            {
               _rowChanged = -1;
            }
         }

         return _subscriptionDataVector[mapRow];
      }
   }

   public JCChart getChart() {
      return _chart;
   }

   public void setChart(JCChart chart) {
      _chart = chart;
   }

   public GenericList getChartableFields() {
      return _chartableFields;
   }

   public void setChartableFields(GenericList chartableFields) {
      _chartableFields = chartableFields;
   }

   public synchronized int getNumRows()
   {
      // Add one for the xseries
      return _chartingColumns.size() + 1;
   }

   public String getName()
   {
      return "Real-time Data";
   }

   public String getSeriesName(int row)
   {
      return null;
   }

   public String getSeriesLabel(int row)
   {
      return null;
   }

   /**
    * Gives one label per sample, oldest first, formatted as h:mm:ss in the default time zone.
    */
   public synchronized String[] getPointLabels()
   {
      Vector labels = _subscriptionDataVector[0];

      if (labels == null) return null;

      int size = labels.size();
      String[] pointLabels = new String[size];

      for (int i = 0; i < size; i++)
      {
         long t = ((Long)labels.elementAt(i)).longValue();
         Date d = new Date(t);
         pointLabels[i] = new String(timeFormat.format(d));
      }

      return pointLabels;
   }

   /**
    * Fixes the x axis to run from the oldest sample to the oldest plus _timeLimit; e.g. with the
    * oldest sample at 1000 ms and the default limit, the axis runs from 1000 to 301000.
    */
   public void setXAxisMinMax()
   {
      // Don't recalculate the x axis min/max unless data is available
      if ((_subscriptionDataVector == null) ||
          (_subscriptionDataVector[0] == null) ||
          (_subscriptionDataVector[0].size() == 0))
      {
         return;
      }

      JCAxis xaxis = _chart.getDataView(0).getXAxis();

      // The default bounds are turned off only once; later calls just move the min and max.
      if (!_minMaxFlag)
      {
         xaxis.setMinIsDefault(false);
         xaxis.setMaxIsDefault(false);
         _minMaxFlag = true;
      }

      long first  = ((Long)_subscriptionDataVector[0].elementAt(0)).longValue();

      xaxis.setMax(first + _timeLimit);
      xaxis.setMin(first);
   }

   public long getTimeLimit()
   {
      return _timeLimit;
   }

   /**
    * setXAxisMinMax reaches _chart whenever data exists, so the chart must be set before the limit
    * is changed.
    */
   public void setTimeLimit(long timeInMillis)
   {
      _timeLimit = timeInMillis;

      purgeOldData(0);
      setXAxisMinMax();
   }

   /**
    * Drops samples from the head while t is more than _timeLimit past the oldest one; e.g. with a
    * limit of 300000, the oldest sample at 1000 and t at 302001, that sample goes because 302001 >
    * 301000.
    */
   public synchronized void purgeOldData(long t)
   {
      long time = t;
      Vector timeSlices = _subscriptionDataVector[0];

      int size = timeSlices.size();
      // With one sample or none, nothing is purged, so a single sample stays however old it is.
      if (size <= 1) return;

      // Remove out-of-limit values at head of array
      if (time == 0)
      {
         Long date = (Long)timeSlices.elementAt(0);
         time = date.longValue() - _timeLimit;
      }

      // Runs at most size times, removing one head sample per pass, and stops at the first sample
      // still inside the window.
      for (int i = size - 1; i >= 0; i--)
      {
         Long date = (Long)timeSlices.elementAt(0);
         if (time > (date.longValue() + _timeLimit))
         {
            // All columns must shift together
            for (int x=0; x < _subscriptionDataHeaders.size(); x++)
            {
               _subscriptionDataVector[x].removeElementAt(0);
            }
         }
         else
         {
            break;
         }
      }
   }
}
