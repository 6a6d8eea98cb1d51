/*
 * Snapshot of one published alert. The constructor copies the state, text, ID, time and clear
 * reason from the PublisherAlert and records the console's domain and the agent's name. The event
 * properties object is shared with the source, not copied. Rule, data source, test and action are
 * read from those properties by key.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.publisher.PublisherAlert;

import com.tibco.hawkconsole.core.Alert;
import com.tibco.hawkconsole.core.MicroAgent;

import java.util.Date;
import java.util.Properties;

public class AlertImpl implements Alert {
    private HawkMonitorConsole mConsole;
    private MicroAgentImpl mMa;    

    private PublisherAlert   mAlert;
    private String mDomain;
    private String mAgentName = "";
    private String mAlertText;
    private int    mAlertState = 0;
    private long   mAlertID = 0;
    private Date   mTimeGenerated;

    private String mRuleBaseName = null;

	/**
	 * Public and shared with the PublisherAlert it came from; may be null.
	 */
	public Properties mPostAlertEventProperties = null;
	private String mReasonCleared;

    public AlertImpl(PublisherAlert alert, MicroAgentImpl ma, HawkMonitorConsole console) {
      mMa = ma;
      mConsole = console;
      mDomain = mConsole.getDomain();
      mAgentName = ma.getAgent().getName();
      mAlertState = alert.mAlertState;
      mAlertText = alert.mAlertText;
      mAlertID = alert.mAlertID;
      // The source time is wrapped in a Date as epoch milliseconds.
      mTimeGenerated = new Date(alert.mTimeGenerated);
      mPostAlertEventProperties = alert.mPostAlertEventProperties;
	  mReasonCleared = alert.mReasonCleared;
    }

    public MicroAgent getMicroAgent() {
        return mMa;
    }

    public int    getState() {
        return mAlertState;
    }

    public String getText() {
        return mAlertText;
    }

    public long   getID() {
        return mAlertID;
    }

    public Date   getTimestamp() {
        return mTimeGenerated;
    }

    public String getRuleBaseName() {
        return mRuleBaseName;
    }

    public String getRule() {
        // "NA" is returned only when there are no event properties at all; a missing "Rule" key
        // still returns null, and the DataSource, Test and Action getters follow the same rule.
        return (mPostAlertEventProperties == null)?
              "NA":
          (String)mPostAlertEventProperties.get("Rule");
    }

    public String getDataSource() {
        return (mPostAlertEventProperties == null)?
              "NA":
            (String)mPostAlertEventProperties.get("DataSource");
    }

    public String getTest() {
        return (mPostAlertEventProperties == null)?
              "NA":
            (String)mPostAlertEventProperties.get("Test");
    }

    public String getAction() {
        return (mPostAlertEventProperties == null)?
              "NA":
            (String)mPostAlertEventProperties.get("Action");
    }

    public String getReasonCleared() {
        return mReasonCleared;
    }

	public Properties getEventProperties() {
		return mPostAlertEventProperties;
	}

	public String getAgentName() {
		return mAgentName;
	}
    
  public String getDomain() {
    return mDomain;
	}
    
    public String toString() {
        // Pipe-separated summary; for example, "17 | 4 | Disk full | NA" for a HIGH alert with no
        // event properties.
        return getID() + " | " + getState() + " | " + getText() + " | " + getDataSource();
    }

}
