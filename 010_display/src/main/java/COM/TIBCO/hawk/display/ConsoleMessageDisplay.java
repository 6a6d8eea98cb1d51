package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.FormattedDate;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
* This is the Message display used by Hawk for displaying console related Warning messages.
*/
public class ConsoleMessageDisplay {

  static final String CNAME = ConsoleMessageDisplay.class.getName();

  /**
   * These names are the column headers and are also used to look columns up, so they must stay
   * unique.
   */
  final String[] colNames = {"Time", "Warning Text"};

  private TableSorter _dataModel;
  private ModalDialog _cmDialog;
  private JTable      _table;
  private JScrollPane _scrollPane;

  /**
   * Tracks whether the toolbar icon is animated, which keeps start and stop from repeating
   * themselves.
   */
  private boolean     _inAnimation = false;

  /**
  * Constructor
  */
  public ConsoleMessageDisplay() {

    // construct main panel for display
    JPanel dispPanel = new JPanel();
    dispPanel.setLayout(new BorderLayout());
    dispPanel.setBackground(Color.lightGray);

    JPanel tablePanel = new JPanel();
    tablePanel.setBorder(DisplayDefines.lightLoweredBorder);
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBackground(Color.lightGray);

    tablePanel.add("Center", createTableView());
    tablePanel.setPreferredSize(new Dimension(500,300));

    dispPanel.add("Center", tablePanel);
    dispPanel.add("South", constructBottomPanel());

    // create the modal dialog here
    _cmDialog = new ModalDialog(new ConsoleMessageFrame(), "Console Warning Messages", dispPanel, null, false, false);
    // Centres the dialog at a size of 525 by 350 pixels.
    _cmDialog.center(525,350);
  }


  ///////////////////////////////
  // create view for JTable in Scroll Pane container
  /////////////////////////////////////////////////

  public JScrollPane createTableView() {

    // create empty vector
    Vector colNamesVec = new Vector(colNames.length);

    for(int k=0 ; k<colNames.length ; k++) {
      colNamesVec.addElement(colNames[k]);
    }

    // Create a vector for the data, but pass nothing to it since we have no data
    _dataModel = new TableSorter((Vector)null, colNamesVec);
    _table = new JTable(_dataModel);

    for(int i=0 ; i<colNames.length ; i++) {
      TableColumn col = _table.getColumn(colNames[i]);

      if(i == 0)
        col.setPreferredWidth(175);

      else if(i == 1)
        col.setPreferredWidth(3000);
    }

    _table.setBackground(Color.white);
    // With auto resize turned off, the 3000 pixel text column scrolls sideways instead of being
    // squeezed.
    _table.setAutoResizeMode(_table.AUTO_RESIZE_OFF);
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    _table.setBackground(Color.white);

    _dataModel.addMouseListenerToHeaderInTable(_table, _table.getColumnModel());
    _scrollPane = new JScrollPane(_table);
    _scrollPane.setPreferredSize(new Dimension(3500,300));

    return _scrollPane;
  }

  /**
   * Constructs bottom panel, containing "done" button
   */
  public JPanel constructBottomPanel() {
    // Create new panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);
    buttonPanel.setBackground(Color.lightGray);

    // Create button panel
    JButton doneButton = new JButton("Dismiss");
    ActionListener doneListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cmDialog.setVisible(false);
      }
    };
    doneButton.addActionListener(doneListener);
    doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
    doneButton.setBorder(DisplayDefines.raisedBorder);
    doneButton.setBackground(Color.lightGray);
    buttonPanel.add(doneButton);

    return buttonPanel;
  }

  /**
  * Get the table model from the warning message display.
  * <p><blockquote><pre>
  * This can then be used to perform all the manipulations on the table model.
  * </pre></blockquote><p>
  */
  public TableSorter getTableModel() {
    return _dataModel;
  }

  public JTable getTable() {
    return _table;
  }

  /**
   * Show this message display window
   */
  public void makeConsoleDisplayVisible() {
    _cmDialog.setVisible(true);
    // Opening the window counts as seeing the warnings, so the toolbar icon stops animating.
    stopAnimation();
  }

  /**
  * Is message display currently visible
  */
  public boolean isMsgDisplayVisible() {
    return _cmDialog.isVisible();
  }

  /**
   * Add a message to console display
   * @param msg the Message text
   *
   */
  public void addMessage(String msg) {
    // Null and empty messages are dropped without any row or animation.
    if(msg == null || msg.equals("")) return;

    FormattedDate now = new FormattedDate();
    Vector vec = new Vector(colNames.length);
    vec.addElement(now);
    vec.addElement(msg);
    // Each new row is inserted at index 0, so the newest warning is listed first.
    _dataModel.insertRow(vec, 0);

    // A hidden dialog only starts the icon animation; an open one is shown again, which also stops
    // the animation.
    if(!_cmDialog.isVisible()) {
      startAnimation();
    }
    else {
      makeConsoleDisplayVisible();
    }
  }

  /**
  * Clear out all messages in table.
  */
  public void resetContent() {
    // Clearing the rows also stops the icon animation, since no warnings remain to point to.
    _dataModel.setDataVector(new Vector());
    stopAnimation();
    _cmDialog.doLayout();// force entire table to be redrawn
  }

  public void startAnimation() {
    // If we are animating, return
    if (_inAnimation) return;

    // The flag is set before the button check, so a missing button still counts as animating and
    // stopAnimation can reset it later.
    _inAnimation = true;

    // The console messages toolbar button may not exist
    ToolBarButton btn = HawkDisplay.getConsoleMsgsToolBarButton();
    if (btn == null) {
      return;
    }

    // Set the animated icon
    btn.setIcon(HawkDisplay.consoleMsgsAnim);
    btn.validate() ;
  }

  public void stopAnimation() {
    // If we AREN'T animating, return
    if (!_inAnimation) return;

    // The flag is cleared even when the toolbar button is missing.
    _inAnimation = false;

    // The console messages toolbar button may not exist
    ToolBarButton btn = HawkDisplay.getConsoleMsgsToolBarButton();
    if (btn == null) {
      return;
    }
    // Reset the standard icon
    btn.setIcon(HawkDisplay.consoleMsgs);
    btn.validate() ;
  }

  //////////////////////////////////////
  // inner ConsoleMessageFrame class
  ///////////////////////////////////

  /*
  * Owner frame for the dialog; it always stays hidden.
  */
  class ConsoleMessageFrame extends TopLevelFrame {

    ConsoleMessageFrame() {
      super.setVisible(false);
    }

    public void setVisible(boolean visible) {
      // Any request to show this owner frame is forced to hidden, so only the dialog ever appears.
      super.setVisible(false);
    }
  }

}
