package COM.TIBCO.hawk.console.hawkeye;

/**
 * The platform a hawk agent runs on: operating system name, version and architecture.
 */
public class AgentPlatform
{
    private String osName;
    private String osVersion;
    private String osArch;

    /**
     * Values are stored as given, without checks.
     */
    public AgentPlatform(String osName, String osVersion, String osArch)
    {
        this.osName = osName;
        this.osVersion = osVersion;
        this.osArch = osArch;
    }

    /**
     * @return The name of the operating system.
     */
    public String getOsName()
    {
        return osName;
    }

    /**
     * @return The version of the operating system.
     */
    public String getOsVersion()
    {
        return osVersion;
    }

    /**
     * @return The architecture of the machine.
     */
    public String getOsArch()
    {
        return osArch;
    }

    public String toString()
    {
        // For example, "Linux 5.4 (amd64)". A null field prints as "null".
        return osName + " " + osVersion + " (" + osArch + ")";
    }
}
