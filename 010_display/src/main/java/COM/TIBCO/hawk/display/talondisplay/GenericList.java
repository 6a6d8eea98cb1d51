/*
 * Shows a list of field names in a two-column table, a show flag and the name, and lets the user
 * choose which fields are charted. Each name is wrapped in a ChartableField that holds its series
 * index, color and show flag; the table model methods read these, and the renderer paints each row
 * in its field's color while it is shown. A click or an edit calls SelectChartableField, which
 * either toggles an already charted field through the SubscriptionData or adds a new one and asks
 * the Chart to refresh. setChartableFieldColor fills in a field's series and color by name, and
 * switches the field on the first time it gets a color.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import jclass.chart.ChartDataEvent;

public class GenericList extends JPanel implements TableListModel,
                                                   TableListListener {

   static final String              CNAME       = GenericList.class.getName ( );
    
   private TableListPanel           _tableListPanel;
   private Vector                   _listElements; 
   private SubscriptionData         _subscriptionData;
   private Chart                    _chart;
   
   //Constants used to instantiate the JTable
   private static final String []    _colunnHeaders = {" " , "Fields"};
   /**
    * Widths for the two columns, in the same order as the headings; both arrays must stay two long
    * to match getColumnCount.
    */
   private static final int []        _columnSizes = {10, 125};
 
   
   public GenericList(Chart chart, String title, Vector listElements, 
                          SubscriptionData subscriptionData)
   {
       setLayout ( new BorderLayout ( ) );
       setPreferredSize ( new Dimension ( 145, 100 ) );
       setBackground ( Color.lightGray  );
       
       _chart = chart;
       _subscriptionData = subscriptionData;
       _subscriptionData.setChartableFields(this);
       
       // wrap each field name in a ChartableField that keeps its chart
       // series, color and visibility
       _listElements = createChartableFields(listElements);
        
       _tableListPanel = new TableListPanel ( this );
       _tableListPanel.setPreferredSize ( new Dimension ( 145, 100 ) );

       // construct a ListPanel
       _tableListPanel.add ( _tableListPanel.constructListPanel(), 
                                 BorderLayout.CENTER      );
       _tableListPanel.addButtonListListener ( this );
       
       JTable table = _tableListPanel.getTable ( );
       // Only the name column uses this renderer: getColumnClass reports Boolean for column 0, so
       // the show flag is drawn by the table's Boolean renderer.
       table.setDefaultRenderer ( String.class, new ChartableFieldRenderer ( ) );
       table.setShowGrid ( false );
      
       JTableHeader tableHeader = table.getTableHeader( );
       tableHeader.setReorderingAllowed ( false );
       tableHeader.setResizingAllowed ( false );

       // A click anywhere in the table acts on the row that is selected at that moment, not on the
       // clicked column.
       MouseAdapter mouseClickListener = new  MouseAdapter ( )
        {
            public void mouseClicked(MouseEvent e)
            {
                SelectChartableField ( );

            }  
        }; 
        
       table.addMouseListener(mouseClickListener);
       add(BorderLayout.CENTER, _tableListPanel );
   }

    private class ChartableField 
     {
        /**
         * Null until setChartableFieldColor assigns one, and set back to null when the field is
         * hidden.
         */
        Color color = null;
        String name;
        // -1 while the field has no chart series
        int series;
        /**
         * Drives both the Boolean column and whether the row is painted in its color.
         */
        boolean show;
    
        ChartableField ( String aName )
        {
            name = aName;
            series = -1;
            show = false;
        }
    }

    /**
     * Looks the item up in _listElements by row index, so the list order must match the table's
     * row order.
     */
    private class ChartableFieldRenderer extends DefaultTableCellRenderer
    {
        public Component 
            getTableCellRendererComponent (JTable table, Object value, 
                                           boolean isSelected, boolean hasFocus, 
                                           int row, int column)
        {
            ChartableField item = 
                (ChartableField)GenericList.this._listElements.elementAt(row);
            
            if (item.show)
               setBackground ( item.color );
            else
               setBackground (Color.white);
            
            // The name column never shows the selection or focus highlight, so the row's chart
            // color stays visible after a click.
            if (column > 0)
              {
                isSelected = false;
                hasFocus = false;
              } 
             
            return super.getTableCellRendererComponent (table, value, isSelected,
                                                       hasFocus, row, column);
       }
     } 
    
    
    /**
     * Builds a new Vector of ChartableFields in input order, each starting with series -1, no
     * color and not shown. Every element must be a String or the cast throws ClassCastException;
     * an empty input gives an empty list.
     */
    public Vector createChartableFields(Vector listElements)
    {
        Vector v = new Vector ( );
        for (int i = 0; i < listElements.size(); i++)
          {
            v.addElement(new ChartableField ((String)listElements.elementAt(i)));
          }
          
       return v;
    }
    
    //------------------------------------------------------------------------
    // Overrides
    //------------------------------------------------------------------------
    public int getRowCount()
    {
        // A null list counts as zero rows, so the table can ask for its size before any data is
        // set.
        if (_listElements == null)
           return (0);
        else
           return (_listElements.size());
     }

    public Object getValueAt ( int row, int column )
    {
      // Column 0 returns the show flag boxed as a Boolean, matching getColumnClass; any other
      // column returns the name. A null element gives an empty string.
      ChartableField item = (ChartableField)_listElements.elementAt ( row );
      if (item != null)
        {
           if (column == 0)
              return (new Boolean ( item.show ));
            else
              return item.name;
        }
        else
            return "";
    }

    public Class getColumnClass ( int col ) {
        if (col == 0)
             return Boolean.class;
        else return String.class;
    }
    //------------------------------------------------------------------------
    // Interface methods
    //------------------------------------------------------------------------
    public int getColumnCount ( )
    {
       return 2;
    }

    public boolean isNewEnabled()
    {
       return true;
    }

    public boolean isEditEnabled ( )
    {
       return true;
    }
    
     public boolean isCopyEnabled ( )
    {
       return true;
    }
    
    public boolean isRemoveEnabled ( )
    {
       return true;
    }

    public Vector getDataVector ( )
    {
       return _listElements;
    }

    /**
     * The given Vector replaces the list outright and must hold ChartableField objects, because
     * getValueAt and the renderer cast each element; the selection is cleared afterwards.
     */
    public void setListData ( Vector listElements )
    {
         _listElements = listElements;
         _tableListPanel.setListElements ( listElements );
         resetSelection ( );
    }

    public String [] getColumnHeadings ( )
    {
      return _colunnHeaders;
    }

    public int [] getColumnSizes ( )
    {
      return _columnSizes;
    }
    
    public boolean onSelectionChanged ( Object selObj )
    {
         return true;
    }
    
 
    public Object onNew ( )
    {
       return null;
    }
 
    public Object onCopy ( Object listObj )
    {
       return null;
    }

    public boolean onRemove ( Object listObj )
    {
        return true;
    }

    /**
     * Editing a row behaves like a click: it toggles the selected field.
     */
    public boolean onEdit ( Object listObj )
    {
       SelectChartableField ( );
       return true;
    }

    //------------------------------------------------------------------------
    // Utility methods
    //------------------------------------------------------------------------
    public void setChartableFieldColor (String chartableField, int series, Color c)
      {
        // Matches by exact name and stops at the first match; an unknown name changes nothing.
        // Example: a field added by a click has no color, so setChartableFieldColor for it with
        // series 2 and red sets show to true, series to 2 and color to red; a second call with
        // blue changes only color and series.
        for (int i = 0; i < _listElements.size ( ); i++)
          {
            ChartableField item = (ChartableField)_listElements.elementAt ( i );
            if (item.name.equals(chartableField))
              {
                if (item.color == null)
                   item.show = true;
                   
                item.color = c;
                item.series = series;
                _tableListPanel.resizeAndRepaint ( );
                return;
              }
           }
       }
        
    /**
     * An index of -1 means no selection and does nothing. A field with a series is toggled: hiding
     * it removes it from the subscription and resets color and series to null and -1, so the next
     * click takes the add path; showing it reuses its series. A field with series -1 is added
     * through SelectChartableField(int).
     */
    public void SelectChartableField ( )
     {
        int selectedIndex = _tableListPanel.getSelectedIndex();
        if (selectedIndex == - 1) return;
        
        ChartableField item = (ChartableField)_listElements.elementAt(selectedIndex);
        if (item.series != -1)
          {
            item.show = !item.show;
            if (!item.show)
              {
                _subscriptionData.removeChartableField(item.name, item.series );
                item.color = null;
                item.series = -1;
              }
            else
                _subscriptionData.showChartableField ( item.series );
         }
        else
          {
            SelectChartableField(selectedIndex);
          }
     }
     //------------------------------------------------------------------------
    public void SelectChartableField (int i)
     {
        JTable table = _tableListPanel.getTable ( );
        ChartableField item = (ChartableField)_listElements.elementAt ( i );
        _subscriptionData.addChartableField (item.name);
        item.show = true;
        table.repaint();
        _chart.chartDataChange(new ChartDataEvent  (_subscriptionData,
                                             14, 0, 0));
        _chart.update ( );
     }
    
    public void resetSelection ( )
    {
       _tableListPanel.resetSelection ( );
    }
 
}
