package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A <code>AgentConfig</code> object holds the variables that control the
 * Hawk Agent running environment. These variables are initialized in the
 * constructor.
 *
 * @see COM.TIBCO.hawk.agent.AgentArgs
 */
public class AgentConfig implements AgentConfiguration {
    /** The class name of this class */
    public static String CNAME = AgentConfig.class.getName();
    /** Name of the OS on the host running the agent */
    private String os_name;
    /** Version of the OS on the host running the agent */
    private String os_version;
    /** Architecture of the OS on the host running the agent */
    private String os_arch;
    /** Name of the host running the agent */
    private String hostName;
    /** Unique agent name */
    private String agentName;
    /** String containing IP address of host running the agent */
    private String hostIpAddress;
    /** Byte array containing IP address of host running the agent */
    private byte[] hostIpHexAddress;

    private static final String ipLoopback = "127.0.0.1";

    /** Extended fully qualified host name */
    private String hostDnsName = "none";
    /** Name of the domain where the agent host resides */
    private String hawkDomain = "default";
    /** Name of the cluster that the agent is joining */
    private String clusterName = "";
	/** heartbeat interval */
	private int hbInterval = 30;
	/** Security Policy class name */
	private String securityPolicy;
    /** Agent transport */
    private AgentTransport agentTransport;
    /** List of all rule bases */
    private Vector startupRuleBases;
    /** Log file directory */
    private String logDir = null;
    /** Max number of log files to create */
    private int logMaxNum = -1;
    /** Max size of each log file to create */
    private long logMaxSize = -1;
    /** Log Level */
    private int logLevel = 7;
    /** Log file scan rate */
    private float scanRate = (float)10.0;
    /** Log file block size */
    private int blockSize = 16;
    /** Log file evaluation rate */
    private int evalRate = 300;
    /** Config Path */
    private Vector configPathVector;
    /** AutoConfig Dir */
    private String autoConfigDir = null;
    /** time agent started */
    private Date startTime = new Date();
    /** Variables sets */
    private Hashtable variables;
    /** Indicate if the agent transport is up and running. */
    private boolean isTransportReady = false;

    /** variable to hold paramters from command line, properties etc. */
    private AgentArgs agentArgs;
    
    /** agent object represent the actual agent */
    private Agent theAgent;

    /**
     * Create a <code>AgentConfig</code> object based on command line arguments
     *
     * @param aa command line arguments
     */
    public AgentConfig(AgentArgs aa) {
        initMembers(aa);
    }

    /**
     * Converts IP address into hex Byte array
     *
     * @param hostIpAddress Host IP address in string format
     */

     private byte[] convertIpToByteArray(String hostIpAddress) {

      byte[] hostIpHexAddress = new byte[4];

      StringTokenizer addr = new StringTokenizer(hostIpAddress,".");
      Integer classA = new Integer(addr.nextToken());
          // Octets above 127 are shifted into the signed byte range by subtracting 256, so 200
          // becomes -56. byteValue would give the same bits without the shift; the shift only
          // keeps the intermediate value in range.
          if(classA.intValue() > 127) {
            classA = new Integer(classA.intValue() - 256);
          }
      Integer classB = new Integer(addr.nextToken());
          if(classB.intValue() > 127) {
            classB = new Integer(classB.intValue() - 256);
          }
      Integer classC = new Integer(addr.nextToken());
          if(classC.intValue() > 127) {
            classC = new Integer(classC.intValue() - 256);
          }
      Integer classD = new Integer(addr.nextToken());
          if(classD.intValue() > 127) {
            classD = new Integer(classD.intValue() - 256);
          }


         hostIpHexAddress[0] = classA.byteValue();
         hostIpHexAddress[1] = classB.byteValue();
         hostIpHexAddress[2] = classC.byteValue();
         hostIpHexAddress[3] = classD.byteValue();


      return hostIpHexAddress;
    }

    /**
     * Initilization of varables of this class
     *
     * @param aa <code>AgentArgs</code> object holds the command line arguments
     */
    private void initMembers(AgentArgs aa) {
    	
    	// Stored first because reloadVariables, called further down, reads the variables file name
    	// from agentArgs.
    	agentArgs = aa;

        // get OS information
        os_name = System.getProperty("os.name");
        os_version = System.getProperty("os.version");
        os_arch = System.getProperty("os.arch");
        // get host name and address
        InetAddress hostInetInfo = null;
        try {
	        // Any failure, including an unresolvable host name, falls back to "localhost" and the
	        // loopback address, so hostIpAddress is never null past this block.
	        hostInetInfo = InetAddress.getLocalHost();
	        hostName = hostInetInfo.getHostName();
	        hostIpAddress = hostInetInfo.getHostAddress();
        }
        catch (Throwable e) {
        	e.printStackTrace();
        	Log.error(CNAME, MsgId.MSG_ID_05, e.getLocalizedMessage());
        	hostName = "localhost";
        	hostIpAddress = ipLoopback;
        }

        // Get Hex IP address
        hostIpHexAddress = convertIpToByteArray(hostIpAddress);

        if (hostIpAddress.equals(ipLoopback)) {
        	// A loopback result is swapped for the first non-loopback interface address, so the
        	// default cluster below is not derived from 127.0.0.1.
        	hostIpAddress = getNonLoopbackHostIpAddress();
        }

        if (aa.getCluster() == null) {
        	int i = hostIpAddress.lastIndexOf('.');
        	if (i > 0)
        		aa.setCluster(hostIpAddress.substring(0, i) + ".0");
        	else
        		aa.setCluster(hostIpAddress);
        }

        // create agent transport
        agentTransport = AgentTransportFactoryProvider.getInstance(aa).getAgentTransportFactory().getTransport();

        // save security policy if any
        if (aa.getSecurityPolicy() != null) {
        	securityPolicy = aa.getSecurityPolicy();
        }

        // save repository related variables
        if (aa.getRepositoryName() != null) {
        	repositoryName = aa.getRepositoryName();
        }

        if (aa.getRepositoryDir() != null) {
        	repositoryDir = aa.getRepositoryDir();
        }

        if (aa.getRepositoryCache() != null) {
        	repositoryCache = aa.getRepositoryCache();
        }
        
        if (aa.getRepositoryPath() != null) {
        	String[] rp = aa.getRepositoryPath();
        	repositoryPath = new Vector(rp.length);
        	for (int i=0; i<rp.length; i++)
        		repositoryPath.addElement(rp[i]);
        }

        // save domain name from command line if any
        if (aa.getHawkDomain() != null)
        	hawkDomain = aa.getHawkDomain();

        // save fully qualified DNS name if any
        if (aa.getHostDomain() != null && aa.getHostDomain().length() > 0)
        	hostDnsName = aa.getHostDomain();

        // save cluster name if any
        if (aa.getCluster() != null)
        	clusterName = aa.getCluster();

        // Zero or negative intervals keep the default of 30.
        if (aa.getInterval() > 0)
        	hbInterval = aa.getInterval();

        // create a list for rule bases from command line and properties
        if (aa.getRulebases() != null) {
            String[] rb = aa.getRulebases();
            startupRuleBases = new Vector(rb.length);
            for (int i=0; i<rb.length; i++)
            	startupRuleBases.addElement(rb[i]);
        }

        // SMTP requirements
        smtpServer = aa.getSmtpServer();
        if (aa.getSmtpPort() != null) {
            // A value that does not parse leaves smtpPort at 25, because the field is assigned
            // only after parseInt succeeds.
            int port = -1;
            try {
            	port = Integer.parseInt(aa.getSmtpPort());
            	smtpPort = port;
            }
            catch (NumberFormatException nfe) {
            	// error, use default already defined
            }
        }

        // User and password are taken only when auth is "true", case ignored; otherwise both stay
        // null.
        if (aa.getSmtpAuth() != null && "true".equalsIgnoreCase(aa.getSmtpAuth())) {
        	isSmtpAuthRequired = true;
        	smtpUser = aa.getSmtpUser();
        	smtpPassword = aa.getSmtpPassword();
        }

        if (aa.getSmtpPingTimeout() != null) {
            int timeout = 10;
            try {
            	// A malformed timeout leaves the field at its default of 10, and a malformed retry
            	// interval below leaves it at 15.
            	timeout = Integer.parseInt(aa.getSmtpPingTimeout());
            	smtpPingTimeout = timeout;
            }
            catch (NumberFormatException nfe) {
            	// error, use default
            }
        }

        if (aa.getSmtpPingRetryInterval() != null) {
            int interval = 15;
            try {
            	interval = Integer.parseInt(aa.getSmtpPingRetryInterval());
            	smtpPingRetryInterval = interval;
            }
            catch (NumberFormatException nfe) {
            	// error, use default
            }
        }

        emailFrom = aa.getEmailFrom();
        
        // save variables from command line
        reloadVariables();

        // save get command line config path if any
        if (aa.getConfigPath() != null) {
            String[] cp = aa.getConfigPath();
            configPathVector= new Vector(cp.length);
            for (int i=0; i<cp.length; i++)
            	configPathVector.addElement(cp[i]);
        }
        else
        	configPathVector =  new Vector();

        // use current working directory when no config path is given
        if(configPathVector.size() == 0) {
            // Without a config path the working directory is used; if even that is unknown the
            // process exits with status 1.
            if(System.getProperty("user.dir") == null)  {
                Log.error(CNAME, MsgId.MSG_ID_05, "Can not determine current working directory from system property user.dir Please specify config path.");
                System.exit(1);
            }
            else {
                configPathVector.addElement(System.getProperty("user.dir"));
            }
        }

        // check if the config path directories can be read
        for (Enumeration e = configPathVector.elements(); e.hasMoreElements(); ) {
          // Paths that are missing, not directories or unreadable are only warned about and stay
          // in the list.
          String path = (String)e.nextElement();
          File dir = new File(path);
          if (!dir.exists())
            Log.warning(CNAME, MsgId.MSG_ID_08, "config path directory " + path + " does not yet exist.");
          else {
          	if (!dir.isDirectory())
          		Log.warning(CNAME, MsgId.MSG_ID_09, "config path " + path + " is not a directory.");
          	else {
		          if (!dir.canRead())
		            Log.warning(CNAME, MsgId.MSG_ID_10, "config path directory " + path + " can not be read.");
          	}
          }
        }

        // update other arguments from command line
        if (aa.getLogDir() != null)
        	logDir = aa.getLogDir();

        // For each log and file-scan option below, a value of zero or less keeps the default.
        if (aa.getLogMaxNum() > 0)
        	logMaxNum = aa.getLogMaxNum();

        if (aa.getLogMaxSize() > 0)
        	logMaxSize = aa.getLogMaxSize();

        if (aa.getLogLevel() > 0)
        	logLevel = aa.getLogLevel();

        if (aa.getDetailedLogfileScanRate() > 0)
        	scanRate = aa.getDetailedLogfileScanRate();

        if (aa.getLogfileBlockSize() > 0)
        	blockSize = aa.getLogfileBlockSize();

        if (aa.getLogfileEvalRate() > 0)
        	evalRate = aa.getLogfileEvalRate();

        if (aa.getAutoConfigDir() != null)
        	autoConfigDir = aa.getAutoConfigDir();

        // An explicit host overrides the resolved name; it is applied before agentName, so it also
        // becomes the default agent name.
        if (aa.getHost() != null)
        	hostName = aa.getHost();

        if (aa.getAgentName() != null)
        	agentName = aa.getAgentName();
        else
        	agentName = hostName;
        // update system properties

        Properties p = System.getProperties();

        // Joins the config path with the platform separator, so ["/a", "/b"] becomes "/a:/b" on
        // Unix, and publishes it as the system property config_path.
        if ( (configPathVector instanceof Vector) && (configPathVector.size() > 0) ) {
            // construct agent config_path
            StringBuffer cp = new StringBuffer((String)configPathVector.elementAt(0));
            for (int i=0; i<configPathVector.size()-1; i++)
            	cp.append(File.pathSeparator + (String)configPathVector.elementAt(i+1));
            p.put("config_path", cp.toString());
         }

        if (hawkDomain != null)
            p.put("hawk_domain", hawkDomain);

        if (clusterName != null)
            p.put("cluster_name", clusterName);

        // Built last, because it needs the final agentName, hostDnsName and hawkDomain.
        theAgent = new Agent(agentName, hostDnsName, hawkDomain, 
        	startTime.getTime());
    }

    public Agent getAgent() {
    	return theAgent;
    }
    // getters
    public String getOsName() {
        return os_name;
    }

    public String getOsArch() {
        return os_arch;
    }

    public String getOsVersion() {
        return os_version;
    }

    public String getHostName() {
        return hostName;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getHostDnsName() {
        return hostDnsName;
    }

    public String getHawkDomain() {
        return hawkDomain;
    }

    /**
     * Returns host IP address in string format
     *
     */
    public String getHostIpAddress() {
        return hostIpAddress;
    }

    /**
     * Returns host IP address in Hex Byte format
     *
     */
    public byte[] getHostIpHexAddress() {
        // Returns the internal array itself, so changes made by a caller are seen by every later
        // caller.
        return hostIpHexAddress;
    }


    public String getClusterName() {
        return clusterName;
    }

	public int getHbInterval() {
		return hbInterval;
	}

    public String getSecurityPolicy() {
    	return securityPolicy;
    }

    public Vector getStartupRuleBases() {
        return startupRuleBases;
    }

    public Vector getConfigPath() {
        return configPathVector;
    }

    public String getLogDir() {
        return logDir;
    }

    public int getLogMaxNum() {
        return logMaxNum;
    }

    public long getLogMaxSize() {
        return logMaxSize;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getLogfileScanRate() {
        // The fraction is dropped, so a rate of 2.5 is reported as 2.
        return (int)scanRate;
    }

    public float getDetailedLogfileScanRate() {
        return scanRate;
    }

    public int getLogfileBlockSize() {
        return blockSize;
    }

    public int getLogfileEvalRate() {
        return evalRate;
    }

    public String getAutoConfigDir() {
        return autoConfigDir;
    }

    private String repositoryDir = null;
    private String repositoryCache = null;
    
    public String getRepositoryName() {
        return repositoryName;
    }

    public String getRepositoryDir() {
        return repositoryDir;
    }

    public String getRepositoryCache() {
        return repositoryCache;
    }

    public Vector getRepositoryPath() {
        return repositoryPath;
    }

    public Hashtable getVariables() {
        return variables;
    }

    public String getHawkRoot()
    {
        // Falls back to the user's home directory when hawk.hawk_root is not set.
        String hawk_root = System.getProperty("hawk.hawk_root");
        if(hawk_root != null) {
            return hawk_root;
        }
        else {
        return System.getProperty("user.home");
        }
    }

    // setters for porperty args
    public void setOsName(String os_name) {
        this.os_name = os_name;
    }

    public void setOsArch(String os_arch) {
        this.os_arch = os_arch;
    }

    public void setOsVersion(String os_version) {
        this.os_version = os_version;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostDnsName(String hostDnsName) {
        this.hostDnsName = hostDnsName;
    }

    public void setHawkDomain(String hawkDomain) {
        this.hawkDomain = hawkDomain;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setSecurityPolicy(String className) {
        this.securityPolicy = className;
    }

    public void setStartupRuleBases(Vector v) {
        this.startupRuleBases = v;
    }

    /**
     * This method updates the internal variables list with
     * a string containing a list of variables.
     * <p>
     * Each variable is a name=value pair, and the variables are
     * seperated by the delimeter; with a newline delimeter, for example:
     * <pre>TestCounter=1
     *AppName=FH</pre>
     *
     * @param v The string containing all the variables
     * @param delimeter The delimeter for seperating the variables
     * @see #reloadVariables()
     */
    public void updateVariables(String v, String delimeter) throws IOException {
        // convert non-newline delimeter to newline
        v = v.replace(delimeter.charAt(0), '\n');
        
        Properties p = new Properties();
        // Uses the platform default charset, so bytes are then read by Properties as ISO-8859-1.
        p.load(new ByteArrayInputStream(v.getBytes()));
        if ( p.size() == 0 ) {
            Log.warning(CNAME, MsgId.MSG_ID_11, "No variables have been updated");
        }
        else updateVariables(p);
    }

    /**
     * This method updates the internal variables table with a
     * properties object
     *
     * @param p The Properties to be updated to the variables table
     */
    public void updateVariables(Properties p) {
        // Created on first use. Later calls merge into it: names that already exist are
        // overwritten and entries are never removed.
        if (variables == null)
            variables = new Hashtable(p.size() * 2);

        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // Every name is stored with the "External." prefix, which saveVariables strips again.
            variables.put("External." + name, p.getProperty(name));
        }
    }

    /**
     * This method saves all the variables into the given file, or into
     * the variables file from the arguments when no file name is given.
     * <p>
     * Variable in the Hashtable variables are all prefixed with "External."
     * For example, variable "MyValue" is stored in Hashtable with "External.MyValue".
     * This method will truncate the prefix before saving the variable.
     *
     * @see #reloadVariables()
     * @see #updateVariables(Properties)
     * @see #variables
     */
    public void saveVariables(String fileName) throws IOException {
        if (fileName == null || fileName.length() == 0) {
            // With no name given, the file from the arguments is used; if that is missing too,
            // nothing is written.
            fileName = agentArgs.getVariables();
        }
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        
        Properties p = new Properties();
        // Throws NullPointerException if no variables have ever been loaded or updated.
        for (Enumeration e = variables.keys(); e.hasMoreElements(); ) {
            String vName = (String)e.nextElement();
            // Removes the 9-character "External." prefix that updateVariables added.
            String pName = vName.substring(9);
            p.put(pName, variables.get(vName));
        }
        File vf = new File(fileName);
        try {
            // A write failure is logged rather than thrown. The stream is not closed when save
            // fails.
            FileOutputStream fos = new FileOutputStream(fileName);
            p.save(fos, "Updated By Hawk Agent");
            fos.close();
            Log.warning(CNAME, MsgId.MSG_ID_12, "Variables file " + vf.getAbsolutePath() + " has been updated.");
        }
        catch (IOException ioe) {
            Log.error(CNAME, MsgId.MSG_ID_13, "Failed to save variable file " + fileName + "; Exception: " + ioe);
        }
    }

    /**
     * Reload the variables from the variables property file.
     *
     * @see #variables
     */
    public void reloadVariables() {
        if (agentArgs.getVariables() != null) {
		    File vf = new File(agentArgs.getVariables());
		    if (vf.exists())
		    	Log.info(CNAME, MsgId.MSG_ID_06, "Reading variables from property file " + vf.getAbsolutePath());
		    else
		    	Log.info(CNAME, MsgId.MSG_ID_06, "Reading variables from property file " + agentArgs.getVariables());
		    Properties p = new Properties();
		    try {
		        FileInputStream fis = new FileInputStream(vf);
		        p.load(fis);
		        fis.close();
		    }
		    catch (FileNotFoundException fnfe) {
		        Log.error(CNAME, MsgId.MSG_ID_01, "Reading variables file " + agentArgs.getVariables() + " " + fnfe);
		    }
		    catch (SecurityException se) {
		        Log.error(CNAME, MsgId.MSG_ID_02, "Reading variables file " + agentArgs.getVariables() + " " + se);
		    }
		    catch (IOException ioe) {
		        Log.error(CNAME, MsgId.MSG_ID_03, "Reading variables file " + agentArgs.getVariables() + " " + ioe);
		    }
		    catch (Exception e) {
		        Log.error(CNAME, MsgId.MSG_ID_04, "Reading variables file " + agentArgs.getVariables() + " " + e);
		    }
	        // A file that fails to load leaves p empty, so every failure also ends in the warning
	        // below.
	        if ( p.size() == 0 ) {
	            Log.warning(CNAME, MsgId.MSG_ID_07, "No variables have been loaded");
	        }
        	else {
        		updateVariables(p);
        	}
        }
    }

    /**
     * Returns the agent transport;
     */
    public AgentTransport getAgentTransport() {
    	return agentTransport;
    }

    public AgentArgs getAgentArgs() {
    	return agentArgs;
    }

    public void setTransportReady(boolean b) {
    	isTransportReady = b;
    }

    private static String getNonLoopbackHostIpAddress() {
    	String ip = ipLoopback;
    	try {
	    	// Enumerates all interfaces and returns the first IPv4 address whose text is not 127.0.0.1.
	    	// IPv6 addresses are skipped.
	    	NetworkInterface.getNetworkInterfaces();
	    	for (Enumeration e = NetworkInterface.getNetworkInterfaces();
	    		e.hasMoreElements(); ) {
	    		NetworkInterface netIf = (NetworkInterface)e.nextElement();
	    		for (Enumeration nie = netIf.getInetAddresses();
	    			nie.hasMoreElements(); ) {
	    			InetAddress address = (InetAddress)nie.nextElement();
	    			if (!(address instanceof Inet4Address))
	    				continue;
	    			ip = address.getHostAddress();
	    			if (!ip.equals(ipLoopback))
	    				return ip;
	    		}
	    	}
    	}
    	catch (Exception e) {
    	}
    	// Reached when no other address exists or enumeration failed: returns the last IPv4 address
    	// seen, or loopback if none was seen.
    	return ip;
    }

    // SMTP
    private String smtpServer = null;
    private int smtpPort = 25;
    private boolean isSmtpAuthRequired = false;
    private String smtpUser = null;
    private String smtpPassword = null;
    private int smtpPingTimeout = 10;
    private int smtpPingRetryInterval = 15;
    private String emailFrom = null;
    private String repositoryName = null;
    private Vector repositoryPath = null;
    
    public String getSmtpServer() {
    	return smtpServer;
    }

    public int getSmtpPort() {
    	return smtpPort;
    }

    public boolean isSmtpAuthRequired() {
    	return isSmtpAuthRequired;
    }

    public String getSmtpUser() {
    	return smtpUser;
    }

    public String getSmtpPassword() {
    	return smtpPassword;
    }

    public String getEmailFrom() {
    	return emailFrom;
    }

	public int getSmtpPingTimeout() {
		return smtpPingTimeout;
	}

	public int getSmtpPingRetryInterval() {
		return smtpPingRetryInterval;
	}


}
