package COM.TIBCO.hawk.console.hawkeye;

/**
 * The version of a hawk agent: major, minor and update numbers.
 */
public class AgentVersion
{
    private int major;
    private int minor;
    private int update;

    /**
     * The numbers are stored as given, without range checks.
     */
    public AgentVersion(int major, int minor, int update)
    {
        this.major = major;
        this.minor = minor;
        this.update = update;
    }

    /**
     * @return The major version number.
     */
    public int getMajorVersion()
    {
        return major;
    }

    /**
     * @return The minor version number.
     */
    public int getMinorVersion()
    {
        return minor;
    }

    /**
     * @return The update version number.
     */
    public int getUpdateVersion()
    {
        return update;
    }

    public String toString()
    {
        // For example, 5, 2, 1 gives "5.2.1", with no padding.
        return major + "." + minor + "." + update;
    }
}
