/*
 * Holds one alert as the message display sees it: agent, alert ID, level, text, rulebase,
 * properties, and read, clear, purge, duplicate and retransmitted flags. Alongside the fields it
 * keeps a seven-entry display vector for a table row, filled once by constructDisplayVector in the
 * constructor. The methods read, unRead and clear keep entries 0 and 1 in step with their flags,
 * and getAlertText reads entry 6. Clearing also records a reason and a clear time, which
 * AlertDetailWindow and getMsgDetailText print.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.RuleBaseID;
import COM.TIBCO.hawk.display.ui.FormattedDate;

import java.util.Properties;
import java.util.Vector;

/**
 * This class temporarily holds details about a message that has arrived at
 * the display. Typically the details displayed in each row of the MessageDisplay
 */
public class AlertDisplayData {
    static final String CNAME = AlertDisplayData.class.getName();

    private AgentIdentifier _agentID;
    private Long _alertID;
    private boolean _clearedFlag;
    private boolean _readFlag;
    private boolean _purgeFlag;
	private boolean _duplicateFlag;
	private FormattedDate _alertGeneratedTime;
	private long _timeGeneratedAsMsec;
    private String _clearedReason;
	private boolean _retransmittedFlag = false;
	private FormattedDate _clearedTime;
	private RuleBaseID _ruleBaseID;
	private String _ruleName;
	private String _testName;
	private int _alertState;
	private String _alertText;
	private Properties _props;
    /**
     * The capacity comes from MessageDisplay.NUM_OF_COLUMNS, but entries exist only after
     * constructDisplayVector appends them, so setElementAt on entry 0 or 1 depends on that call
     * having run.
     */
    private Vector _displayVector = new Vector<Object>(MessageDisplay.NUM_OF_COLUMNS);
        //indexes 0 through 6 => readFlag, clearFlag,alertlevel,alertGeneratedTime,agentName,rulebase,alerttext

    public AlertDisplayData(AgentIdentifier aid, Long alertId, int alertstate, String alerttext,
						 	long timegenerated, RuleBaseID rid, Properties p) {
        _agentID = aid;
        _alertID = alertId;
		_props = p;

        _clearedFlag = false;
        _readFlag = false;
        _purgeFlag = false;
		_duplicateFlag = false;
		_timeGeneratedAsMsec = timegenerated;
		_alertGeneratedTime = new FormattedDate(timegenerated);
		_ruleBaseID = rid;
		_alertState = alertstate;
		_alertText = alerttext;

        // Runs last, after every field it copies has been set.
        constructDisplayVector();
    }

    /**
     * Updates entry 1 so the table row shows the alert as cleared; the clear time is a new
     * FormattedDate built at this call.
     */
    protected void clear(String clrReason) {
		_clearedFlag = true;
		_displayVector.setElementAt(new Boolean(_clearedFlag),1);
		_clearedReason = clrReason;
		_clearedTime = new FormattedDate();
    }

    protected void purge() {
        _purgeFlag = true;
    }

	protected void markAsDuplicate() {
		_duplicateFlag = true;
	}

    protected void read() {
        _readFlag = true;
        _displayVector.setElementAt(new Boolean(_readFlag),0);
    }

    protected void unRead() {
        _readFlag = false;
        _displayVector.setElementAt(new Boolean(_readFlag),0);
    }

	/**
	 * Sets only the cleared and purged flags; unlike clear, it changes neither display entry 1 nor
	 * the clear reason or time.
	 */
	public void markLegacyNotificationAsCleared() {
		_clearedFlag = true;
		_purgeFlag = true;
	}	

	public void retransmittedAlert() {
		_retransmittedFlag = true;
	}	

    public boolean isRead() {
        return _readFlag;
    }

    public boolean isCleared() {
        return _clearedFlag;
    }

    public boolean isPurged() {
        return _purgeFlag;
    }

    public boolean isActive() {
        return !_clearedFlag;
    }

	public boolean isDuplicate() {
        return _duplicateFlag;
    }

	public boolean isRetransmittedAlert() {
        return _retransmittedFlag;
    }	

	public long getTimeGeneratedAsMsec() {
    	return _timeGeneratedAsMsec;
    }

    public Long getAlertID() {
        return _alertID;
    }

    public AgentIdentifier getAgentID() {
        return _agentID;
    }

    public Vector getDisplayVector() {
        return _displayVector;
    }

	public RuleBaseID getRuleBaseID() {
		return _ruleBaseID;
	}	

	public String getClearReason() {
		return _clearedReason;
	}	

	public FormattedDate getClearTime() {
		return _clearedTime;
	}	

	/*
	* Callers of this routine have to set the boolean flags, alert id etc before calling this routine.
	*/
	protected void constructDisplayVector() {
		_displayVector.addElement(new Boolean(_readFlag));
		_displayVector.addElement(new Boolean(_clearedFlag));
		_displayVector.addElement(getAlertLevelString(_alertState));
		_displayVector.addElement(_alertGeneratedTime);
		_displayVector.addElement(_agentID.getHostName());
		_displayVector.addElement(_ruleBaseID.getName());
		_displayVector.addElement(_alertText);
	}

    /**
     * Maps the fixed states 0, 25, 50, 75 and 100 to level names; any other value, for example 30,
     * falls back to "ok".
     */
    protected String getAlertLevelString(int state) {
    	switch (state) {
    		case 0:
	    		return "ok";
    		case 25:
	    		return "alert-low";
    		case 50:
	    		return "alert-medium";
    		case 75:
	    		return "alert-high";
    		case 100:
	    		return "dead";
    		default: return "ok";
    	}
    }

	/**
	 * Read from display entry 6, which holds the text passed to the constructor.
	 */
	public String getAlertText() {
    	return (String)_displayVector.elementAt(6);
    }

	/**
	 * Returns the formatted generation time; AlertDetailWindow prints this as the alert generated
	 * time.
	 */
	public String toString() {
		return _alertGeneratedTime.toString();
	}

	public Properties getProperties() {
		return _props;
	}

	/**
  	* returns a string to display in the MessageDetailWindow.
   	*/
    public String getMsgDetailText() {
    	// Lays out the host name and IP, alert text, rulebase name, rule and test names, and the
    	// clear time and reason once cleared; the text and rulebase come from display entries 6
    	// and 5.
    	StringBuffer buf = new StringBuffer();
       	buf.append("Host - " + _agentID.getHostName() +  ", " + _agentID.getHostIP());
		buf.append("\n");
   		buf.append("Alert Text:\n");
       	buf.append((String)_displayVector.elementAt(6));
       	buf.append("\n");
   		buf.append("Rulebase - " + (String)_displayVector.elementAt(5));
		buf.append("\n");
		buf.append("Rule:\n");
		buf.append(_ruleName+ "\n");
		buf.append("Test:\n");
		buf.append(_testName + "\n");
		if (isCleared())
		{
			buf.append("Clear Time - " + _clearedTime + "\n");
			buf.append("Clear Reason:\n");
			buf.append(_clearedReason + "\n");
		}
		return buf.toString();
    }
}
