package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentID;

import com.oroinc.text.perl.MalformedPerl5PatternException;
import com.oroinc.text.perl.Perl5Util;

/**
 * This class holds data content and the methods to control filtering
 * alerts received from a particular TIBCO Hawk domain.
 */
public class AlertFilter
{
    // types
    final static String sStringType = "";
    
    // setting switches
    final static String sCURRENT = "CURRENT";
    final static String sON = "ON";
    final static String sOFF = "OFF";
    final static String sALL = "ALL";
    
    // The possible values for various setting switches of type 1
    static final String[] sChoices1 = new String[] { sCURRENT, sON, sOFF };
    // The possible values for various setting switches of type 2
    static final String[] sChoices2 = new String[] { sCURRENT, sALL };
    
    // The filter names
    final static String sNameAgentAlive = "Agent Alive";
    final static String sNameAgentDead = "Agent Dead";
    final static String sNameAlertHigh = "Alert High";
    final static String sNameAlertMedium = "Alert Medium";
    final static String sNameAlertLow = "Alert Low";
    final static String sNameInformation = "Information";
    final static String sNameRulebase = "Rulebase";
    final static String sNameHostName = "Host Name";
    final static String sNameHostDNSName = "Host DNS Name";

    /**
     * Returns alert agent host name regular expression used for filtering alerts
     * All if nothing specified
     **/
    public String getHostName()
    {
        // Null and empty both read back as ALL, so a caller cannot tell an unset filter from one
        // set to ALL.
        return (mHostName == null || mHostName.length() == 0)? sALL: mHostName;
    }

    /**
     * Returns alert agent host DNS name regular expression used for filtering alerts
     * All if nothing specified
     **/
    public String getHostDNSName()
    {
        return (mHostDNSName == null || mHostDNSName.length() == 0)? sALL: mHostDNSName;
    }

    /** All if nothing specified */
    public String getRulebase()
    {
        return (mRulebase == null || mRulebase.length() == 0)? sALL: mRulebase;
    }

    /** Agent Alive alerts filter */
    public String getAgentAliveActive()
    {
        // Reports ON or OFF only; the CURRENT and ALL switch values never come back from these
        // getters.
        return mAgentAliveActive ?  sON :  sOFF;
    }

    /** Agent Dead alerts filter */
    public String getAgentDeadActive()
    {
        return mAgentDeadActive ?  sON :  sOFF;
    }

    /** Alert High alerts filter */
    public String getAlertHighActive()
    {
        return mAlertHighActive ?  sON :  sOFF;
    }

    /** Alert Medium alerts filter */
    public String getAlertMediumActive()
    {
        return mAlertMediumActive ?  sON :  sOFF;
    }

    /** Alert Low alerts filter */
    public String getAlertLowActive()
    {
        return mAlertLowActive ?  sON :  sOFF;
    }

    /** Information alerts filter */
    public String getInformationActive()
    {
        return mInformationActive ?  sON :  sOFF;
    }

    public void setAgentAliveActive(String inSwitch)
    {
        // Only a case-insensitive ON enables the filter; null, OFF, CURRENT or any typo all turn
        // it off.
        mAgentAliveActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }

    public void setAgentDeadActive(String inSwitch)
    {
        mAgentDeadActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }

    public void setAlertHighActive(String inSwitch)
    {
        mAlertHighActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }

    public void setAlertMediumActive(String inSwitch)
    {
        mAlertMediumActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }

    public void setAlertLowActive(String inSwitch)
    {
        mAlertLowActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }

    public void setInformationActive(String inSwitch)
    {
        mInformationActive = inSwitch != null && inSwitch.equalsIgnoreCase(sON);
    }


    /** Host name of alert source */
    private String mHostName = null;
    /** Host DNS name of alert source */
    private String mHostDNSName = null;
    /** Rulebase name to filter alerts */
    private String mRulebase = null;
    /** Agent alive activity flag */
    private boolean mAgentAliveActive = true;
    /** Agent dead activity flag */
    private boolean mAgentDeadActive = true;
    /** Alert high activity flag */
    private boolean mAlertHighActive = true;
    /** Alert medium activity flag */
    private boolean mAlertMediumActive = true;
    /** Alert low activity flag */
    private boolean mAlertLowActive = true;
    /** Information activity flag */
    private boolean mInformationActive = false;
    /** Enclosed regular expressions? */
    private Perl5Util mPerl = null;


    public AlertFilter()
    {}

    /**
     * With true, host, DNS and rulebase filters are matched as Perl5 expressions; with false they
     * must equal the value exactly.
     */
    public AlertFilter(boolean inAllowPerl5)
    {
        if (inAllowPerl5)
        {
            mPerl = new Perl5Util();
        }
    }

    public void setHostName(String inHostName)
    throws MalformedPerl5PatternException
    {
        // Empty or ALL in any case is stored as null, so the filter check passes every host name.
        if (inHostName == null || inHostName.length() == 0 ||
            inHostName.equalsIgnoreCase(sALL))
        {
            mHostName = null; // means all
        }
        else
        {
            if (mPerl != null)
            {
                // The match result is ignored; the call only makes a bad pattern throw here before
                // it is stored, keeping the old value.
                mPerl.match(inHostName, sALL); // detect possible syntax error
            }
            mHostName = inHostName;
        }
    }

    /**
     * Same rules as setHostName: empty or ALL clears the filter, a bad Perl5 pattern throws and
     * leaves the old value.
     */
    public void setHostDNSName(String inHostDNSName)
    throws MalformedPerl5PatternException
    {
        if (inHostDNSName == null || inHostDNSName.length() == 0 ||
            inHostDNSName.equalsIgnoreCase(sALL))
        {
            mHostDNSName = null; // means all
        }
        else
        {
            if (mPerl != null)
            {
                mPerl.match(inHostDNSName, sALL); // detect possible syntax error
            }
            mHostDNSName = inHostDNSName;
        }
    }
    
    /**
     * Same rules as setHostName; an invalid pattern throws and the previous rulebase filter stays
     * in place.
     */
    public void setRulebase(String inRulebase)
    throws MalformedPerl5PatternException
    {
        if (inRulebase == null || inRulebase.length() == 0 ||
            inRulebase.equalsIgnoreCase(sALL))
        {
            mRulebase = null; // means all
        }
        else
        {
            if (mPerl != null)
            {
                mPerl.match(inRulebase, sALL); // detect possible syntax error
            }
            mRulebase = inRulebase;
        }
    }

    /**
     * @param inAgentID instance id of Agent ProxyAgent from which the alert is received
     * @param inState Alert state: value of 1 - Information,  2 - Low, 3 - Medium,
     *   4 - High, 999 - Agent Alive alert, 100 - Agent Dead alert
     * @param inRulebase rulebase name of TIBCO Hawk agent from which the alert is received
     * @return whether the alert passes the filter
     */
    synchronized boolean filterAlert(AgentID inAgentID, int inState, String inRulebase)
    {
        // Synchronized so the fields read here stay consistent with each other while one alert is
        // checked.
        boolean bResult = false;
        // All four conditions must hold: host name, DNS name, rulebase and an enabled state. A
        // null or empty field passes its condition, and so does ALL, which can only get here when
        // the field is set directly rather than through the setter.
        if ((mHostName == null || mHostName.length() <= 0 ||
            mHostName.equalsIgnoreCase(sALL) ||
            (mPerl != null? mPerl.match(mHostName, inAgentID.getName()):
                mHostName.equals(inAgentID.getName()))) &&
            (mHostDNSName == null || mHostDNSName.length() <= 0 ||
            mHostDNSName.equalsIgnoreCase(sALL) ||
            (mPerl != null? mPerl.match(mHostDNSName, inAgentID.getDns()):
                mHostDNSName.equals(inAgentID.getDns()))) &&
            (inRulebase == null || mRulebase == null ||
            mRulebase.length() <= 0 || mRulebase.equalsIgnoreCase(sALL) ||
            (mPerl != null? mPerl.match(mRulebase, inRulebase): mRulebase.equals(inRulebase))) &&
            ((inState == Publisher.STATE_INFORMATION && mInformationActive) ||
              (inState == Publisher.STATE_ALERT_LOW && mAlertLowActive) ||
              (inState == Publisher.STATE_ALERT_MEDIUM && mAlertMediumActive) ||
              (inState == Publisher.STATE_ALERT_HIGH && mAlertHighActive) ||
              (inState == Publisher.STATE_ALIVE && mAgentAliveActive) ||
              (inState == Publisher.STATE_DEAD && mAgentDeadActive)))
        {
            bResult = true;
        }
        return bResult;
    }
  
}
