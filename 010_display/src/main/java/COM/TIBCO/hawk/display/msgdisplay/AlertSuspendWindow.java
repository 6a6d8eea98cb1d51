package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.EditableComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
  Class to display a dialog when a user gets ready to suppress alerts.

 */
public class AlertSuspendWindow implements ModalDialogListener
{
    static final String CNAME = AlertSuspendWindow.class.getName();

    /**
     * The parent window.
     */
    private AlertDetailWindow _pFrame;

    /**
     * The text area for the reason.
     */
    private JTextArea _reasonTxtArea;

    /**
     * Combo box to view and edit interval
     */
    private EditableComboBox _suspendCombo;
    /**
     * The dialog for displaying everything.
     */
    private ModalDialog _dialog;

    /**
     * Constructor that builds and displays the suspension window.
     * 
     */
    public AlertSuspendWindow(AlertDetailWindow parent){
    	// The dialog is built and shown from the constructor, so creating this object is what
    	// opens the window.
    	_pFrame = parent;

	/*
	 * Create a new Panel
	 */
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout( new BoxLayout(outerPanel, BoxLayout.Y_AXIS) );
	outerPanel.setBorder(DisplayDefines.emptyBorder5);
	outerPanel.setBackground(Color.lightGray);
	outerPanel.add(createUserPanel());
	outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
	outerPanel.add(createReasonPanel());
	outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
	_dialog = new ModalDialog(parent.getFrame(), "Alert Suspend Window", outerPanel, this, true, false, false);
	// Sized at 425 by 300, which fits the 175 plus 250 pixel columns of the user panel.
	_dialog.activate(0, 0, 425, 300);
    }

    /**
     * The reason panel is static, and is maninly just a text area.
     */
    public JPanel createReasonPanel() {
	_reasonTxtArea = new JTextArea();
        _reasonTxtArea.setBackground(Color.white);
        _reasonTxtArea.setBorder(DisplayDefines.lightLoweredBorder);
        _reasonTxtArea.setText("");
        _reasonTxtArea.setEditable(true);
        JScrollPane scrollPanel = new JScrollPane(_reasonTxtArea);
        scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
	scrollPanel.setPreferredSize(new Dimension(350, 100));

        JPanel p = new JPanel() {
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        p.setLayout(new BorderLayout());
        p.setBackground(Color.lightGray);
	p.add("North", new StaticLabel("Reason For Suspension:"));
        p.add("Center", scrollPanel);
        return p;
    }

    /**
     * The user panel will display the user name and host name,
     * and lets the user choose the suspension period or store it as the default.
     */
    public JPanel createUserPanel() {
        InetAddress hostInfo = null;
        try {
            // If the local host cannot be resolved, hostInfo stays null and the label text below
            // shows the host as unknown.
            hostInfo = InetAddress.getLocalHost();
        } catch (UnknownHostException x) {
        }
	StaticLabel labelAuthor = new StaticLabel("Suspended By:",new Dimension(175,25));

	StaticLabel textAuthor = new StaticLabel(
	    "User "  + System.getProperty("user.name") +
	    " on host " + (hostInfo != null ? hostInfo.getHostName() : "unknown"),new Dimension(250,25));

	StaticLabel suspendFor = new StaticLabel("Suspend For [In minutes]:",new Dimension(175,25) );

	
	_suspendCombo = new EditableComboBox();
	_suspendCombo.addItem( String.valueOf(5) );
	_suspendCombo.addItem( String.valueOf(30) );
	_suspendCombo.addItem( String.valueOf(60) );
	_suspendCombo.addItem( String.valueOf(120) );
	_suspendCombo.addItem( String.valueOf(300) );
	_suspendCombo.addItem( String.valueOf(600) );
	_suspendCombo.addItem( String.valueOf(900) );
	_suspendCombo.addItem( String.valueOf(1200) );
	_suspendCombo.addItem( String.valueOf(1440) );
    _suspendCombo.setPreferredSize(new Dimension(75,25));
	_suspendCombo.setEditable(true);
	_suspendCombo.setEnabled(true);
	
	// Seeds the combo with the stored default, which may be a value not present in the preset
	// list.
	String intervalString = ""+StateDefines.getSuspendInterval();
	_suspendCombo.setText(intervalString);
	
	/**
	 * Action listener for the button that stores the current suspension period as the default.
	 */
	ActionListener al = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// Only an entry that parses as an int becomes the default; anything else is
				// dropped silently by the catch below.
				String s = (String) _suspendCombo.getSelectedItem();
				if( s != null)
				{
					int i = Integer.parseInt(s);
					StateDefines.setSuspendInterval(i);
					// Applies the preferences so the new default interval is stored along with the
					// rest of the preferences.
					HawkDisplay.getDisplay().getHawkPreferences().onApply();

				}
					
			} catch(Exception e){}
		}
	};
	
	JButton setAsDefaultButton = new JButton("Set as default");
	setAsDefaultButton.setBackground(Color.lightGray);
	setAsDefaultButton.addActionListener(al);
	
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setBackground(Color.lightGray);
        leftPanel.setBorder(null);
	leftPanel.setPreferredSize( new Dimension(175,75) );
		
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        centerPanel.setBackground(Color.lightGray);
        centerPanel.setBorder(null);
	centerPanel.setPreferredSize( new Dimension(250,75) );
	
	JPanel suspendComboBoxPanel = new JPanel();
	suspendComboBoxPanel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0) );
	suspendComboBoxPanel.setBackground(Color.lightGray);
	suspendComboBoxPanel.setBorder(null);
	suspendComboBoxPanel.add(_suspendCombo);
	suspendComboBoxPanel.add( new JLabel("  ") );
	suspendComboBoxPanel.add(setAsDefaultButton);
	
	leftPanel.add(labelAuthor);
	leftPanel.add(suspendFor);
	centerPanel.add(textAuthor);
	centerPanel.add(suspendComboBoxPanel);
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBackground(Color.lightGray);
	p.add("West", leftPanel);
	p.add("Center", centerPanel);
        return p;
    }

    /**
     * Validates the suspension period and passes it, with the reason, to the parent window.
     */
    public boolean onOk() {
	// The entry is read as minutes; a null or non-numeric entry is rejected with the same message.
	String value = (String)_suspendCombo.getSelectedItem();
	
	Long longVal;
	try {
	    longVal = new Long(value);
	} catch(NumberFormatException nfe) {
	     _dialog.showErrorDialog( "Invalid entry in field - \"Suspend For\".\nEnter an integer value greater than 0\n");
	    return false;
	}

	// Minutes to milliseconds, for example 30 becomes 30 * 60 * 1000 = 1,800,000. Zero and
	// negative entries fail the check below.
	long suspendTime = longVal.longValue() * 60L * 1000L;
	if(suspendTime <= 0) {
	    _dialog.showErrorDialog(
		"Invalid entry in field - \"Suspend For\".\nEnter an integer value greater than 0\n");
	    return false;
	}
	// The dialog closes before the parent is told, and only after the entry has passed validation.
	_dialog.close();
	_pFrame.clickedOKInSuspendWindow(getReasonTxt(), suspendTime);
	return true;
    }

    /**
     * Suspension was cancelled.
     */
    public void onCancel() {
	_dialog.close();
	_pFrame.clickedCancelInSuspendWindow();
    }

    /**
     * return the reason text
     */
    public String getReasonTxt() {
        // Looked up again instead of reused; as in createUserPanel, the host shows as unknown if
        // resolution fails.
        InetAddress hostInfo = null;
        try {
            hostInfo = InetAddress.getLocalHost();
        } catch (UnknownHostException x) {
        }
	StringBuffer buf = new StringBuffer();
	buf.append(
	    "Suspended By - User " + System.getProperty("user.name") +
	    " on host " + (hostInfo != null ? hostInfo.getHostName() : "unknown") + "\n" + 
	    "Suspended For - "+(String)_suspendCombo.getSelectedItem()+" minute(s) \n");
	buf.append("Reason For Suspension - " + _reasonTxtArea.getText());
	return buf.toString();
    }

    private class StaticLabel extends JLabel {
        StaticLabel(String x) {
	    this(x, new Dimension(100,25));
        }

        StaticLabel(String x, Dimension dim) {
            super(x);
            setVerticalTextPosition(JLabel.TOP);
            setPreferredSize(dim);
            setBackground(Color.lightGray);
        }
    }
}
