/*
 * Connects one agent method subscription to a table view and to any number of chart panes opened
 * from it. The constructor derives the column headers and the numeric, non-index chartable fields
 * from the method's return descriptor, opens the table view, then subscribes with itself as the
 * handler. Each data callback turns CompositeData into one row, or TabularData into many rows,
 * each ordered by the column headers. It posts those rows to the table on the Swing event thread
 * and forwards the raw data to every chart pane. Error, clear and termination callbacks write
 * timestamped status text to all open views, and the subscription is cancelled only after the
 * table view and every chart pane have been closed.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Subscriber implements SubscriptionHandler
{
    /**
     * Class name passed to Log.debug as the source of each debug message.
     */
    static final String  CNAME = Subscriber.class.getName();
    private String               _title;
    /**
     * Column names in descriptor order; the table columns and the value order inside each row
     * vector both follow it.
     */
    private Vector               _columnHeaders = new Vector(20);
    /**
     * Only numeric declared types qualify, and index fields are removed afterwards.
     */
    private Vector               _chartableFields = new Vector(20);  // list of fieldnames we can chart
    /**
     * Latest batch of rows; each data callback replaces it with a new vector, so a table update
     * already posted keeps the vector it captured.
     */
    private Vector               _rowData = new Vector();   // for updating the TableModel

    /**
     * Set only when the return descriptor is tabular; null otherwise.
     */
    private String[]             _indexFieldNames = null;

    private TopLevelFrame        _parentFrame;
    private MicroAgentID         _maid = null;
    private MethodSubscription   _ms = null;
    private MethodDescriptor     _methodDesc = null;
    /**
     * Stays null if subscribing fails, so unSubscribe then has nothing to cancel.
     */
    private Subscription         _subscription = null;
    private TableView            _tView = null;
    /**
     * Open chart panes; the subscription is kept until this list is empty and the table view is
     * gone.
     */
    private Vector               _chartTableViews = new Vector(10);

    public Subscriber(MethodSubscription mes, MicroAgentID maid, MethodDescriptor mDesc, TopLevelFrame pFrame, String title)
    {
        _ms = mes;
        _maid = maid;
        _methodDesc = mDesc;
        _title = title;
        _parentFrame = pFrame;

        // Headers must exist before the TableView is built from them.
        constructColumnHeaders();

        try {
          _tView = new TableView(_columnHeaders, this);
          
          // Subscribing last means callbacks that arrive right away already find _tView set.
          _subscription = HawkDisplay.getAgentManager().subscribe(maid, mes, this, null);
        } catch(MicroAgentException mae) {
          // If the view was already built, close it, since no data will arrive for it.
          if (_tView != null)
            _tView.close();

          JOptionPane.showMessageDialog(_parentFrame,
                                        "Subscription Failed!\n" + mae.getMessage(),
                                        "Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Synchronized with the other callbacks and with doneSelectedInTableView, so _tView and
     * _rowData cannot change partway through an update.
     */
    public synchronized void onData (Subscription s, MicroAgentData mad)
    {
        Hashtable h;

        if (Log.isOn(2)) {
          Log.debug(CNAME, MsgId.MSG_ID_02, "Invoked onData() " + "Subscription=" + s + "  Data=" + mad);
        }

        if (mad == null) {
           System.out.println("Result of Invoke is empty");
           return;
        }

        Object maData = mad.getData();
        Date  now = new Date();

        if (maData instanceof CompositeData) {
            CompositeData compData = (CompositeData)maData;
            h = getRow(compData);

            // When no table view is open, an empty result still falls through to the chart panes.
            if ((h == null || h.size() == 0) && _tView != null) {
                 _tView.writeErrorText("Result of subscription is empty # " + now + " #");
                 return;
            }

            if (_tView != null) {
                // Values follow _columnHeaders order, with null for any header missing from the
                // map; e.g. headers [Name, Count] and map {Count=5} give [null, 5].
                Vector innerVec = new Vector(_columnHeaders.size());

                for (int i = 0; i < _columnHeaders.size(); i++) {
                     String str = (String)_columnHeaders.elementAt(i);
                     innerVec.addElement(h.get(str));
                }

                _rowData = new Vector(1);

                _rowData.addElement(innerVec);

                // Captured in a final local because the next callback may replace _rowData before
                // the Swing thread runs this update.
                final Vector cacheData = _rowData;
                Runnable updateTable = new Runnable() {
                     public void run() {
                       // Re-check _tView under the lock, because closing the table between posting
                       // and running sets it to null.
                       synchronized(Subscriber.this)
                       {
                         if (_tView != null)
                         {
                           _tView.updateTable(cacheData);
                         }
                       }
                     }
                };

                // invokeLater returns at once, so the status line below can appear before the rows
                // do.
                SwingUtilities.invokeLater(updateTable);

                _tView.writeOKText("Updating subscription # " + now + " #");
            }

            for (int i = 0; i < _chartTableViews.size(); i++) {
                 ChartTableTabbedPane ctp = (ChartTableTabbedPane)_chartTableViews.elementAt(i);
                 // Chart panes get the name-to-value map, not the ordered row.
                 ctp.newDataAvailable(now, h); 
            }
        } else if (maData instanceof TabularData) {
            TabularData tabData = (TabularData)maData;
            Hashtable[] allRows = getAllRows(tabData);

            if ((allRows == null || allRows.length == 0) && _tView != null) {
                 _tView.writeErrorText("Result of subscription is empty # " + now + " #");
                 return;
            }

            _rowData = new Vector(allRows == null ? 0 : allRows.length);

            if (_tView != null) {
                for (int i = 0; i < allRows.length; i++) {
                     Hashtable oneRow = allRows[i];
                     Vector    vec = new Vector(allRows[i].size());

                     // The map's size serves as the column count; getAllRows fills each map from
                     // one element per header.
                     for (int j = 0; j < allRows[i].size(); j++) {
                           vec.addElement(oneRow.get(_columnHeaders.elementAt(j)));
                     }

                     _rowData.addElement(vec);
                }

                final Vector cacheData = _rowData;
                Runnable updateTable = new Runnable() {
                     public void run() {
                       synchronized(Subscriber.this)
                       {
                         if (_tView != null)
                         {
                           _tView.updateTable(cacheData); 
                         }
                       }
                     }
                };

                SwingUtilities.invokeLater(updateTable);

                _tView.writeOKText("Updating subscription # " + now + " #");
            }

            for (int i = 0; i < _chartTableViews.size(); i++) {
                 ChartTableTabbedPane ctp = (ChartTableTabbedPane)_chartTableViews.elementAt(i);
                 // Chart panes receive the whole TabularData.
                 ctp.newDataAvailable(now, tabData); 
            }
        } else {
            // Any other result type only produces a status message; nothing reaches the chart
            // panes.
            if (maData == null) {
                if (_tView != null) {
                    _tView.writeErrorText("Result of subscription is empty # " + now + " #");
                }
            } else {
                if (_tView != null) {
                    _tView.writeErrorText("Result of subscription is NOT of known type # " + now + " #");
                }
            }

            return;
        }
    }

    /**
     * Writes a timestamped resume message to the table view and to every chart pane.
     */
    public synchronized void onErrorCleared(Subscription s)
    {
         if (Log.isOn(2)) {
           Log.debug(CNAME, MsgId.MSG_ID_02, "Invoked onErrorCleared() " + "Subscription=" + s);
         }
         
         Date now = new Date();

         if (_tView != null) 
           _tView.writeOKText("Error Cleared ... resuming subscription # " + now + " #");

         for (int i = 0; i < _chartTableViews.size(); i++) {
              ChartTableTabbedPane ctp = (ChartTableTabbedPane)_chartTableViews.elementAt(i);
              ctp.writeMessageText("Error Cleared ... resuming subscription # " + now + " #"); 
         }
    }

    /**
     * Writes the exception text with a timestamp to every open view.
     */
    public synchronized void onError(Subscription s, MicroAgentException e)
    {
         if (Log.isOn(2)) {
           Log.debug(CNAME, MsgId.MSG_ID_02, "Invoked onError() " + "Subscription=" + s + " ErrorMesaage= " + e.getMessage());
         }
         
         Date now = new Date();

         if (_tView != null) 
           _tView.writeErrorText("ERROR: " + e + " # " + now + " # ");

         for (int i = 0; i < _chartTableViews.size(); i++) {
              ChartTableTabbedPane ctp = (ChartTableTabbedPane)_chartTableViews.elementAt(i);
              ctp.writeErrorText("ERROR: " + e + " # " + now + " # "); 
         }
    }

    /**
     * Reports termination in every open view; nothing here closes a view or cancels the
     * subscription.
     */
    public synchronized void onTermination(Subscription s, MicroAgentException e)
    {
         if (Log.isOn(2)) {
           Log.debug(CNAME, MsgId.MSG_ID_02, "Invoked onTermination() " + "Subscription=" + s + " ErrorMesaage= " + e.getMessage());
         }

         Date now = new Date();

         if (_tView != null) 
           _tView.writeErrorText("Subscription Terminated: " + e + " # " + now + " #");

         for (int i = 0; i < _chartTableViews.size(); i++) {
              ChartTableTabbedPane ctp = (ChartTableTabbedPane)_chartTableViews.elementAt(i);
              ctp.writeErrorText("Subscription Terminated: " + e + " # " + now + " #");
         }
    }

    /**
     * Runs when the table view is closed; nulling _tView makes pending table updates skip and lets
     * unSubscribe cancel if no chart pane remains.
     */
    public synchronized void doneSelectedInTableView()
    {
         _rowData.removeAllElements();
         _rowData = null;

         _tView = null;

         unSubscribe();
    }

    /**
     * Drops the closed pane; the subscription ends only if this was the last open view.
     */
    public void doneSelectedInTabbedPane(ChartTableTabbedPane ctp)
    {
         _chartTableViews.removeElement(ctp);

         unSubscribe();
    }

    /**
     * Each request opens a new pane that shares this handler, so later data and status messages
     * reach it as well.
     */
    public void chartSelectedInTableView(DataElement[] indexes)
    {
         ChartTableTabbedPane ctp = new ChartTableTabbedPane(getTitle(), _columnHeaders, indexes, this);

         _chartTableViews.addElement(ctp);
    }

    public synchronized void unSubscribe()
    {
         // Cancel only when no view remains; a failed subscribe leaves _subscription null, so
         // nothing is cancelled.
         if (_tView == null && _chartTableViews.size() == 0 && _subscription != null) {
           _subscription.cancel();
         }
    }

    public String[] getIndex()
    {
         return _indexFieldNames;
    }

    public String getTitle()
    {
         return _title;
    }

    public Vector getChartableFields()
    {
         return _chartableFields;
    }

    public boolean anyChartableField()
    {
         if (_chartableFields.size() > 0)  return true;

         return false;
    }
 
    public void constructColumnHeaders()
    {
        DataDescriptor retDesc = _methodDesc.getReturnDescriptor();
        DataDescriptor[] elemDesc = null;

        // With no return descriptor, the headers and chartable fields stay empty.
        if (retDesc == null)
           return;

        // The unconditional cast requires the descriptor to be a CompositeDataDescriptor; when it
        // is also a TabularDataDescriptor, its element list replaces this one and it supplies the
        // index names.
        elemDesc = ((CompositeDataDescriptor)retDesc).getElementDescriptors();
     
        if (retDesc instanceof TabularDataDescriptor) {
            elemDesc = ((TabularDataDescriptor)retDesc).getElementDescriptors();
            _indexFieldNames = ((TabularDataDescriptor)retDesc).getIndexNames();
        } 

        if (elemDesc == null)
           return;

        for (int i = 0; i < elemDesc.length; i++) {
             _columnHeaders.addElement(elemDesc[i].getName());
             // A field is chartable when its declared type string equals the class name of Double,
             // Long, Float, Short, Byte or Integer; any other type, such as String, is left out.
             if (elemDesc[i].getType().equals(Double.class.getName()) ||
                 elemDesc[i].getType().equals(Long.class.getName()) ||
                 elemDesc[i].getType().equals(Float.class.getName()) ||
                 elemDesc[i].getType().equals(Short.class.getName()) ||
                 elemDesc[i].getType().equals(Byte.class.getName()) ||
                 elemDesc[i].getType().equals(Integer.class.getName())) {
               _chartableFields.addElement(elemDesc[i].getName());
             }
        }      

        // Index fields still appear as columns but are removed from the chartable list even when
        // numeric; e.g. an Integer index named Id is a header but cannot be charted.
        if (_indexFieldNames != null) {
          for (int k = 0; k < _indexFieldNames.length; k++) {
               String field = _indexFieldNames[k];
               _chartableFields.removeElement(field);
          }
        }
    }

    /**
     * Maps each element's name to its value; returns null when the data holds no elements.
     */
    public Hashtable getRow(CompositeData cData)
    {
        DataElement[] data = cData.getDataElements();

        if (data == null)
            return null;

        Hashtable h = new Hashtable(data.length);

        for (int i = 0; i < data.length; i++) {
             // A null element has no name, so "<N/A>" is stored under the header at the same
             // position, provided that position exists.
             if (data[i] == null) {
               if (i < _columnHeaders.size())
                 h.put(_columnHeaders.elementAt(i), "<N/A>");
               continue;
             }

             h.put(data[i].getName(), data[i].getValue());
        }

        return h;
    }

    /**
     * Builds one name-to-value map per table row and returns null when there are no rows. Each row
     * must hold at least as many elements as there are headers; extra elements are ignored.
     */
    public Hashtable[] getAllRows(TabularData tData)
    {
        DataElement[][] d = tData.getAllDataElements();

        if (d == null)
            return null;

        Hashtable[] h = new Hashtable[d.length];

        for (int i = 0; i < d.length; i++) {
            h[i] = new Hashtable(_columnHeaders.size());
          
            for (int j = 0; j < _columnHeaders.size(); j++) {
                 // Keys come from the element names, so elements that are out of header order
                 // still land in the right columns.
                 h[i].put(d[i][j].getName(), d[i][j].getValue());
           }
        }

        return h;
    }
  
}
