package COM.TIBCO.hawk.ami;

/**
 * AmiAlertType Class
 *
 * An AmiAlertType defines the type of alert emitted from the microagent.  The AmiSession
 * AmiConstants class defines the AmiAlertType's the agent can send.
 * 
 * The alert types impact Hawk alert processing in the Alert method and Display, and
 * are sent to management scripts in the Alert script.
 *
 * @see AmiSession
 */
public class AmiAlertType {

    /**
     * @memdesc the Alert type name 
     */
    private String m_type;

    /**
     * toString()
     *
     * @return The Alert type name.
     */
    public String toString()
    {
        return m_type;
    }

    /**
     * fromString
     *
     * A factory method to create AmiAlertType based on the type name String passed in.
     * Valid string values are INFO, WARNING, and ERROR.
     *
     * Any other string passed in makes the AmiAlertType an INFO alert type.
     *
     * @return An AmiAlertType for the specified string.
     */
    public static AmiAlertType fromString(String type)
    {
        // Never returns null. A null or unrecognised name gives INFO, and matching is case
        // sensitive, so "warning" or "Error" also give INFO.
        AmiAlertType amiType = null;
        if (type == null)
        {
            amiType = AmiConstants.ALERT_TYPE_INFO;
        }
        else if (type.equals("INFO"))
        {
            amiType = AmiConstants.ALERT_TYPE_INFO;
        }
        else if (type.equals("WARNING"))
        {
            amiType = AmiConstants.ALERT_TYPE_WARNING;
        }
        else if (type.equals("ERROR"))
        {
            amiType = AmiConstants.ALERT_TYPE_ERROR;
        }
        else{
            amiType = AmiConstants.ALERT_TYPE_INFO;
        }
        // The result is always one of the shared AmiConstants instances, so the same name yields
        // the same object on every call.
        return amiType;
    }

    /**
     * equals()
     *
     * Used to compare this instance of AmiAlertType against another.
     *
     * @return True if the alert type's are the same.
     */
    public boolean equals(AmiAlertType amiType)
    {
        return amiType.m_type.equals(m_type);
    }

    /**
     * hashCode()
     *
     * Returns a hash of the alert type name.
     *
     * @return A hash code.
     */
    public int hashCode()
    {
        return m_type.hashCode();
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAlertType.
     */
    protected AmiAlertType(String type)
    {
        // Instances are created in AmiConstants. The name stored here is what toString returns and
        // what hashCode hashes.
        m_type = type;
    }

}
