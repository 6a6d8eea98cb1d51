/*
 * Shows one alert's details in a dialog and lets the user suspend that alert on its agent. The
 * dialog has five stacked panels: agent, alert text, rulebase properties, generation and clear
 * times, and buttons. The constructor builds the panels, wraps them in a ModalDialog, then fills
 * them through setTextAreaValues, which can be called again to show another AlertDisplayData in
 * the same window. Suspending opens an AlertSuspendWindow whose OK or Cancel callbacks come back
 * here, and _suspendWindow stays non-null while it is open. A confirmed suspension invokes
 * suspendAlert on the agent's RuleBaseEngine microagent, then refreshes the time panel a second
 * later.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkEvent;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.CursorFocusComponent;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.HyperlinkedTextArea;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.ExecuteSystemCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class is responsible for creating an AlertDetailWindow instance.
 * The AlertDetailWindow constructs 5 panels namely - agent information panel,
 * alerttext panel, rulebase information panel, timegenerated panel and finally
 * the button panel.
 * The agentinformation panel is where the agent info is displayed.
 * The rulebase info panel is where the rulebase name, datasource, data index
 * test, rule info, action info and the remaining alert properties are displayed.
 * The alerttext panel is the panel where the alerttext is displayed. The
 * alerttext is hyperlinked and displayed to the user.
 */
public class AlertDetailWindow  implements ModalDialogListener, CursorFocusComponent {
    static final String CNAME = AlertDetailWindow.class.getName();

    private HelpTextArea _agentTxtArea;
    private HyperlinkedTextArea _alertTxtArea;
    private HelpTextArea _ruleBaseTxtArea;
    private HelpTextArea _timeGenTxtArea;
    /**
     * Enabled only for an uncleared alert whose agent is found in the collection and is not
     * legacy; disabled again after a successful suspension.
     */
    private JButton _suspendButton;
    /**
     * Set by suspend() and reset to null by both suspend-window callbacks, so non-null means a
     * suspend window is waiting for OK or Cancel.
     */
    private AlertSuspendWindow _suspendWindow = null;
    private ModalDialog _dialog;
    /**
     * The alert currently shown; replaced on each setTextAreaValues call and read by every
     * set...Txt method and by the suspend path.
     */
    private AlertDisplayData _aData;
    /**
     * Source of the host collection used to map the alert's agent ID to a HawkHostNode.
     */
    private HawkEvent _hEvent;

    /**
     * Basic constructor - Creates a AlertDetailWindow instance with the
     * agent information panel, rulebase information panel, alert text panel
     * and the bottom panel with the buttons used in thie window.
     */
    public AlertDetailWindow(TopLevelFrame frame, AlertDisplayData adata, HawkEvent hev) {
        // Stored first because setTextAreaValues, run at the end of the constructor, reaches it
        // through isLegacyAgent.
        _hEvent = hev;

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel,BoxLayout.Y_AXIS));
        outerPanel.setBorder(DisplayDefines.emptyBorder5);
        outerPanel.setBackground(Color.lightGray);

        // The create methods also assign the text-area and button fields, so they must run before
        // setTextAreaValues writes into them.
        outerPanel.add(createAgentInfoPanel());
        outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
        outerPanel.add(createAlertTextPanel());
        outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
        outerPanel.add(createRuleBaseInfoPanel());
        outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
        outerPanel.add(createTimeGeneratedPanel());
        outerPanel.add(Box.createRigidArea(new Dimension(1,10)));
        outerPanel.add(constructBottomPanel());
        outerPanel.add(Box.createRigidArea(new Dimension(1,10)));

        // The dialog must exist before setTextAreaValues runs, because that method calls
        // _dialog.getFrame() and may show an error dialog.
        _dialog = new ModalDialog(frame,"Alert Detail Window",outerPanel,this,false,false,false);
        _dialog.activate(0,0,500,575);
        
		setTextAreaValues(adata);
    }

	/**
	 * Both dialog callbacks leave the frame enabled, as the suspend-window callbacks also do.
	 */
	public boolean onOk() {
    	_dialog.getFrame().setEnabled(true);
    	return true;
	}    	
	
	public void onCancel() {
    	_dialog.getFrame().setEnabled(true);
	}    	
	
    /**
     * Basic routine for creating the bottom panel. This is where the "Suspend" and
     * "Done" buttons are placed.
     */
    public JPanel constructBottomPanel() {
        //construct the bottom panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);
        buttonPanel.setBackground(Color.lightGray);

 		JButton doneButton = new JButton("Done");
        ActionListener doneListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _dialog.ok();
				_dialog.getFrame().activate();
            }
        };
        doneButton.addActionListener(doneListener);
        doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
 		doneButton.setBorder(DisplayDefines.raisedBorder);
		doneButton.setBackground(Color.lightGray);

        // The suspend listener only opens the AlertSuspendWindow; the call to the agent happens
        // later, in clickedOKInSuspendWindow.
        _suspendButton = new JButton("Suspend Alert");
        ActionListener suspendListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                suspend();
            }
        };
        _suspendButton.addActionListener(suspendListener);
        _suspendButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
 		_suspendButton.setBorder(DisplayDefines.raisedBorder);
		_suspendButton.setBackground(Color.lightGray);

    	buttonPanel.add(_suspendButton);
    	buttonPanel.add(doneButton);
        return buttonPanel;
    }

    /**
     * Basic routine for creating the agent information panel.
     */
    public JPanel createAgentInfoPanel() {
        //Agent Info - TextArea
        _agentTxtArea = new HelpTextArea();

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.setPreferredSize(new Dimension(400,75));
		p.add("North",new StaticLabel("Agent Info:"));
		p.add("Center",_agentTxtArea);
		return p;
	}

    /**
     * Basic routine for creating the rulebase information panel.
     */
    public JPanel createRuleBaseInfoPanel() {
        _ruleBaseTxtArea = new HelpTextArea();

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.setPreferredSize(new Dimension(400,175));
		p.add("North",new StaticLabel("Rulebase Details:"));
		p.add("Center",_ruleBaseTxtArea);
		return p;
	}

    /**
     * Basic routine for creating the alert text panel.
     */
    public JPanel createAlertTextPanel() {
        // Only this area is wrapped in a JScrollPane below; the three HelpTextAreas are added to
        // their panels directly.
        _alertTxtArea = new HyperlinkedTextArea(this);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.setPreferredSize(new Dimension(400,150));
		p.add("North",new StaticLabel("Alert Text:"));
		p.add("Center",new JScrollPane(_alertTxtArea));
		return p;
	}

    /**
     * Basic routine for creating the Time Generated panel.
     */
    public JPanel createTimeGeneratedPanel() {
        _timeGenTxtArea = new HelpTextArea();

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.setPreferredSize(new Dimension(400,125));
		p.add("North",new StaticLabel("Alert/Clear Details:"));
		p.add("Center",_timeGenTxtArea);
		return p;
	}

     /**
     * Set the values in the Agent Info, Rulebase Info, Time Generated
     * and Alert Text areas from the given alert data.
     */
    public void setTextAreaValues(AlertDisplayData adata) {
	   	// Refuses to switch alerts while a suspend window is open, because that window's OK would
	   	// then suspend the newly shown alert rather than the one it was opened for.
	   	if (_suspendWindow != null) {
			_dialog.showErrorDialog("Unable to activate Alert Detail Window.\nDismiss Alert Suspend Window and retry.\n");
	   		return;
	   	}	

    	// The setters below all read _aData, so it is assigned before them.
    	_aData = adata;			
    	setAgentInfoTxt();
    	setRuleBaseTxt();
    	setTimeGenTxt();
    	setAlertTxt();
    	
    	// Suspension is offered only for an active alert on a known, non-legacy agent; for
    	// example, a cleared alert, or an agent missing from the collection, leaves the button
    	// disabled.
    	if (_aData.isCleared() || isLegacyAgent())
    		_suspendButton.setEnabled(false);
    	else
    		_suspendButton.setEnabled(true);

		_suspendButton.validate();		
		_dialog.getFrame().setEnabled(true);
    }

	/**
	 * Treats an agent missing from the event's host collection as legacy, so alerts from unknown
	 * agents cannot be suspended from this window.
	 */
	public boolean isLegacyAgent()
	{
		HawkHostNode hhn = _hEvent.getCollection().lookUpHostInCollection(_aData.getAgentID());
		if (hhn != null)
			return hhn.isLegacy();
		return true;			
	}	

    public void setAgentInfoTxt() {
		_agentTxtArea.setText("");
		_agentTxtArea.setText(_aData.getAgentID().toString());
    }

	/**
	 * Static, filled lazily on first use and shared by every window; lists the keys already
	 * printed in the fixed lines.
	 */
	static Vector _excludeProps = null;
    /**
     * Prints the rulebase name and five fixed properties first, then each other property as "key -
     * value" in the Hashtable enumeration order of Properties, which is unsorted. A missing fixed
     * property prints as "null", for example "Test - null".
     */
    public void setRuleBaseTxt() {
    	_ruleBaseTxtArea.setText("");
        StringBuffer buf = new StringBuffer();
		buf.append("Rulebase - " + _aData.getRuleBaseID().getName() + "\n");
		buf.append("Rule - " + _aData.getProperties().getProperty("Rule") + "\n");
		buf.append("Test - " + _aData.getProperties().getProperty("Test") + "\n");
		buf.append("Data Source - " + _aData.getProperties().getProperty("DataSource") + "\n");
		buf.append("Data Index - " + _aData.getProperties().getProperty("DataIndex") + "\n");
		buf.append("Action - " + _aData.getProperties().getProperty("Action") + "\n");
		
		if (_excludeProps == null) {
			_excludeProps = new Vector();
			_excludeProps.addElement("RuleBase");
			_excludeProps.addElement("Rule");
			_excludeProps.addElement("Test");
			_excludeProps.addElement("DataSource");
			_excludeProps.addElement("DataIndex");
			_excludeProps.addElement("Action");
		}			
		
		Properties properties = _aData.getProperties();
		for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			// RuleBase is excluded as well; the rulebase line is taken from getRuleBaseID, so a
			// RuleBase property is not printed a second time.
			if (!_excludeProps.contains(key)) {
				buf.append(key + " - " + properties.getProperty(key) + "\n");
			}				
		}			
		
		_ruleBaseTxtArea.setText(buf.toString());
    }

    public void setAlertTxt() {
    	_alertTxtArea.setText(_aData.getAlertText());
	}
	
    /**
     * The generated time comes from AlertDisplayData.toString, which returns the formatted
     * generation time; the clear time and clear reason are added only once the alert is cleared.
     */
    public void setTimeGenTxt() {
    	_timeGenTxtArea.setText("");
        StringBuffer buf = new StringBuffer();

		buf.append("Alert ID - " + _aData.getAlertID() + "\n");	
		buf.append("Alert Generated Time - " + _aData.toString() + "\n");	
		if (_aData.isCleared()) {
			buf.append("Clear Time - " + _aData.getClearTime() + "\n");
			buf.append("Clear Reason - ");
			buf.append(_aData.getClearReason() + "\n");
		}
		_timeGenTxtArea.setText(buf.toString());
    }

 	/**
 	 * Opens the suspend dialog and records it; the alert itself is not touched until the user
 	 * confirms.
 	 */
 	public void suspend()
 	{
		_suspendWindow = new AlertSuspendWindow(this);
    }       	

	public void clickedCancelInSuspendWindow() 
	{
		_suspendWindow = null;
		_dialog.getFrame().setEnabled(true);
	}	

	/**
	 * Runs the agent call before _suspendWindow is cleared, so the window still counts as open
	 * while suspendAlert shows any error dialog.
	 */
	public void clickedOKInSuspendWindow(String reason, long time) 
	{
		suspendAlert(reason,time);					
		_suspendWindow = null;
		_dialog.getFrame().setEnabled(true);		
	}	

	/**
	 * Does nothing when the agent is not in the collection. Otherwise it invokes suspendAlert on
	 * the RuleBaseEngine microagent with AlertID, Time and Reason arguments. A thrown exception
	 * shows a warning, and a MicroAgentException returned as data shows an error; both return
	 * early and leave the button enabled.
	 */
	public void suspendAlert(String reason, long time) {
		HawkHostNode hhn = _hEvent.getCollection().lookUpHostInCollection(_aData.getAgentID());
		if (hhn != null) {

			MicroAgentID maid = hhn.getMicroAgentID("COM.TIBCO.hawk.microagent.RuleBaseEngine");
	        MicroAgentData mad = null;
			try {

				DataElement args[] = new DataElement[3];
				args[0] = new DataElement("AlertID",_aData.getAlertID());
				args[1] = new DataElement("Time",new Long(time));
				args[2] = new DataElement("Reason",reason);
        	   	
				MethodInvocation mi = new MethodInvocation("suspendAlert",args);		
				mad = hhn.invoke(maid, mi);
			} catch (Exception e) {				
				_dialog.showWarningDialog("Unable to suspend alert...\n"+e);
				return;
			}

			// A null result counts as success.
			if (mad != null)
			{
				Object maData = mad.getData();
				if (maData instanceof MicroAgentException) {
					
					_dialog.showErrorDialog("Unable to suspend alert...\n"+((MicroAgentException)maData).getMessage());
					return;
				}
			}
			// On success, a helper thread redraws the time panel after one second, so a clear
			// recorded on _aData in the meantime shows up; the button is disabled to stop a second
			// request.
			new Thread(new UpdateWindow(),"UpdateWindow").start();
			_suspendButton.setEnabled(false);
		}
	}	

	/**
	 * Reactivates the dialog only when no suspend window is open, but always re-enables its frame.
	 */
	public void makeVisible()
 	{
		if (_suspendWindow == null)
			_dialog.activate();
		_dialog.getFrame().setEnabled(true);			
	}	
	
    /**
     * Runs the configured browser as one command line: the browser, a space, then the url. A null
     * or empty browser setting shows an error dialog instead.
     */
    public void startBrowser(String url) {
    	String urlBrowser = StateDefines.getUrlBrowser();
    	if (urlBrowser == null || (urlBrowser != null && urlBrowser.length() == 0)) {
			_dialog.showErrorDialog("No browser specified.\nPlease specify one in Preference's Web Browser tab.\n");
		} else {
    		new ExecuteSystemCommand(StateDefines.getUrlBrowser() + " " + url);
    	}
    }

    TopLevelFrame getFrame() {
    	return _dialog.getFrame();
    }

	/**
	 * Quietly ignored until the constructor has created _dialog.
	 */
	public void setCursor(Cursor cursor) {	    		
	    if (_dialog == null)
	    	return;
    	_dialog.setCursor(cursor);
	}	

	/**
	 * Sleeps one second, ignoring any interruption, then rebuilds the time panel text from _aData.
	 */
	class UpdateWindow implements Runnable {
		public void run() {
			try {
				Thread.sleep(1000);
		   	} catch (InterruptedException ie) {}
		    setTimeGenTxt();
	    }
	}

	/**
	 * Panel heading label with a default preferred size of 100 by 25 and a light gray background.
	 */
	private class StaticLabel extends JLabel {
		StaticLabel(String x) {
			this(x,new Dimension(100,25));
		}	
		
		StaticLabel(String x, Dimension dim) {
			super(x);
			setVerticalTextPosition(JLabel.TOP);
			setPreferredSize(dim);
			setBackground(Color.lightGray);
		}
	}
}
