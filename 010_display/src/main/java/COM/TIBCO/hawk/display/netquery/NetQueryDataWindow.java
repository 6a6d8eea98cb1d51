package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.rulebase.RuleTestBuilder;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * NetQueryDataWindow
 * <p> Defines the GUI interface class that will be used for specifying
 * NetQuery parameters.
 * The NetQueryManager gui class will contain this window. The Layouts for this
 * window make use of Border and Flow Layouts for defining the layout elements as well
 * as a Card Layout for flipping between Net Query and Net Action.
 * <p>
 * @see 	NetQueryManager
 */

public class NetQueryDataWindow extends JPanel implements ModalDialogParentFrame, ChangeListener {
 static final String CNAME = NetQueryDataWindow.class.getName();


 /**
  * Private Data Members
  */
 private JRadioButton                  netQueryButton;
 private JRadioButton                  netActionButton; 
 private JPanel                        controlPanel;
 private JPanel                        netActionPanel;   // Net Action options
 private JPanel                        netQueryPanel;    // Net Query options
 private CardLayout                    cLayout;
 /**
  * True selects the query microagent and descriptor, false the action ones. The radio listeners
  * keep this in step with netQueryButton's selection; it starts true to match the default
  * selection.
  */
 private boolean         isQuery = true;             // Nuance currently either Net Query or Action
 /**
  * Each request type keeps its own data source, microagent and descriptor, so flipping between Net
  * Query and Net Action does not lose what was picked for the other.
  */
 private MethodInvocation              _queryDataSourceMi   = null;   // Data Source
 private MicroAgentID                  _queryMaid           = null;
 private MicroAgentID                  _actionMaid          = null;
 private MethodDescriptor              _queryMethDesc       = null;
 private MethodDescriptor              _actionMethDesc      = null;
 private MethodInvocation              _actionDataSourceMi  = null;
 /**
  * Null means no test is applied; only Net Query uses it.
  */
 private HawkTestExpression            _queryTestExpression = null;
 private RuleTestBuilder               _ruleTestBuilder = null;
 // The GUI components that we'll need access to
 private   JTextField                  _queryDataField;
 private   JTextField                  _queryTestField;
 private   JTextField                  _actionDataField;
 private   TopLevelFrame               _frame;
 private NetQueryManager _nQueryManager;
 private JButton _queryEditButton;
 private JButton _queryTestButton;
 private JButton _queryClearButton;
 private JButton _actionEditButton;

 /**
  * Basic Constructor
  */
 public NetQueryDataWindow(NetQueryManager netManager, TopLevelFrame pFrame) {
   _frame = pFrame;
   _nQueryManager=netManager;
   // base panel that all contained panels will init onto.
   setLayout(new BorderLayout());

   JPanel outerControlPanel = new JPanel();
   outerControlPanel.setLayout(new BorderLayout());
   outerControlPanel.setBorder(DisplayDefines.emptyBorder);
   outerControlPanel.setBackground(Color.lightGray);
   outerControlPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "NetQuery/Action"));

   //Use cardlayout to change base controlpanel depending on
   //what test is currently being manipulated
   cLayout = new CardLayout();
   controlPanel = new JPanel();
   controlPanel.setLayout(cLayout);
   controlPanel.setBorder(DisplayDefines.lightLoweredBorder);
   controlPanel.setBackground(Color.lightGray);

   // Both panels must exist before createTopControls runs below, since the radio listeners show
   // them by card name and update their fields.
   netQueryPanel = createNetQueryPanel(); // prepare Net Query component from scratch
   netActionPanel = createNetActionPanel(); // prepare Net Action component from scratch

   // Add Net Query and Net Action components to the control panel
   controlPanel.add(netQueryPanel, "NetQuery");
   // The card names here must match the strings passed to cLayout.show in the radio listeners.
   controlPanel.add(netActionPanel, "NetAction");

   outerControlPanel.add("North", createTopControls());
   outerControlPanel.add("Center", controlPanel);

   // Begin with the Net Query Panel as the default
   cLayout.first(controlPanel); //Default to querytest interface

     // End default panel settings
   add("Center",outerControlPanel);
 } // End constructor


 /**
  * Prepare the Net Query/Net Action Radio Button selection
  */
 public JPanel createTopControls() {

   JPanel p = new JPanel();
   p.setLayout(new FlowLayout(FlowLayout.LEFT));
   p.setBackground(Color.lightGray);
   p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Request Type"));

   ButtonGroup grp = new ButtonGroup();

   // Network Query
   netQueryButton = new JRadioButton("Network Query");
   netQueryButton.setBackground(Color.lightGray);
   // The button is already set as selected below without an event, so this listener only runs on a
   // user click; the initial state relies on isQuery's default.
   netQueryButton.addActionListener(new AbstractAction() {
     public boolean isEnabled() { return true; }
       public void actionPerformed(ActionEvent e) {
         isQuery=true;//make default method querytype
         // Display the Net Query component
         cLayout.show(controlPanel, "NetQuery");
         // Set Button to "Send Query"
         _nQueryManager.setSendButtonText("Send Query");
       }
     });

   // Network Action
   netActionButton = new JRadioButton("Network Action");
   netActionButton.setBackground(Color.lightGray);
   netActionButton.addActionListener(new AbstractAction() {
     public boolean isEnabled() { return true; }
     public void actionPerformed(ActionEvent e) {
       isQuery=false;//make default method actiontype
       // Display the Net Action component
       cLayout.show(controlPanel, "NetAction");
       // Set Button to "Send Action"
       _nQueryManager.setSendButtonText("Send Action");
     }
   });

   grp.add(netQueryButton);
   grp.add(netActionButton);
   // Set after both buttons are in the group so the group keeps exactly one selected.
   netQueryButton.setSelected(true); // Default is "Network Query"
   p.add(netQueryButton);
   p.add(netActionButton);

   return p;
 }

  /**
   * Method that actually returns the Net Query panel. Simple as that.
   * The panel is broken up into two separate rows. In the first row
   * we have the Data Source that we are going to run our query on.
   * In the second row we have the optional test applied to the query
   * results, with buttons to edit and clear it.
   */
  public JPanel createNetQueryPanel() {

   // Outer Panel
   JPanel outerPanel = new JPanel();
   outerPanel.setLayout(new BorderLayout());
   outerPanel.setBackground(Color.lightGray);
   outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Net Query"));

   // 1st row
   JPanel dataPanel = new JPanel();
   dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
   dataPanel.setBackground(Color.lightGray);
   JLabel dataLabel = new JLabel("Data:");
   dataLabel.setFont(DisplayDefines.boldFont);

   _queryDataField = new JTextField();
   _queryDataField.setPreferredSize(new Dimension(300, 25));
   _queryDataField.setFont(DisplayDefines.defaultFont);
   // Read only: the text only ever comes from the Data Source Editor through
   // clickedOKOnMADdisplay.
   _queryDataField.setEditable(false);
   _queryDataField.setBackground(Color.white);

   _queryEditButton = new JButton("Edit...");
   _queryEditButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
   _queryEditButton.setBackground(Color.lightGray);
   _queryEditButton.setBorder(DisplayDefines.raisedBorder);
   _queryEditButton.setToolTipText("Select a host from Target List and then click on Edit");

   ActionListener editListener = new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       displayMethodWindow(); // method that pops up Data Source Editor
     }
   };
   _queryEditButton.addActionListener(editListener);

   dataPanel.add(dataLabel);
   dataPanel.add(_queryDataField);
   dataPanel.add(_queryEditButton);

   // 2nd row
   JPanel testPanel = new JPanel();
   testPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
   testPanel.setBackground(Color.lightGray);
   JLabel testLabel = new JLabel("Test:");
   testLabel.setFont(DisplayDefines.boldFont);

   _queryTestField = new JTextField();
   _queryTestField.setPreferredSize(new Dimension(250, 25));
   _queryTestField.setFont(DisplayDefines.defaultFont);
   _queryTestField.setEditable(false);
   _queryTestField.setBackground(Color.white);

   _queryTestButton = new JButton("Edit...");
   _queryTestButton.setBackground(Color.lightGray);
   _queryTestButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
   _queryTestButton.setBorder(DisplayDefines.raisedBorder);

   ActionListener testListener = new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       displayTestEditor(); // method that pops up Queary Test Editor
     }
   };
   _queryTestButton.addActionListener(testListener);

   // Clear button
   _queryClearButton = new JButton("Clear");
   _queryClearButton.setBackground(Color.lightGray);
   _queryClearButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
   _queryClearButton.setBorder(DisplayDefines.raisedBorder);

   ActionListener clearListener = new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       clearTestField();
     }
   };
   _queryClearButton.addActionListener(clearListener);

   testPanel.add(testLabel);
   testPanel.add(_queryTestField);
   testPanel.add(_queryTestButton);
   testPanel.add(_queryClearButton);

   // Add the two rows to the outer panel and we have the
   // Net Query Panel for nuance Hawk Console
   outerPanel.add("North", dataPanel);
   outerPanel.add("Center", testPanel);

   return outerPanel;
 }

 /**
  * Create Net Action Panel
  */
 public JPanel createNetActionPanel() {

   // Outer panel
   JPanel outerPanel = new JPanel();
   outerPanel.setLayout(new BorderLayout());
   outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
   outerPanel.setBackground(Color.lightGray);
   outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Net Action"));

   JPanel p = new JPanel();
   p.setLayout(new FlowLayout(FlowLayout.LEFT));
   p.setBackground(Color.lightGray);

   JLabel l = new JLabel("Action:");
   l.setFont(DisplayDefines.boldFont);

   _actionDataField = new JTextField();
   _actionDataField.setPreferredSize(new Dimension(275, 25));
   _actionDataField.setFont(DisplayDefines.defaultFont);
   _actionDataField.setText("");
   _actionDataField.setEditable(false);
   _actionDataField.setBackground(Color.white);

   _actionEditButton = new JButton("Edit...");
   _actionEditButton.setToolTipText("Select a host from Target List and then click on Edit");
   _actionEditButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
   _actionEditButton.setBackground(Color.lightGray);
   _actionEditButton.setBorder(DisplayDefines.raisedBorder);

   ActionListener editListener = new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       displayMethodWindow(); // method that pops up Data Source Editor
     }
   };
   _actionEditButton.addActionListener(editListener);

   p.add(l);
   p.add(_actionDataField);
   p.add(_actionEditButton);

   // Append the Action Panel info to the outer panel
   outerPanel.add("Center", p);

   return outerPanel;
 }

 public void displayMethodWindow() {
       // Get the Agent from where we want to get the data
   HawkHostNode hhn = _nQueryManager.getSelectedHost();
   // Each check warns and returns without opening the editor, so the stored selections stay
   // unchanged.
   if (hhn==null) {
           _frame.showWarningDialog("Please select an agent from the Target List.");
           return;
        }

        // host state 0 means the agent has expired
        if (hhn.getHostState() == StateDefines.NO_HEARTBEAT) {
           _frame.showWarningDialog("Agent - " + hhn + " has expired.\n" +
                    "Cannot retrieve MicroAgent descriptors from expired agents.\n" +
                    "Please select a 3.0 agent from the Target List.");
           return;
     }

        if (hhn.getAgentInstance() == null) {
           _frame.showWarningDialog("Need to Specify a 3.0 agent from which to get MicroAgent descriptors." +
                       "\nPlease select a 3.0 agent from the Target List.");
           return;
       }
       // The microagent follows isQuery but the invocation follows the radio button; both are
       // switched together by the two radio listeners, so they agree unless one is changed without
       // the other. The editor calls back clickedOKOnMADdisplay or clickedCancelOnMADdisplay,
       // which both call enableSelf.
       new NetQueryDataMAD(hhn, ((isQuery) ? _queryMaid:_actionMaid),
                           ((netQueryButton.isSelected()) ?
                            _queryDataSourceMi : _actionDataSourceMi), this);
 }

 /**
  * Method clears the Test Field.
  */
 public void clearTestField() {
   // Clearing the expression here turns getQueryType back from 2 to 0 for a query, and
   // displayTestEditor will start the next editor with no existing test.
   _queryTestExpression = null;
   _queryTestField.setText("");
   _queryTestField.validate();
 }

 /**
  * clickedOKOnMADdisplay
  */
  public void clickedOKOnMADdisplay(MicroAgentID maid,MethodInvocation mi, MethodDescriptor mdesc) {

    (netQueryButton.isSelected() ? _queryDataField:_actionDataField).setText(mi.toString());
    if (netQueryButton.isSelected()) _queryDataSourceMi = mi;
    else _actionDataSourceMi = mi;

    if (isQuery) {
      _queryMaid = maid;
      _queryMethDesc = mdesc;
    }
    else {
      _actionMaid = maid;
      _actionMethDesc = mdesc;
    }
    enableSelf();
  }

  /**
   * clickedCancelOnMADdisplay
   */
  public void clickedCancelOnMADdisplay() {
    enableSelf();
  }

  /**
   * Method starts the Query Editor
   */
  public void displayTestEditor() {
    // Data Source has not been Chosen
    if (_queryDataSourceMi==null) {
      _frame.showWarningDialog("Select a Data Source first !");
      return;
    }

    // Disables the whole frame while the test editor is open; it is passed this as its parent for
    // the modal dialog calls below.
    _frame.setEnabled(false);
    //Start Query Editor
    try {
      // The test is always built on the query data source, even when isQuery is false, because
      // only Net Query has a test. The builder reports back through stateChanged; if construction
      // throws, the catch below enables the frame again.
      _ruleTestBuilder = new RuleTestBuilder(_nQueryManager.getSelectedHost(),
                                             ((isQuery) ? _queryMaid:_actionMaid),
                                             _queryDataSourceMi.getMethodName(),
                                             _queryTestExpression, this, "Network Query Test Editor");
      _ruleTestBuilder.addChangeListener(this);
    } catch (Exception e) {
      _frame.setEnabled(true);
      _frame.showErrorDialog("Unable to create test builder!" + "\n\n" + e);
    }
  }

  /**
   * The usual state change method for input from the ruleTestEditor.
   */
  public void stateChanged(ChangeEvent e) {

    enableSelf();

    /**
     * build the infix string out of the test expression
     * and update test field with that string
     */
    String testExpressionString = "";
    // The builder is read before being cleared below; stateChanged must therefore only fire while
    // a builder from displayTestEditor is held, or this dereferences null. A null expression means
    // no test, and the field is blanked.
    _queryTestExpression = _ruleTestBuilder.getTestExpression();

    if (_queryTestExpression != null)
      testExpressionString = _queryTestExpression.infixString();

    _queryTestField.setText(testExpressionString);
    // Scrolls back to the start so the beginning of a long infix expression is visible in the
    // fixed width field.
    _queryTestField.setScrollOffset(0);

    _ruleTestBuilder = null;
  }

  // All these "get" methods will be used by the parent class
  // (NetQueryManager) to extract data and build the NetQuery/Action
  // request.

  public int getQueryType() {
    // Here's how we find the Query/Action Type:
    // 0 = query, 2 = query with test, 1 = action
    if (netQueryButton.isSelected()) {
      // The test only counts for a query: with an expression set, 2 is returned, without one 0.
      // Action ignores any leftover query test and always gives 1.
      return ((_queryTestExpression!=null) ? NetQueryManager.TEST : NetQueryManager.INFO);
    }
    else return NetQueryManager.ACTION;
  }
  public MethodInvocation getMethodInvocation() {
    return ((netQueryButton.isSelected()) ? _queryDataSourceMi : _actionDataSourceMi);
  }
  public MicroAgentID getMicroAgentID() {
    return ((isQuery) ? _queryMaid:_actionMaid);
  }
  public MethodDescriptor getMethodDescriptor() {
    return ((isQuery) ? _queryMethDesc : _actionMethDesc );
  }
  public HawkTestExpression getExpression() {
    return _queryTestExpression;
  }

  /**
   * Only makes the frame visible again; it does not re-enable a frame disabled by
   * displayTestEditor or suspend.
   */
  public void enableSelf() {
    _frame.setVisible(true);
  }

  /**
   * method to enable all data and test controls
   */
  public void enableAllControls() {
    _queryEditButton.setEnabled(true);
    _queryTestButton.setEnabled(true);
    _queryClearButton.setEnabled(true);
    _actionEditButton.setEnabled(true);
  }

  /**
   * method to disable all data and test controls
   */
  public void disableAllControls() {
    _queryEditButton.setEnabled(false);
    _queryTestButton.setEnabled(false);
    _queryClearButton.setEnabled(false);
    _actionEditButton.setEnabled(false);
  }

  //=======================================================================
  //              ModalDialogParentFrame Interface Implementation
  //=======================================================================
  public TopLevelFrame getFrame() {
    return _frame;
  }

  public void suspend() {
    // Called around modal dialogs that use this panel as parent; activate undoes it.
    _frame.setEnabled(false);
  }

  public void activate() {
    _frame.setEnabled(true);
  }
}
