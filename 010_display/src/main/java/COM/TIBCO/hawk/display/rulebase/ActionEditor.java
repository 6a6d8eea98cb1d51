/*
 * Builds and runs a modal dialog for editing one rule-base action of a test, working on a copy of
 * the action so the original stays untouched until OK. A row of radio buttons switches a
 * CardLayout among input cards (alert, execute, notification, method, email, posted condition);
 * which cards exist, and whether a schedule panel is added, depend on whether the parent is a
 * TestEditor or an AdvancedTestEditor. On construction setTabbedPaneIndex loads an existing
 * invocation into the matching card. On OK, checkOK validates the selected card, builds a
 * MethodInvocation for a fixed microagent, renames the copy uniquely against its sibling actions
 * and passes it to the parent. Insert buttons open a popup of variable names that is spliced as
 * ${...} into the active field, while the method picker and the advanced editor disable this
 * dialog until their callbacks call activate.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkAction;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.console.rulebase.TestParameter;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.schedule.ScheduleChangedAction;
import COM.TIBCO.hawk.display.schedule.ScheduleComboBox;
import COM.TIBCO.hawk.display.ui.AdvanceModalDialog;
import COM.TIBCO.hawk.display.ui.AdvanceModalDialogListener;
import COM.TIBCO.hawk.display.ui.HIGConstraints;
import COM.TIBCO.hawk.display.ui.HIGLayout;
import COM.TIBCO.hawk.display.ui.InternalVariableMenu;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts both as the dialog's listener (onOk, onCancel, onAdvance) and as the parent frame for the
 * child windows it opens, so those children can disable and re-enable it through suspend and
 * activate.
 */
public class ActionEditor extends JPanel
      implements AdvanceModalDialogListener, ModalDialogParentFrame {
   static final String CNAME = ActionEditor.class.getName();

   /**
    * The dialog hosting this panel: an AdvanceModalDialog under a TestEditor, a plain ModalDialog
    * under an AdvancedTestEditor, and null if the constructor returned early.
    */
   private ModalDialog _dlg;
   /**
    * True when the parent is an AdvancedTestEditor; then the alert card and the alert and
    * post-condition buttons are left out, and the schedule panel is added.
    */
   private boolean isParentAdvancedTestEditor = false;

   private ModalDialogParentFrame _parentEditor;

   /**
    * alertButton stays null under an AdvancedTestEditor, which is why checkOK and selectedPopUp
    * test it for null; the other type buttons are always created.
    */
   private JRadioButton alertButton = null;
   private JRadioButton notificationButton = null;
   private JRadioButton executeButton = null;
   private JRadioButton methodButton = null;
   private JRadioButton mailButton = null;
   private JRadioButton postCdnButton = null;
   private JPanel controlPanel;
   private JPanel alertPanel;
   private JPanel notificationPanel;
   private JPanel executePanel;
   private JPanel methodPanel;
   private JPanel mailPanel;
   private JPanel postCndPanel;
   /**
    * Cards are keyed by the strings Alert, Execute, Notification, Method, Email and Post
    * Condition; the top buttons and setTabbedPaneIndex must use exactly these keys.
    */
   private CardLayout cLayout;
   private InsertableTextField _alertTextField;
   private InsertableTextField _notificationTextField;
   private InsertableTextField _executeTextField;
   private JTextField _methodSourceField;
   private JTextField _mailToField;
   private JTextField _mailSubjectField;
   private MailContentTextPane _mailContentField;
   private JTextField _mailCCField;
   private JTextField _mailBCCField;
   private JTextField _postCdnField;

   private ScheduleComboBox      _scheduleComboBox;
   private JRadioButton          _scheduleCheckBox;

   private JRadioButton _alertHigh;
   private JRadioButton _alertMedium;
   private JRadioButton _alertLow;

   /**
    * Sibling actions of the test, read only by fixDuplicateActionNames to keep names unique; may
    * be null or empty.
    */
   private Vector     _actions;

   /**
    * The action as passed in; it is read for its invocation and is renamed to an empty string only
    * when _modeInParent is set. All edits go to _clonedAction, which reaches the parent only on
    * OK.
    */
   private HawkAction _hawkAction;
   private HawkAction _clonedAction;

   private RuleDataSource _ruleDataSource;
   private HawkTest _editedTest;
   /**
    * When true, fixDuplicateActionNames blanks the original action's name before checking for
    * clashes.
    */
   private boolean         _modeInParent;
   /**
    * Filled from the TestParameter array by constructTestVariables and listed at the top of each
    * Insert popup.
    */
   private String[]        _testVariables;      // Test Parameter Names
   /**
    * Copied from the parent editor and fed to the schedule combo box; getScheduleNames hands the
    * same array back.
    */
   private String[]        _scheduleNames;


   final String EXTERN_VAR_MENUITEM= "External Variable" ;
   /**
    * Starts with ${, so selectedPopUp inserts it unchanged instead of wrapping it again.
    */
   final String EXTERN_VAR_PATTERN = "${External.<var name>}";

   /**
    * Builds the panel, suspends the parent, opens the dialog and gives focus to the matching
    * field. When params is null the constructor stops after storing its arguments, so no panel or
    * dialog is created.
    */
   public ActionEditor(RuleDataSource rds, Vector actions, 
         HawkAction a, boolean mode, TestParameter[] params, 
         ModalDialogParentFrame parent, HawkTest editedTest)
   {
      super();

      _ruleDataSource = rds;
      _parentEditor = parent;
      _actions = actions;
      _modeInParent = mode;
      _hawkAction = a;
      _editedTest = editedTest;

      if (params == null) { 
         return;
      }

      constructTestVariables(params);

      if ((parent instanceof AdvancedTestEditor)){
         isParentAdvancedTestEditor = true;
      }

      // An action with no invocation yet is copied by hand from its name, microagent name and null
      // invocation; otherwise clone() yields the editable copy. If cloning throws, only the
      // exception message is printed.
      if (_hawkAction.getMethodInvocation() == null) { 
         _clonedAction = new HawkAction( a.getName(), a.getMicroAgentName(),
               a.getMethodInvocation());

      } else {
         try{
            _clonedAction = (HawkAction)_hawkAction.clone();
         }
         catch (Exception e) {
            System.out.println(e.getMessage());
         }
      }

      final String title;
      // A TestEditor parent gives the plain title; any other parent is cast to AdvancedTestEditor
      // for its schedule names.
      if (parent instanceof TestEditor){
         title = "Action Editor";
         _scheduleNames = ( (TestEditor) parent).getScheduleNames();
      }
      else{
         title = "Advanced - Clear Action Editor";
         _scheduleNames = ( (AdvancedTestEditor) parent).getScheduleNames();
      }

      setLayout(new BorderLayout());
      setBorder(DisplayDefines.lightLoweredBorder);
      setBackground(Color.lightGray);

      cLayout = new CardLayout();
      controlPanel = new JPanel();
      controlPanel.setLayout(cLayout);
      controlPanel.setBorder(DisplayDefines.lightLoweredBorder);
      controlPanel.setBackground(Color.lightGray);

      // The alert card is added first, so under a TestEditor it is the card the CardLayout shows
      // by default; under an AdvancedTestEditor Execute is first instead.
      if (! isParentAdvancedTestEditor) {
         alertPanel = createAlertPanel();
         controlPanel.add(alertPanel, "Alert");
      }

      notificationPanel  = createNotificationPanel();
      executePanel       = createExecutePanel();
      methodPanel        = createMethodPanel();
      mailPanel          = createMailPanel();
      postCndPanel       = createPostCndPanel();
      controlPanel.add(executePanel, "Execute");
      controlPanel.add(notificationPanel,"Notification");
      controlPanel.add(methodPanel, "Method");
      controlPanel.add(mailPanel, "Email");

      if (! isParentAdvancedTestEditor) {
         controlPanel.add(postCndPanel,"Post Condition");
      }

      // createTopControls must run before setTabbedPaneIndex below, which selects the radio
      // buttons it creates.
      add("North", createTopControls());
      add("Center", controlPanel);

      // Only an AdvancedTestEditor parent gets a schedule panel; checkOK and onOk read its widgets
      // only in that case.
      if (_parentEditor instanceof AdvancedTestEditor) {
         add("South", createSchedulePanel());
      }

      // First pass fills the matching card from the existing invocation so the dialog is built on
      // that card; a new action opens on Alert, or on Notification under an AdvancedTestEditor.
      if (_clonedAction.getMethodInvocation() != null) { 
         setTabbedPaneIndex();
      }
      else if (! isParentAdvancedTestEditor) {
         cLayout.show(controlPanel, "Alert");
      }
      else {
         cLayout.show(controlPanel, "Notification");
      }

      // Under a TestEditor the dialog is an AdvanceModalDialog given this panel as its
      // AdvanceModalDialogListener, which is how onAdvance is reached; otherwise a plain
      // ModalDialog with OK and cancel handling only.
      if (!isParentAdvancedTestEditor){  
         _dlg = new AdvanceModalDialog(  getParentFrame(), title, this, this, false);
      } else{
         _dlg = new ModalDialog( getParentFrame(), title, this, this);
      }

      // The parent editor is disabled before the dialog shows; onOk and onCancel report back to it
      // through clickedOKInChildEditor or clickedCancelInChildEditor.
      _parentEditor.suspend();
      _dlg.setLocation(40,40);
      _dlg.setPreferredSize(635,425);
      _dlg.setResizable(true);
      _dlg.validate();
      _dlg.setVisible(true);

      // set the focus once the dialog is visible
      if (_clonedAction.getMethodInvocation() != null) { 
         setTabbedPaneIndex();
      }
      else if (! isParentAdvancedTestEditor) {
         cLayout.show(controlPanel, "Alert");
         // setFocus(-1) puts the caret at the end of whatever text the field currently holds.
         _alertTextField.setFocus(-1);
      }
      else {
         cLayout.show(controlPanel,"Notification");
         _notificationTextField.setFocus(-1);
      }

   }

   /**
    * Builds the Action Type radio row. Every button only flips the visible card, so nothing is
    * written to the action until OK. The visible buttons share one ButtonGroup, keeping a single
    * type selected, which checkOK and selectedPopUp rely on.
    */
   public JPanel createTopControls(){
      JPanel p = new JPanel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      p.setBackground(Color.lightGray);
      p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Action Type"));
      ButtonGroup grp = new ButtonGroup();
      if (! isParentAdvancedTestEditor) {
         alertButton = new JRadioButton("Alert");
         alertButton.setBackground(Color.lightGray);
         alertButton.addActionListener(
             new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Alert");
	        }
             });
         grp.add(alertButton);
         // Alert is preselected under a TestEditor; under an AdvancedTestEditor Notification is
         // selected at the end instead, and setTabbedPaneIndex may change either choice later.
         alertButton.setSelected(true);
         p.add(alertButton);
      }
      executeButton = new JRadioButton("Execute");
      executeButton.setBackground(Color.lightGray);
      executeButton.addActionListener(
             new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Execute");
	        }
	     });

      notificationButton = new JRadioButton("Notification");
      notificationButton.setBackground(Color.lightGray);
      notificationButton.addActionListener(
             new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Notification");
	        }
             });

      methodButton = new JRadioButton("Method");
      methodButton.setBackground(Color.lightGray);
      methodButton.addActionListener(
            new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Method");
	        }
             });

      mailButton = new JRadioButton("Email");
      mailButton.setBackground(Color.lightGray);
      mailButton.addActionListener(
            new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Email");
	        }
             });


      grp.add(executeButton);
      grp.add(notificationButton);
      grp.add(methodButton);
      grp.add(mailButton);
      p.add( executeButton);
      p.add( notificationButton);
      p.add( methodButton);
      p.add( mailButton);

      // postCdnButton is always created so checkOK can test it, but it joins the group and the row
      // only under a TestEditor.
      postCdnButton = new JRadioButton("Post Condition");
      postCdnButton.setBackground(Color.lightGray);
      postCdnButton.addActionListener(
            new AbstractAction() { 
	        public boolean isEnabled() { 
		   return true; 
	        }
	       
	        public void actionPerformed(ActionEvent e) {
                   cLayout.show(controlPanel,"Post Condition");
	        }
             });

      if (! isParentAdvancedTestEditor) {
         grp.add(postCdnButton);
         p.add(postCdnButton);

      }

      if (isParentAdvancedTestEditor){
         notificationButton.setSelected(true);
      }

      return p;
   }

   /**
    * Builds the Alert card: a message field with an Insert button on top and the High, Medium or
    * Low level choice below, defaulting to High. checkOKAlert maps the chosen level to
    * sendAlertHigh, sendAlertMedium or sendAlertLow.
    */
   public JPanel createAlertPanel(){
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Alert"));

      JLabel l = new BoldFaceLabel("Message:");

      _alertTextField = new InsertableTextField();
      _alertTextField.setPreferredSize(new Dimension(400,25));
      _alertTextField.setBackground(Color.white);
      _alertTextField.setFont(DisplayDefines.defaultFont);
      _alertTextField.setText("");

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));
      buttonPanel.setBackground(Color.lightGray);

      JLabel alertLevelLabel = new BoldFaceLabel("Alert Level:");
      ButtonGroup group = new ButtonGroup();
      _alertHigh = new JRadioButton("Alert High");
      _alertHigh.setBackground(Color.lightGray);
      _alertMedium = new JRadioButton("Alert Medium");
      _alertMedium.setBackground(Color.lightGray);
      _alertLow = new JRadioButton("Alert Low");
      _alertLow.setBackground(Color.lightGray);

      _alertHigh.setSelected(true);
      group.add(_alertHigh);
      group.add(_alertMedium);
      group.add(_alertLow);
      buttonPanel.add(alertLevelLabel);
      buttonPanel.add(_alertHigh);
      buttonPanel.add(_alertMedium);
      buttonPanel.add(_alertLow);

      InsertButton b = new InsertButton();

      JPanel cp = new JPanel();
      cp.setBackground(Color.lightGray);
      // Column widths 5, 90, 5, 0, 5, 75, 5 put the label in column 2, the field in column 4 and
      // the button in column 6; column 4 and row 4 get weight 1 so they absorb any extra space.
      // The notification and execute cards reuse this grid.
      int w1[] = { 5, 90, 5, 0, 5, 75, 5 };
      int h1[] = { 5, 25, 5, 0 };
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 4,1 );
      l1.setRowWeight( 4,1 );
      cp.setLayout( l1 );

      cp.add( l, c.rcwh( 2,2,1,1 ));
      cp.add( _alertTextField, c.rcwh( 2,4,1,1 ));
      cp.add( b, c.rcwh( 2, 6, 1, 1));


      outerPanel.add("North", cp);
      outerPanel.add("Center", buttonPanel);
      return outerPanel;
   }

   /**
    * Notification card with the same grid as the alert card; the field starts with placeholder
    * text, so OK succeeds without typing unless the user clears it.
    */
   public JPanel createNotificationPanel() {
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Notification"));

      JLabel l = new BoldFaceLabel("Message:");

      _notificationTextField = new InsertableTextField();
      _notificationTextField.setBackground(Color.white);
      _notificationTextField.setPreferredSize(new Dimension(400,25));
      _notificationTextField.setFont(DisplayDefines.defaultFont);
      _notificationTextField.setText("Notification Message");

      InsertButton b = new InsertButton();

      JPanel cp = new JPanel();
      cp.setBackground(Color.lightGray);
      int w1[] = { 5, 90, 5, 0, 5, 75, 5 };
      int h1[] = { 5, 25, 5, 0 };
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 4,1 );
      l1.setRowWeight( 4,1 );
      cp.setLayout( l1 );


      cp.add( l, c.rcwh( 2,2,1,1 ));
      cp.add( _notificationTextField, c.rcwh( 2,4,1,1 ));
      cp.add( b, c.rcwh( 2, 6, 1, 1));

      outerPanel.add("Center", cp);

      return outerPanel;
   }

   /**
    * Execute card: a command-line field with an Insert button; checkOKExecute sends its text as
    * the command argument of execute on the Custom microagent.
    */
   public JPanel createExecutePanel() {
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Execute"));

      JLabel l = new BoldFaceLabel("Execute:");

      _executeTextField = new InsertableTextField();
      _executeTextField.setPreferredSize(new Dimension(400,25));
      _executeTextField.setBackground(Color.white);
      _executeTextField.setFont(DisplayDefines.defaultFont);
      _executeTextField.setText("");

      InsertButton b = new InsertButton();

      JPanel cp = new JPanel();
      cp.setBackground(Color.lightGray);
      int w1[] = { 5, 90, 5, 0, 5, 75, 5 };
      int h1[] = { 5, 25, 5, 0 };
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 4,1 );
      l1.setRowWeight( 4,1 );
      cp.setLayout( l1 );


      cp.add( l, c.rcwh( 2,2,1,1 ));
      cp.add( _executeTextField, c.rcwh( 2,4,1,1 ));
      cp.add( b, c.rcwh( 2, 6, 1, 1));

      outerPanel.add("Center", cp);

      return outerPanel;
   }

   /**
    * Method card: a read-only field showing the chosen invocation and an Edit button that opens
    * the method picker through displayMethodWindow. The label column is 150 wide instead of 90 to
    * fit the longer caption.
    */
   public JPanel createMethodPanel()
   {
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Method"));

      JLabel l = new BoldFaceLabel("Method Invocation:");

      _methodSourceField = new JTextField();
      _methodSourceField.setPreferredSize(new Dimension(375,25));
      _methodSourceField.setBackground(Color.white);
      _methodSourceField.setFont(DisplayDefines.defaultFont);
      _methodSourceField.setText("");
      // Not editable because the invocation is set only by the picker callback
      // clickedOKOnMethodDisplay or by setTabbedPaneIndex.
      _methodSourceField.setEditable(false);
      JButton editButton = new JButton("Edit...");
      editButton.setBackground(Color.lightGray);
      editButton.setMargin(new Insets(5,5,5,5));
      editButton.setPreferredSize(new Dimension(50,25));
      editButton.setBackground(Color.lightGray);
      editButton.setBorder(DisplayDefines.raisedBorder);

      ActionListener editListener =
            new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  displayMethodWindow();
               }
            };

      editButton.addActionListener(editListener);

      JPanel cp = new JPanel();
      cp.setBackground(Color.lightGray);
      int w1[] = { 5, 150, 5, 0, 5, 75, 5 };
      int h1[] = { 5, 25, 5, 0 };
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 4,1 );
      l1.setRowWeight( 4,1 );
      cp.setLayout( l1 );


      cp.add( l, c.rcwh( 2,2,1,1 ));
      cp.add( _methodSourceField, c.rcwh( 2,4,1,1 ));
      cp.add( editButton, c.rcwh( 2, 6, 1, 1 ));

      outerPanel.add("Center", cp);
      return outerPanel;
   }

   /**
    * Email card in three columns: fixed 100-wide captions on the left, the fields stacked in a
    * one-column grid in the middle and an Insert button on the right. As selectedPopUp shows, that
    * Insert button feeds only the content pane.
    */
   public JPanel createMailPanel()
   {
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Email"));

      JPanel pLeft = new JPanel();
      pLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
      pLeft.setBackground(Color.lightGray);
      pLeft.setPreferredSize(new Dimension(100, 225));
      pLeft.setMaximumSize(new Dimension(100, 225));

      JLabel lTo = new BoldFaceLabel("To:");
      lTo.setPreferredSize(new Dimension(100, 25));
      JLabel lSubject = new BoldFaceLabel("Subject:");
      lSubject.setPreferredSize(new Dimension(100, 25));
      JLabel lContent = new BoldFaceLabel("Content:");
      lContent.setPreferredSize(new Dimension(100, 25));
      JLabel lBCC  = new BoldFaceLabel("BCC:");
      lBCC.setPreferredSize(new Dimension(100, 25));
      JLabel lCC  = new BoldFaceLabel("CC:");
      lCC.setPreferredSize(new Dimension(100, 25));

      pLeft.add(lTo);
      pLeft.add(lCC);
      pLeft.add(lBCC);
      pLeft.add(lSubject);
      // Caption order To, CC, BCC, Subject, Content matches grid rows 2, 4, 6, 8 and 10 below.
      pLeft.add(lContent);

      outerPanel.add("West", pLeft);

      _mailToField = new JTextField();
      _mailToField.setPreferredSize(new Dimension(415, 100));
      _mailToField.setBackground(Color.white);
      _mailToField.setFont(DisplayDefines.defaultFont);
      _mailToField.setText("");

      _mailCCField = new JTextField();
      _mailCCField.setPreferredSize(new Dimension(415, 100));
      _mailCCField.setBackground(Color.white);
      _mailCCField.setFont(DisplayDefines.defaultFont);
      _mailCCField.setText("");

      _mailBCCField = new JTextField();
      _mailBCCField.setPreferredSize(new Dimension(415, 100));
      _mailBCCField.setFont(DisplayDefines.defaultFont);
      _mailBCCField.setBackground(Color.white);
      _mailBCCField.setText("");

      _mailSubjectField = new JTextField();
      _mailSubjectField.setPreferredSize(new Dimension(415, 100));
      _mailSubjectField.setBackground(Color.white);
      _mailSubjectField.setFont(DisplayDefines.defaultFont);
      _mailSubjectField.setText("");

      _mailContentField = new MailContentTextPane();

      JPanel cp = new JPanel();
      int w1[] = { 0 };
      // Rows 2, 4, 6 and 8 are 25 high for the single-line fields; row 10 is sized 0 and weighted
      // 1, so the content pane takes whatever height is left.
      int h1[] = { 5, 25, 5, 25, 
         5, 25, 5, 25, 5, 0, 5 };
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 1,1 );
      l1.setRowWeight( 10,1 );
      cp.setLayout( l1 );

      cp.add( _mailToField, c.rcwh( 2,1,1,1 ));
      cp.add( _mailCCField, c.rcwh( 4,1,1,1 ));
      cp.add( _mailBCCField, c.rcwh( 6,1,1,1 ));
      cp.add( _mailSubjectField, c.rcwh( 8,1,1,1 ));
      cp.add( _mailContentField, c.rcwh( 10,1,1,1 ));

      outerPanel.add("Center", cp);

      JPanel pRight = new JPanel();
      pRight.setLayout(new FlowLayout(FlowLayout.LEFT));
      pRight.setBackground(Color.lightGray);
      pRight.setPreferredSize(new Dimension(90, 175));
      pRight.setMaximumSize(new Dimension(90, 175));

      InsertButton b = new InsertButton();
      // Five 25-high blank labels push the Insert button down the right column toward the content
      // pane.
      JLabel filler1 = new JLabel(" ");
      filler1.setPreferredSize(new Dimension(80, 25));
      JLabel filler2 = new JLabel(" ");
      filler2.setPreferredSize(new Dimension(80, 25));
      JLabel filler3 = new JLabel(" ");
      filler3.setPreferredSize(new Dimension(80, 25));
      JLabel filler4 = new JLabel(" ");
      filler4.setPreferredSize(new Dimension(80, 25));
      JLabel filler5 = new JLabel(" ");
      filler5.setPreferredSize(new Dimension(80, 25));

      pRight.add(filler1);
      pRight.add(filler2);
      pRight.add(filler3);
      pRight.add(filler4);
      pRight.add(filler5);

      pRight.add(b);

      outerPanel.add("East", pRight);

      return outerPanel;
   }

   /**
    * Posted condition card: a single name field with no Insert button, so selectedPopUp has no
    * branch for this card.
    */
   public JPanel createPostCndPanel(){
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
      outerPanel.setBackground(Color.lightGray);
      outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Condition Name"));

      JLabel l = new BoldFaceLabel("Name:");

      _postCdnField = new JTextField();
      _postCdnField.setPreferredSize(new Dimension(400,25));
      _postCdnField.setBackground(Color.white);
      _postCdnField.setFont(DisplayDefines.defaultFont);
      _postCdnField.setText("");

      JPanel cp = new JPanel();
      cp.setBackground(Color.lightGray);
      int w1[] = { 5, 90, 5, 0, 5};
      int h1[] = { 5, 25,  0};
      HIGLayout l1 = new HIGLayout( w1,h1 );
      HIGConstraints c = new HIGConstraints();
      l1.setColumnWeight( 4,1 );
      l1.setRowWeight( 3,1 );
      cp.setLayout( l1 );


      cp.add( l, c.rcwh( 2,2,1,1 ));
      cp.add( _postCdnField, c.rcwh( 2,4,1,1 ));

      outerPanel.add("Center", cp);
      return outerPanel;
   }

   /**
    * Schedule row for an AdvancedTestEditor parent: a Use schedule toggle and an editable combo of
    * the parent's schedule names. The toggle's clicks go to a ScheduleChangedAction bound to the
    * combo, which is also given the copy's current schedule for its initial state. onOk stores the
    * combo's item only if the toggle is on.
    */
   public JPanel createSchedulePanel()
   {
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.setBackground(Color.lightGray);
      p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Schedule"));

      _scheduleComboBox = new ScheduleComboBox(_scheduleNames);
      _scheduleComboBox.setEditable(true);

      ScheduleChangedAction scheduleChangedAction = 
            new ScheduleChangedAction(_scheduleComboBox);

      String schedule = _clonedAction.getSchedule();

      _scheduleCheckBox = new JRadioButton("Use schedule: ");
      _scheduleCheckBox.setBackground(Color.lightGray);
      _scheduleCheckBox.addActionListener(scheduleChangedAction);
      scheduleChangedAction.setSchedule(_scheduleCheckBox, schedule);
      p.add("West", _scheduleCheckBox);
      p.add("Center", _scheduleComboBox);

      return p;
   }

   /**
    * Validates through checkOK, which on success has already written the new invocation and name
    * into the copy. For an AdvancedTestEditor parent the schedule is then taken from the combo or
    * cleared, the copy goes to the parent and the dialog is hidden. On failure it returns false
    * and leaves the dialog up; most failing checks show a warning first.
    */
   public boolean onOk() {
      if(checkOK()) {
         if (_parentEditor instanceof TestEditor) {
            ((TestEditor)_parentEditor).clickedOKInChildEditor(_clonedAction);
         }
         else if (_parentEditor instanceof AdvancedTestEditor) {
            if (_scheduleCheckBox.isSelected()) {
               _clonedAction.setSchedule((String)_scheduleComboBox.getSelectedItem());
            }
            else {
               _clonedAction.setSchedule(null);
            }

            ((AdvancedTestEditor)_parentEditor).clickedOKInChildEditor(_clonedAction);
         }
         // Close the dialog
         _dlg.setVisible(false);
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * The copy is dropped: the parent is told to cancel and the dialog is hidden, leaving the
    * original action as it was.
    */
   public void onCancel(){
      if (_parentEditor instanceof TestEditor) {
         ((TestEditor)_parentEditor).clickedCancelInChildEditor();
      }
      else if (_parentEditor instanceof AdvancedTestEditor) {
         ((AdvancedTestEditor)_parentEditor).clickedCancelInChildEditor();
      }
      _dlg.setVisible(false);

   }

   /**
    * Two stages: under an AdvancedTestEditor the schedule combo must first pass
    * isValidScheduleName, with the toggle state passed along; then the checker for the selected
    * action type runs. Returns false if no type button is selected.
    */
   public boolean checkOK() {
      // Check to make sure Schedules pass format tests
      if (isParentAdvancedTestEditor) {
         if (!_scheduleComboBox.isValidScheduleName(_scheduleCheckBox.isSelected(),true))
         {
            return false;
         }
      }

      // alertButton is null under an AdvancedTestEditor, so it is tested for null before it is
      // read.
      if( !isParentAdvancedTestEditor && alertButton != null && alertButton.isSelected()) {
         return checkOKAlert();
      } else if (notificationButton.isSelected()) {
         return checkOKNotify();
      } else if (executeButton.isSelected()) {
         return checkOKExecute();
      } else if (methodButton.isSelected()) {
         return checkOKMethodInvocation();
      } else if (mailButton.isSelected()) {
         return checkOKMailInvocation();
      } else if (postCdnButton.isSelected()) {
         return checkOKPostedConditiontion();
      }
      return false;
   }

   /**
    * Rejects an empty field; otherwise it wraps the text as the single command argument of execute
    * on COM.TIBCO.hawk.microagent.Custom. Whitespace-only text is accepted because, unlike the
    * posted condition name, the field is not trimmed.
    */
   public boolean checkOKExecute() {
      if( _executeTextField.getText().equals("") || _executeTextField.getText().equals(null) ) {
         displayWarning("Input the name of the command to execute");                                         
         return false;
      } else {
         String cmdStr = new String( _executeTextField.getText());
         DataElement[] args = new DataElement[1];
         args[0] = new DataElement("command",cmdStr);
         MethodInvocation mi = new MethodInvocation("execute", args);
         updateClonedAction( "COM.TIBCO.hawk.microagent.Custom", mi);
         return true;
      }
   }

   /**
    * Builds sendNotification with one alertMsg argument on the RuleBaseEngine microagent;
    * setTabbedPaneIndex reads the same argument name back, so the two must agree.
    */
   public boolean checkOKNotify() {
      if( _notificationTextField.getText().equals("") || _notificationTextField.getText().equals(null) ) {
         displayWarning( "Message field cannot be empty !");
         return false;
      } else {
         DataElement[] args = new DataElement[1];
         args[0] = new DataElement("alertMsg", new String(_notificationTextField.getText()));
         MethodInvocation mi = new MethodInvocation("sendNotification", args);
         updateClonedAction("COM.TIBCO.hawk.microagent.RuleBaseEngine", mi);
         return true;
      }
   }

   /**
    * Uses the same alertMsg argument as notifications, with the method name chosen by the level
    * radio buttons; for example, Medium selected gives a sendAlertMedium invocation carrying the
    * field's text.
    */
   public boolean checkOKAlert() {
      if( _alertTextField.getText().equals("") || _alertTextField.getText().equals(null)) {
         displayWarning( "Alert Message field cannot be empty !");
         return false;
      } else {
         DataElement[] args = new DataElement [1];
         args[0] = new DataElement("alertMsg", new String(_alertTextField.getText()));
         MethodInvocation mi = null;

         if (_alertHigh.isSelected()) {
            mi = new MethodInvocation("sendAlertHigh", args);
         }
         else if (_alertMedium.isSelected()) {
            mi = new MethodInvocation("sendAlertMedium", args);
         }
         else if (_alertLow.isSelected()) {
            mi = new MethodInvocation("sendAlertLow", args);
         }
         updateClonedAction("COM.TIBCO.hawk.microagent.RuleBaseEngine", mi);
         return true;
      }
   }

   /**
    * Only checks that the copy carries an invocation, whether it was picked in the method window
    * or loaded from the original action. It then rebuilds that invocation from its method name and
    * arguments under the copy's current microagent name.
    */
   public boolean checkOKMethodInvocation() {

      String maid = _clonedAction.getMicroAgentName();

      //check again weather user has selected any method
      if ( _clonedAction.getMethodInvocation() == null) {
         displayWarning("No method is specified!");

         return false;
      }
      else {
         MethodInvocation mi = new MethodInvocation( _clonedAction.getMethodInvocation().getMethodName(), _clonedAction.getMethodInvocation().getArguments());
         updateClonedAction( maid, mi);
         return true;
      }
   }

   /**
    * Only To is required; CC, BCC, Subject and Content are sent as given, empty or not, as the
    * five arguments of sendMail. Their names must match the ones setTabbedPaneIndex reads back.
    */
   public boolean checkOKMailInvocation(){
      if( _mailToField.getText().equals("") || _mailToField.getText().equals(null)) {
         displayWarning( "Enter the address to the mail will be sent.");
         return false;
      } else {
         DataElement[] args = new DataElement[5];
         args[0] = new DataElement("To", new String(_mailToField.getText()));
         args[1] = new DataElement("CC", new String(_mailCCField.getText()));
         args[2] = new DataElement("BCC", new String(_mailBCCField.getText()));
         args[3] = new DataElement("Subject", new String(_mailSubjectField.getText()));
         args[4] = new DataElement("Content", new String(_mailContentField.getText()));
         MethodInvocation mi = new MethodInvocation("sendMail", args);
         updateClonedAction("COM.TIBCO.hawk.microagent.RuleBaseEngine", mi);

         return true;
      }

   }

   /**
    * Accepts a trimmed, non-empty condition name that is not already posted in the rulebase, then
    * posts it through postCondition with a PostedConditionValue argument.
    */
   public boolean checkOKPostedConditiontion() {
      String pcName = _postCdnField.getText();
      pcName = pcName.trim();
      if( pcName.equals("") || pcName.equals(null)) {
         displayWarning( "Posted condition name cannot be empty !");
         return false;
      } else {
         // isOk marks the case where the original action already posts this very name, for example
         // editing an action that posted X and keeping X. The uniqueness checks are then skipped
         // so the action's own condition does not count as a clash.
         boolean isOk = false;
         MethodInvocation mi  = _hawkAction.getMethodInvocation();
         if (mi != null && mi.getMethodName().equals("postCondition")){
            DataElement[] args = mi.getArguments();
            // Expects the first argument of an existing postCondition invocation to hold a
            // PostedConditionValue, the shape this method writes below.
            PostedConditionValue pcV = (PostedConditionValue)args[0].getValue();
            if (pcV.getName().equals(pcName)){
               isOk = true;
            }
         }

         if (!isOk) {
            // Two sources are searched: the names the rulebase already reports as posted, and the
            // PostedConditionValue objects collected from the current rule. The second is matched
            // with Vector.contains and so through PostedConditionValue's equals.
            String[] pcList = _ruleDataSource.getRuleBase().getPostedConditions();
            for (int i=0; i < pcList.length; i++) {
               if (pcName.equals(pcList[i])) {
                  displayWarning( "Posted condition "+ pcName + " already exist in the rulebase !");
                  return false;
               }
            }

            PostedConditionValue pcToTest = new PostedConditionValue(pcName);
            Vector postedConditions = new Vector();
            _ruleDataSource.getRule().fillPostedConditions(postedConditions, null);
            if (postedConditions.contains(pcToTest)){
               displayWarning( "Posted condition "+ pcName + " already exist in the rulebase !");
               return false;
            }
         }

         DataElement[] args = new DataElement[1];
         args[0] = new DataElement("conditionName", new PostedConditionValue(pcName));
         mi = new MethodInvocation("postCondition", args);
         updateClonedAction("COM.TIBCO.hawk.microagent.RuleBaseEngine", mi);

         return true;
      }
   }

   /**
    * Stores the microagent and invocation in the copy and derives the action name from the
    * invocation's string form; an escalation time of 30 puts the prefix "[After 30 seconds ] "
    * before it. The name is then made unique by fixDuplicateActionNames, and every successful
    * checker ends here.
    */
   public void updateClonedAction(String microAgentName, MethodInvocation mi) {
      _clonedAction.setMicroAgentName(microAgentName);
      _clonedAction.setMethodInvocation(mi);
      if( _clonedAction.getEscalationTime() > 0) {
         int tm = _clonedAction.getEscalationTime();
         _clonedAction.setName( "[After " + tm + " seconds ] " + mi.toString());
      } else {
         _clonedAction.setName( mi.toString());
      }
      fixDuplicateActionNames();

   }

   /**
    * Disables this dialog and opens the method picker on the copy's microagent and current
    * invocation; clickedOKOnMethodDisplay or clickedCancelOnMethodDisplay re-enable it through
    * activate.
    */
   public void displayMethodWindow() {
      _dlg.setEnabled(false);
      new ActionMAD( _ruleDataSource.getHawkHostNode(), _ruleDataSource.getHawkHostNode().getMicroAgentID(_clonedAction.getMicroAgentName()), _clonedAction.getMethodInvocation(), this, null);
   }

   /**
    * Called by the picker with the chosen microagent and invocation. They go straight into the
    * copy, and checkOKMethodInvocation later turns them into the final invocation. The scroll
    * offset is reset so the start of a long invocation string stays visible.
    */
   public void clickedOKOnMethodDisplay( MicroAgentID maid, MethodInvocation mi) {
      _clonedAction.setMicroAgentName(maid.getName());
      _clonedAction.setMethodInvocation(mi);
      _methodSourceField.setText( mi.toString());
      _methodSourceField.setScrollOffset(0);
      activate();
   }

   public void clickedCancelOnMethodDisplay() {
      activate();
   }


   // fills the card matching the cloned action's MethodInvocation and shows it
   public void setTabbedPaneIndex() {
      // The field that gets the caret and focus at the end; it starts as the alert field, which is
      // null under an AdvancedTestEditor, hence the null check below.
      JTextField defaultComponent = _alertTextField;

      MethodInvocation mi = _clonedAction.getMethodInvocation();
      // A card is chosen only when both the method name and the microagent match; execute on
      // RuleBaseEngine, for instance, falls through to the Method card. Arguments are found by
      // name, so their order does not matter and a missing one leaves an empty string.
      if(mi.getMethodName().equals("execute") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.Custom")) {
         DataElement[] args = mi.getArguments();
         String exeStr = "";
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("command"))
               exeStr = (String)args[i].getValue();
         }
         defaultComponent = _executeTextField;
         _executeTextField.setText(exeStr);
         _executeTextField.setScrollOffset(0);
         executeButton.setSelected(true);
         cLayout.show(controlPanel, "Execute");
      } else if( mi.getMethodName().equals("sendNotification") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         DataElement[] args = mi.getArguments();
         String alertMsg = "";
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("alertMsg"))
              alertMsg = (String)args[i].getValue();
         }

         defaultComponent = _notificationTextField;
         _notificationTextField.setText( alertMsg);
         _notificationTextField.setScrollOffset(0);
         notificationButton.setSelected(true);
         cLayout.show( controlPanel, "Notification");
      } else if( mi.getMethodName().equals("sendAlertHigh") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         DataElement[] args = mi.getArguments();
         String alertMsg = "";
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("alertMsg"))
               alertMsg = (String)args[i].getValue();
         }
         defaultComponent = _alertTextField;

         // The alert widgets exist only under a TestEditor; under an AdvancedTestEditor an alert
         // invocation leaves the current card in place and nothing gets focus.
         if (!isParentAdvancedTestEditor) {
            _alertHigh.setSelected(true);
            _alertTextField.setText( alertMsg);
            _alertTextField.setScrollOffset(0);
            alertButton.setSelected(true);

            cLayout.show( controlPanel, "Alert");
         }
      } else if( mi.getMethodName().equals("sendAlertMedium") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         DataElement[] args = mi.getArguments();
         String alertMsg = "";
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("alertMsg"))
               alertMsg = (String)args[i].getValue();
         }
         defaultComponent = _alertTextField;

         if (!isParentAdvancedTestEditor) {
            _alertMedium.setSelected(true);
            _alertTextField.setText( alertMsg);
            _alertTextField.setScrollOffset(0);

            alertButton.setSelected(true);
            cLayout.show( controlPanel, "Alert");
         }
      } else if( mi.getMethodName().equals("sendAlertLow") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         DataElement[] args = mi.getArguments();
         String alertMsg = "";
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("alertMsg"))
               alertMsg = (String)args[i].getValue();
         }
         defaultComponent = _alertTextField;

         if (!isParentAdvancedTestEditor) {
            _alertLow.setSelected(true);
            _alertTextField.setText( alertMsg);
            _alertTextField.setScrollOffset(0);
            alertButton.setSelected(true);
            cLayout.show( controlPanel, "Alert");
         }
      } else if( mi.getMethodName().equals("sendMail") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         String mailTo = "";
         String mailCC = "";
         String mailBcc = "";
         String mailSubject = "";
         String mailContent = "";

         DataElement[] args = mi.getArguments();
         for(int i = 0; i < args.length; i++) {
            if( args[i].getName().equals("To"))
               mailTo = (String)args[i].getValue();
            else if( args[i].getName().equals("BCC"))
               mailBcc = (String)args[i].getValue();
            else if( args[i].getName().equals("CC"))
               mailCC = (String)args[i].getValue();
            else if( args[i].getName().equals("Subject"))
               mailSubject = (String)args[i].getValue();
            else if( args[i].getName().equals("Content"))
               mailContent = (String)args[i].getValue();

         }
         defaultComponent = _mailToField;
         _mailToField.setText( mailTo);
         _mailBCCField.setText( mailBcc);
         _mailCCField.setText( mailCC);
         _mailSubjectField.setText( mailSubject);
         _mailContentField.setText( mailContent);

         mailButton.setSelected(true);
         cLayout.show(controlPanel, "Email");

      } else if(mi.getMethodName().equals("postCondition") && _clonedAction.getMicroAgentName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")) {
         // Null arguments are skipped; the field takes the name held by the conditionName
         // argument's PostedConditionValue.
         DataElement[] args = mi.getArguments();
         for(int i = 0; i < args.length; i++) {
            if (args[i] != null) {
               DataElement de = args[i];
               if( args[i].getName().equals("conditionName")) {
                  PostedConditionValue pc = (PostedConditionValue)args[i].getValue();
                  _postCdnField.setText(pc.getName());
               }
            }
         }
         defaultComponent = _postCdnField;
         _postCdnField.setScrollOffset(0);
         postCdnButton.setSelected(true);

         cLayout.show( controlPanel, "Post Condition");

      } else { // Catch other methods here
         // Any other method and microagent pair lands on the Method card, where
         // checkOKMethodInvocation can resubmit it unchanged.
         DataElement[] args = mi.getArguments();
         for(int i = 0; i < args.length; i++) {
            if (args[i] != null) {
               Object o = args[i].getValue();
               String oString;
               if (o instanceof String) {
                  oString = (String) o;
               }
               else {
                  oString = "" +o;
               }
               _methodSourceField.setText(oString);
            }
         }

         // The field ends up with the invocation's string form, the same text updateClonedAction
         // uses for the action name.
         _methodSourceField.setText(mi.toString());
         _methodSourceField.setScrollOffset(0);

         methodButton.setSelected(true);
         cLayout.show(controlPanel, "Method");
      }

      // The caret goes to the end of the loaded text, so a 12-character command leaves it at 12,
      // and the field requests focus; the constructor repeats the whole call once the dialog is
      // visible.
      if (defaultComponent != null) { 
         int end = defaultComponent.getText().length();
         defaultComponent.select(end, end);
         defaultComponent.getCaret().setVisible(true);
         defaultComponent.requestFocus();
      }     
   }

   /**
    * Appends :1, :2 and so on to the copy's name until no sibling action has that name; each clash
    * restarts the scan over all siblings. Example: a copy named N with siblings N and N:1 becomes
    * N:1 on the first pass, clashes again and ends as N:2. The suffix is always added to the base
    * name, so N:1:1 never forms.
    */
   public void fixDuplicateActionNames() {
      // The original action's name is blanked first, so if the original is among the siblings it
      // cannot clash with its own edited copy.
      if( _modeInParent) {
         _hawkAction.setName("");
      }

      String name = _clonedAction.getName();

      // With no siblings, a null or empty list, the name is kept as it is.
      if( _actions != null && _actions.size() > 0) {
         boolean foundFlag = false;
         int idx = 0;
         do {
            foundFlag = false;
            for( int i = 0; i < _actions.size(); i++) {
               HawkAction a = (HawkAction)_actions.elementAt(i);
               String aname = a.getName();
               if( name.equals(aname)) {
                  name = _clonedAction.getName() + ":" + ++idx;
                  foundFlag = true;
                  break;
               }
            }
         }
         while( foundFlag);
      }

      _clonedAction.setName( name);
   }

   /**
    * Disables the dialog and opens the advanced editor on the copy with this panel as parent; both
    * of its callbacks below simply re-enable and reshow the dialog.
    */
   public void onAdvance(){
      _dlg.setEnabled(false);
      new AdvancedActionEditor( _clonedAction, this);
   }

   public void clickedCancelInAdvancedEditor() {
      activate();
   }

   public void clickedOKInAdvancedEditor() {
      activate();
   }

   /**
    * Receives a popup item's action command and splices it into the field of the selected card. A
    * bare name such as cpu becomes " ${cpu}" with a leading space; text already starting with ${,
    * like the external variable pattern, goes in unchanged. Null or empty commands are ignored,
    * and the Method and Post Condition cards receive nothing.
    */
   public void selectedPopUp(String str) {
      if (str == null || str.equals("")) {
         return;
      }

      String insertionStr;
      if (str.startsWith("${")){
         insertionStr = str;
      }
      else {
         insertionStr = " ${"+str+"}";
      }

      // Each insertText call also appends one trailing space after the inserted text.
      if (executeButton.isSelected()) {
         _executeTextField.insertText(insertionStr);
      }
      else if (notificationButton.isSelected()) {
         _notificationTextField.insertText(insertionStr);
      }
      else if (alertButton != null && alertButton.isSelected()) {
         _alertTextField.insertText(insertionStr);
      }
      else if (mailButton != null && mailButton.isSelected()) {
         _mailContentField.insertText(insertionStr);
      }
   }

   /**
    * Copies only the parameter names; a null array leaves _testVariables null.
    */
   public void constructTestVariables(TestParameter[] params){
      if (params == null){
         return;
      }

      _testVariables = new String[params.length];
      for (int i = 0; i < params.length; i++) {
         _testVariables[i] = new String( params[i].getName());
      }
   }

   // ModalDialogParentFrame methods

   public void suspend() {
      // Children disable this dialog through suspend and restore it through activate, which also
      // brings the dialog back into view.
      _dlg.setEnabled(false);
   }

   public void activate() {
      _dlg.setEnabled(true);
      _dlg.setVisible(true);
   }

   public TopLevelFrame getParentFrame()
   {
      // Frame of the parent editor, used as the owner when the dialog is created; it stays null if
      // the parent is neither editor type.
      TopLevelFrame frame = null;
      if (_parentEditor instanceof TestEditor)
         frame = ((TestEditor)_parentEditor).getFrame();
      else if (_parentEditor instanceof AdvancedTestEditor)
         frame = ((AdvancedTestEditor)_parentEditor).getFrame();

      return frame;
   }

   /**
    * Frame of this dialog itself, which displayWarning and displayError use to show their
    * messages.
    */
   public TopLevelFrame getFrame(){
      return _dlg.getFrame();
   }

   public String[] getScheduleNames() {
      // Returns the array held by this panel, not a copy.
      return _scheduleNames;
   }

   public String[] getTestParameterNames() {
      return _testVariables;
   }

   private void displayWarning(String msg) {
      getFrame().showWarningDialog(msg);
   }

   private void displayError(String msg) {
      getFrame().showErrorDialog(msg);
   }

   /**
    * Label with the bold display font, used for every field caption in the cards.
    */
   private class BoldFaceLabel extends JLabel{
      BoldFaceLabel(String label){
         super(label);
         setFont(DisplayDefines.boldFont);

      }
   }

   // Inner Classes ------------------------------------

   private class InsertableTextField extends JTextField implements FocusListener {
      /**
       * Pending caret position: setFocus records it and focusGained applies it once, then resets
       * it to -1 so later focus changes keep the user's own caret. It starts at 0, so a first
       * focus gain without setFocus puts the caret at the start.
       */
      int insertTextCarect = 0;
      InsertableTextField() {
         addFocusListener(this);

      }

      /**
       * Inserts at the caret plus one trailing space, then aims the caret just past the inserted
       * text. Example: caret at 4 and " ${x}" (5 characters) leave the caret at 9, just before the
       * added space.
       */
      public void insertText(String str){
         int caretPosition = getCaretPosition();
         select(caretPosition, caretPosition);

         replaceSelection(str + ' '); 
         caretPosition += str.length();
         setFocus(caretPosition);
      }

      /**
       * A negative position means the end of the text; the caret itself is placed later by
       * focusGained, not here.
       */
      public void setFocus(int caretPosition) {
         if( caretPosition < 0)
            caretPosition = getText().length();

         validate();
         repaint();
         insertTextCarect = caretPosition;
         requestFocus();
         getCaret().setVisible(true);
      }

      public void focusGained(FocusEvent e) {
         if(insertTextCarect >= 0) {
            select(insertTextCarect, insertTextCarect);
            insertTextCarect = -1;
         }
      }                                  


      public void focusLost(FocusEvent e) { }

   }

   /**
    * Button that builds a fresh popup on each mouse click, so the menu always reflects the current
    * test variables and the test's clear-on-timer setting; chosen items route their action command
    * to selectedPopUp.
    */
   public class InsertButton extends JButton {

      JPopupMenu popUpMenu;
      MenuItemlistener menuItemListener = new MenuItemlistener();

      public InsertButton() {
         super("Insert...");

         setPreferredSize(DisplayDefines.BUTTONSIZE_75);
         setBorder(DisplayDefines.raisedBorder);
         setBackground(Color.lightGray);


         MouseAdapter mouseClickListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               createPopup(e);
            }
         };

         addMouseListener(mouseClickListener);
      }

      public void createPopup(MouseEvent e) {
         popUpMenu = new JPopupMenu();
         add(popUpMenu);

         //list the test variables unless opened from an advanced test
         //editor whose test clears on a timer
         if (!(isParentAdvancedTestEditor && 
               _editedTest.getClearOnTimer() != 0))
         {
            // _testVariables is set whenever this button exists, because the constructor stops
            // before building any panel when params is null.
            for (int i = 0; i < _testVariables.length ; i++) {
               JMenuItem  mi =  new JMenuItem(_testVariables[i]);
               mi.setActionCommand(_testVariables[i]);
               mi.addActionListener(menuItemListener);
               popUpMenu.add(mi);
            }
            popUpMenu.addSeparator();
         }

         //now display list of internal variables
         popUpMenu.add(new InternalVariableMenu(menuItemListener));

         popUpMenu.addSeparator();
         JMenuItem  mi =  new JMenuItem(EXTERN_VAR_MENUITEM);
         // The command carries the external variable pattern itself, so selectedPopUp inserts it
         // verbatim and the user then replaces the placeholder.
         mi.setActionCommand(EXTERN_VAR_PATTERN);
         mi.addActionListener(menuItemListener);
         popUpMenu.add(mi);

         //display the popup menu
         popUpMenu.show(this, e.getX() , e.getY());

      }

      /**
       * One listener per button, shared by all of its items, including those of the internal
       * variable submenu.
       */
      class MenuItemlistener implements ActionListener {
         public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            selectedPopUp(cmd);
         }
      }
   }

   /**
    * Scroll pane around a JTextPane that offers the same setText, getText and insertText calls as
    * the other fields, so the mail content can span several lines yet be handled like them.
    */
   private class MailContentTextPane extends JScrollPane {
      JTextPane textPane = new JTextPane();

      MailContentTextPane() {
         super();
         textPane.setFont(DisplayDefines.defaultFont);
         textPane.setText("");

         this.setPreferredSize(new Dimension(415, 75));
         setBorder(DisplayDefines.lightLoweredBorder);
         getViewport().add(textPane);
      }

      /**
       * Moves the caret to the end of the new text, so 20 characters of content leave it at 20.
       */
      public void setText(String str) {
         textPane.setText(str);
         int caretPosition = str.length();
         textPane.select(caretPosition, caretPosition);
      }

      public String getText() {
         return textPane.getText();
      }

      /**
       * Same insertion as InsertableTextField.insertText, but without moving the caret past the
       * text or requesting focus afterwards.
       */
      public void insertText(String str) {
         int caretPosition = textPane.getCaretPosition();
         textPane.select(caretPosition, caretPosition);
         textPane.replaceSelection(str + ' ');
         setEnabled(true);
      }
   }
}
