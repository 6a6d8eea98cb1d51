/*
 * Builds and shows a window with a sortable table, a status bar, a Chart or History button and a
 * Done button, and passes user actions back to a Subscriber. The constructor builds the whole
 * window at once through constructTable, which fills the table, status bar and chart button fields
 * that the later update methods use. The subscriber then drives the view with updateTable,
 * writeOKText and writeErrorText. Closing the window or pressing Done tells the subscriber before
 * the frame is disposed.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.ui.TableWithCellDisplay;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public class TableView
{
  static final String CNAME = TableView.class.getName();

  private TopLevelFrame frame;
  private JTable table;
  private HelpTextArea statusBar;
  private TableSorter dataModel;
  private Vector columnHeaders = null;
  private JPanel tablePanel;
  private JButton chartButton;
  private TableView tableView = this;
  private Subscriber subscriber;

  /**
   * The window is built and shown from inside the constructor, so the subscriber must be non-null
   * and ready to answer getTitle, anyChartableField and getIndex here.
   */
  public TableView(Vector colHeader, Subscriber sub)
  {
    frame = null;
    subscriber = sub;
    columnHeaders = colHeader;
    constructTable();
  }

  public void constructTable()
  {
    JPanel dispPanel = new JPanel();
    dispPanel.setLayout(new BorderLayout());

    // tablePanel
    tablePanel = new JPanel();
    tablePanel.setBorder(DisplayDefines.lightLoweredBorder);
    tablePanel.setLayout(new BorderLayout());
    // Creating the table first sets the dataModel and table fields that the chart button's
    // listener reads later.
    tablePanel.add("Center", createTableView());
    tablePanel.add("South", createStatusBar());
    tablePanel.setPreferredSize(new Dimension(650, 400));
    dispPanel.add("Center", tablePanel);

    // Buttons
    dispPanel.add("South", constructBottomPanel());

    // Make a Frame
    frame = new TopLevelFrame(subscriber.getTitle());

    WindowListener closeListener = new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        subscriber.doneSelectedInTableView();
        frame.dispose();
      }
    };
    frame.addWindowListener(closeListener);
    frame.getContentPane().add(dispPanel);
    frame.pack();
    frame.activate(150, 150, 750, 550);
  }

  protected HelpTextArea createStatusBar()
  {
    statusBar = new HelpTextArea();
    statusBar.setPreferredSize(new Dimension(650, 50));
    statusBar.setMaximumSize(new Dimension(650,50));
    statusBar.setMinimumSize(new Dimension(650,50));
    return statusBar;
  }

  public JComponent createTableView()
  {
    dataModel = new TableSorter(null, columnHeaders);
    table = new TableWithCellDisplay(dataModel, columnHeaders);
    // Passing null removes JTable's number renderer, so numeric cells fall back to the Object
    // renderer and show their plain text.
    table.setDefaultRenderer(Number.class, null);

    // The view width grows with the column count, for example 4 headers give 4 * 125 = 500 pixels
    // by 265.
    return ((TableWithCellDisplay)table).createView(
      new Dimension(columnHeaders.size() * 125, 
                    265));
  }

  /*  
   *  Draw the part of the screen at the bottom which has general buttons like
   *  Done, graph, etc 
   */
  public JPanel constructBottomPanel()
  {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);

    // done Button
    JButton doneButton = new JButton("Done");
    doneButton.setBackground(Color.lightGray);
    doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
    doneButton.setBorder(DisplayDefines.raisedBorder);
    ActionListener doneListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
       subscriber.doneSelectedInTableView();
       frame.dispose();
      }
    };
    doneButton.addActionListener(doneListener);

    chartButton = new JButton();

    // The button label depends on whether the subscriber reports any chartable field, and the
    // warning text below adapts to that label.
    if (subscriber.anyChartableField())
    {
      chartButton.setText("Chart...");
    }
    else
    {
      chartButton.setText("History...");
    }
    
    chartButton.setBackground(Color.lightGray);
    chartButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
    chartButton.setBorder(DisplayDefines.raisedBorder);
    ActionListener graphListener = new ActionListener()
    {

      // Stays null when the subscriber has no index columns, so chartSelectedInTableView then
      // receives null.
      DataElement[] indexes = null;

      public void actionPerformed(ActionEvent e)
      {
        // fire graph dialog
        // get the index and index values to be passed
        // to the graph dialog
        if (subscriber.getIndex() != null)
        {
          // Exactly one row must be selected; with none or several a warning is shown and nothing
          // is charted.
          if(table.getSelectedRowCount() != 1)
          {
            String message =
                    "Please select ONLY one row from the table before clicking on Chart.";
            if(e != null && e.getSource() instanceof JButton){
              String buttonText = ((JButton)e.getSource()).getText();
              // The message is reworded so it names the button the user actually clicked.
              if(buttonText!= null && buttonText.startsWith("History")) {
                message = message.replace("Chart", "History");
              }
            }
            javax.swing.JOptionPane.showMessageDialog(frame, message,
                    "Warning", javax.swing.JOptionPane.WARNING_MESSAGE);

            return;
          }
          String[] indexNames = subscriber.getIndex();
          indexes = new DataElement[indexNames.length];
          for(int i=0; i < indexNames.length; i++)
          {
            String iname = indexNames[i];
            // Each index value is read by finding the index name among the headers, for example
            // "Name" in [Host, Name, Value] gives column 1 of the selected row.
            int colNo = columnHeaders.indexOf(iname);
            Object val =
              dataModel.getValueAt(table.getSelectedRow(), colNo);
            indexes[i] = new DataElement(iname,val);
          }
        }
        subscriber.chartSelectedInTableView(indexes);
      }
    };
    chartButton.addActionListener(graphListener);

    // With index columns the button stays disabled until the first updateTable call enables it.
    if (subscriber.getIndex() != null)
    {
      chartButton.setEnabled(false);
    }

    buttonPanel.add(chartButton);
    buttonPanel.add(doneButton);
    return buttonPanel;
  }

  /**
   * Besides showing the text on red, this clears every row and disables the chart button until the
   * next updateTable.
   */
  public void writeErrorText(String text)
  {
    statusBar.setText(text);
    statusBar.getTextPane().setBackground(Color.red);
    dataModel.deleteAllRows();
    chartButton.setEnabled(false);
  }

  /**
   * Only the message and its white background change; rows and the chart button are left as they
   * are.
   */
  public void writeOKText(String text)
  {
    statusBar.setText(text);
    statusBar.getTextPane().setBackground(Color.white);
  }

  /**
   * Replaces all rows at once and re-enables the chart button, undoing the disable done by
   * writeErrorText or the initial setup.
   */
  public void updateTable(Vector data)
  {
    dataModel.setDataVector(data);
    chartButton.setEnabled(true);
  }

  /**
   * Disposes the frame without notifying the subscriber, unlike Done and window closing.
   */
  public void close()
  {
    if (frame != null)
    {
      frame.dispose();
    }
  }

}
