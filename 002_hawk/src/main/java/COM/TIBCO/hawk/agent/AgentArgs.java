/*
 * Turns an agent's command line, plus at most one config file named by -file, into typed settings
 * grouped by module. The constructor builds one ArgumentTable from the arguments, merges in the
 * file's table and a fixed argument set for the msghma module, then fetches each known module's
 * PropertyTable and hands it to the matching setProperties method. Each of those methods walks
 * every key of its table, copies values into fields, converts numbers and path lists, and ends the
 * process with status 1 on most bad input, such as an unknown key, too many values or a number
 * that fails to parse. Accessors then expose the results. use_thread_pool, maxThreadLimit and
 * securityFileUrl are static, so every instance in the JVM shares them.
 */
package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.util.SSLHelper;
import COM.TIBCO.hawk.util.arguments.ArgumentParsingException;
import COM.TIBCO.hawk.util.arguments.ArgumentTable;
import COM.TIBCO.hawk.util.arguments.PropertyTable;
import COM.TIBCO.hawk.util.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses and holds the command line configuration parameters for an agent.
 *
 * The arguments are grouped by module (-M &lt;module&gt;). Each module's property table
 * is handed to its own parse method, which stores the values in member variables
 * available through accessors.
 */
public final class AgentArgs {
    /**
     * Holds the fully qualified name of this class, computed once when the class loads.
     */
    public static String CNAME = AgentArgs.class.getName();

    /**
     * Flag to use thread pool. Default is false.
     */
    public static boolean use_thread_pool = false;

    /**
     * Max thread limit for thread pool. Default = 256.
     * This can be overridden from command line: -use_thread_pool [max_limit]
     * if use_thread_pool flag is not set this limit will be ignored.
     */
    public static long maxThreadLimit = 256;

    /**
     * Combined argument table for all modules. It stays null when the constructor gets a null
     * array. After construction it also carries the merged msghma entries and the config file
     * contents; no parse method here reads the msghma module, so other code reaches those values
     * only through getArgumentTable.
     */
    ArgumentTable at;

    /**
     * Returns the field itself rather than a copy, so a caller that changes the table changes what
     * every other holder of this object sees.
     */
    public ArgumentTable getArgumentTable() {
        return at;
    }

    /**
     * The order of steps matters: -help is checked before any parsing, and the -file contents and
     * msghma arguments are merged before any module table is read, so the parse methods see the
     * combined values. A null array skips all of this and leaves every field at its default. The
     * error paths call System.exit instead of throwing, so a failed parse ends the JVM rather than
     * reaching the caller.
     */
    public AgentArgs(String[] cmdLine) {
        if (cmdLine != null) {
            // -help counts only as the very first argument; in any other position it goes to the
            // parser like any other option. It prints the long help of every module and exits with
            // status 0.
            if (cmdLine.length > 0 && cmdLine[0].equals("-help")) {
                help();
                System.exit(0);
            }

            // An ArgumentParsingException from any table built inside this block, including the
            // config file's table, lands in the catch at the end, which prints it with the usage
            // of every module and exits with status 1.
            try {
                // create the Self module's arguments
                at = new ArgumentTable(cmdLine, "M", "Self");

                // handle -file
                PropertyTable pt = at.getPropertyTable("Self");

                if (pt != null) { // if args contained an M Self entry
                    // The file key is taken out of the Self table before the merge.
                    // setPropertiesSelf rejects any file key it finds, so without this removal
                    // every -file given on the command line would end the process.
                    String[] file = pt.getPropertyValues("file");
                    pt.remove("file");

                    if (file != null && file.length > 1) { // multiple -file parameters
                        System.err.println("Only one -file value may be specified.");
                        System.exit(1);
                    } else if (file != null && file.length == 1) { // one -file parameter
                        // The message goes to stdout before the file is opened, so it appears even
                        // when loading the file then fails.
                        System.out.println("Config file used by Agent : " + file[0]);
                        try {
                            // The file is parsed with the same "M" flag and "Self" argument as the
                            // command line and then merged into at. A missing or unreadable file
                            // ends the process with status 1.
                            ArgumentTable fromFile = new ArgumentTable(file[0], "M", "Self");
                            at.merge(fromFile);
                        } catch (FileNotFoundException fnfe) {
                            System.err.println(fnfe.toString());
                            System.exit(1);
                        } catch (IOException ioe) {
                            System.err.println(ioe.toString());
                            System.exit(1);
                        }
                    }
                }

                // create msghma's arguments
                String hawk_root = System.getProperty("hawk.hawk_root");
                // Example: with hawk.hawk_root set to /opt/agent the xml_file value becomes
                // /opt/agent/bin/msghma.xml; when the property is unset the prefix is empty and
                // the value is just msghma.xml.
                String msghma_configPath = hawk_root == null ? "" : hawk_root + "/bin/";

                // These arguments are built in code, not taken from the user, and are merged after
                // the config file has been merged.
                String[] cmdArgs = {"-M", "COM.TIBCO.hawk.agent.msghma.MsgHma",
                                    "-xml_file", msghma_configPath + "msghma.xml"};
                ArgumentTable msghmaAt = new ArgumentTable(cmdArgs, "M", "COM.TIBCO.hawk.agent.msghma");

                at.merge(msghmaAt);

                // get the property table for each module and hand it to its
                // parse method
                pt = at.getPropertyTable("Self");

                // Each module is parsed only when its table exists, so a module that is absent
                // keeps its field defaults. For Self this also means the hawk.agent_domain and
                // hawk.cluster fallbacks at the end of setPropertiesSelf do not run.
                if (pt != null) {
                    setPropertiesSelf(pt);
                }

                // Modules are parsed one after another, so a fatal error in an earlier module
                // stops the process before any later module is read.
                pt = at.getPropertyTable("RuleBaseEngine");

                if (pt != null) {
                    setPropertiesRuleBaseEngine(pt);
                }

                pt = at.getPropertyTable("AMIService");

                if (pt != null) {
                    setPropertiesAMIService(pt);
                }

                pt = at.getPropertyTable("LogService");

                if (pt != null) {
                    setPropertiesLogService(pt);
                }

                pt = at.getPropertyTable("TIBProtocolAdapter");

                if (pt != null) {
                    setPropertiesTIBProtocolAdapter(pt);
                }

                pt = at.getPropertyTable("Repository");

                if (pt != null) {
                    setPropertiesRepository(pt);
                }

                pt = at.getPropertyTable("LogfileMicroAgent");

                if (pt != null) {
                    setPropertiesLogfileMicroAgent(pt);
                }
            } catch (ArgumentParsingException ape) {
                // Prints the exception and then the usage of all seven modules, not only the usage
                // of the module that failed.
                System.err.println(ape);
                usage();
                System.exit(1);
            }

        }
    }
    // Self module
    private String agentName;
    /**
     * Set from -agent_domain. When that option is absent and the Self table exists, it comes from
     * the hawk.agent_domain system property.
     */
    private String agentDns;
    private String hawkDomain;
    /**
     * Set from -cluster, from the hawk.cluster system property when that option is absent, or
     * later through setCluster.
     */
    private String cluster;
    private String character_encoding;
    private String hma_plugin_dir;
    /**
     * Three-element array filled by -rvd_session, -proxy_rvd_transport or -as_session. Whichever
     * of these is parsed first makes the others fail. Empty arguments are stored as null.
     */
    private String[] rvTransportArgs;
    /**
     * Three-element array from -ems_transport holding URL, user name and password. The last two
     * are null when only the URL is given.
     */
    private String[] rvjmsTransportArgs;

    /**
     * Prints the long help of all seven modules in a fixed order. It is called only for a leading
     * -help.
     */
    private void help() {
        System.out.println(helpStringSelf());
        System.out.println(helpStringRuleBaseEngine());
        System.out.println(helpStringAMIService());
        System.out.println(helpStringLogService());
        System.out.println(helpStringTIBProtocolAdapter());
        System.out.println(helpStringRepository());
        System.out.println(helpStringLogfileMicroAgent());
    }
    /**
     * Prints the short usage of all seven modules. It is called only from the
     * ArgumentParsingException handler in the constructor.
     */
    private void usage() {
        System.out.println(usageStringSelf());
        System.out.println(usageStringRuleBaseEngine());
        System.out.println(usageStringAMIService());
        System.out.println(usageStringLogService());
        System.out.println(usageStringTIBProtocolAdapter());
        System.out.println(usageStringRepository());
        System.out.println(usageStringLogfileMicroAgent());
    }
    /**
     * Becomes true only through -proxy_rvd_transport. -rvd_session fills the same argument array
     * but leaves this flag false, which is how the two can be told apart afterwards.
     */
    private boolean isProxy = false;
    /**
     * Set by -as_session before its argument count is checked, and can be changed later through
     * setAS.
     */
    private boolean isAS = false;
    /**
     * Filled by SSLHelper.parseSslParameter with the -ssl_* options as they are parsed.
     * getRvjmsEnvironment hands out this same Hashtable object, not a copy.
     */
    private Hashtable environment = new Hashtable();
    /**
     * The AS tuning values are kept as strings with built-in defaults. parseASParameters replaces
     * each one verbatim with the first argument of the matching option.
     */
    private String asInvocationTimeout = "30000";
    private String asReceiveBufferSize = "1000";
    private String asVirtualNodeCount = "100";
    private String asWorkerThreadCount = "32";
    private String asConnectionRetryCount = "3";
    // RuleBaseEngine module
    private String autoConfigDir;
    private String repositoryCache;
    private String variables;
    /**
     * Holds every -rulebases value with no count limit. It must be null in auto-config mode or
     * parsing ends.
     */
    private String[] rulebases;
    /**
     * Built by splitting every -config_path value on the platform path separator. It stays null
     * when the option is absent or has no values.
     */
    private String[] configPath;
    private String[] repositoryPath;
    /**
     * The SMTP and email settings are stored as the raw strings given; none of them is converted
     * to a number or otherwise checked here.
     */
    private String smtpServer;
    private String smtpPort;
    private String emailFrom;
    private String smtpAuth;
    private String smtpUser;
    private String smtpPassword;
    private String smtpPingTimeout;
    private String smtpPingRetryInterval;

    /**
     * Return the agent name.
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * Return the agent domain.
     */
    public String getAgentDns() {
        return agentDns;
    }

    /**
     * Return the hawk domain.
     */
    public String getHawkDomain() {
        return hawkDomain;
    }

    /**
     * Return the cluster.
     */
    public String getCluster() {
        return cluster;
    }

    /**
     * Overwrites whatever came from -cluster or from the hawk.cluster property.
     */
    public void setCluster(String c) {
        cluster = c;
    }

    /**
     * Return the character_encoding.
     */
    public String getCharacterEncoding() {
        return character_encoding;
    }

    /**
     * Return the hma plugin directory path
     */
    public String getHmaPluginDir() {
        return hma_plugin_dir;
    }

    /**
     * Return the proxy flag.
     *
     * isProxy is set to true if -proxy_rvd_transport is specified at the
     * command line.
     */
    public boolean isProxy() {
        return isProxy;
    }

    /**
     * Return use_thread_pool flag.
     *
     */
    public boolean useThreadPool() {
        // Reads the static flag. Parsing only ever sets it to true, so once any instance has
        // parsed -use_thread_pool, this returns true for every instance.
        return use_thread_pool;
    }

    /**
     * Return the rvTransportArgs.
     */
    public String[] getRvTransportArgs() {
        return rvTransportArgs;
    }

    /**
     * Return the rvjmsTransportArgs.
     */
    public String[] getRvjmsTransportArgs() {
        return rvjmsTransportArgs;
    }

    /**
     * Return the environment
     */
    public Hashtable getRvjmsEnvironment() {
        // Returns the shared Hashtable that the SSL options were written into, so changes a caller
        // makes are visible to other callers.
        return environment;
    }

    public String getAsInvocationTimeout() {
        return asInvocationTimeout;
    }

    /**
     * Like the other AS setters, it stores the string as given without converting it, so
     * parseASParameters and outside callers can both override the default.
     */
    public void setAsInvocationTimeout(String asInvocationTimeout) {
        this.asInvocationTimeout = asInvocationTimeout;
    }

    public String getAsReceiveBufferSize() {
        return asReceiveBufferSize;
    }

    public void setAsReceiveBufferSize(String asReceiveBufferSize) {
        this.asReceiveBufferSize = asReceiveBufferSize;
    }

    public String getAsVirtualNodeCount() {
        return asVirtualNodeCount;
    }

    public void setAsVirtualNodeCount(String asVirtualNodeCount) {
        this.asVirtualNodeCount = asVirtualNodeCount;
    }

    public void setAsWorkerThreadCount(String asWorkerThreadCount) {
        this.asWorkerThreadCount = asWorkerThreadCount;
    }

    public String getAsConnectionRetryCount() {
        return asConnectionRetryCount;
    }

    public void setAsConnectionRetryCount(String asConnectionRetryCount) {
        this.asConnectionRetryCount = asConnectionRetryCount;
    }

    /**
     * Extract parameter property values from the Self PropertyTable.
     */
    private void setPropertiesSelf(PropertyTable pt) {
        // Keys are handled in the table's enumeration order. The transport checks below catch a
        // second transport option whichever one comes first. A key that matches none of the
        // explicit branches is tried as an AS option, then as an SSL option, and only then
        // rejected as unsupported.
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("agent_name")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    agentName = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("use_thread_pool")) {
                // The flag is set even when no limit follows. A bare -use_thread_pool keeps
                // maxThreadLimit at 256, while -use_thread_pool 500 sets it to 500. Both values
                // are static, so the change applies to every instance.
                use_thread_pool = true;

                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        String s = v[0];
                        // Long.parseLong accepts any signed long, so a limit of zero or a negative
                        // limit passes. Text such as 500k throws NumberFormatException and ends
                        // the process.
                        maxThreadLimit = Long.parseLong(s);
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringSelf());
                        System.exit(1);
                    }
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("agent_domain")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    agentDns = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("hawk_domain")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    hawkDomain = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("cluster")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    cluster = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("character_encoding")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    character_encoding = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("hma_plugin_dir")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    hma_plugin_dir = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("proxy_rvd_transport")) {
                // Both transport arrays are checked, so this option fails whenever -rvd_session,
                // -as_session or -ems_transport was processed before it in the key order.
                if (rvTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_transport or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }
                if (rvjmsTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_transport or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }

                // The value table has one row per occurrence of the option, and each row holds
                // that occurrence's arguments. Only one row is accepted, and that row must have
                // exactly three entries.
                String[][] t = pt.getPropertyValueTable(prop);

                if (t != null && t.length == 1) {
                    if (t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        System.err.println(usageStringSelf());
                        System.exit(1);
                    } else {
                        // An empty string or a literal pair of double quotes stands for null. For
                        // example, the row {"", b, c} becomes {null, b, c}.
                        for (int j = 0; j < t[0].length; j++) {
                            if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                                t[0][j] = null;
                            }
                        }

                        // A fresh array is built from the row's three entries, and isProxy is set
                        // only on this success path.
                        rvTransportArgs = new String[]{t[0][0], t[0][1], t[0][2]};
                        isProxy = true;
                    }
                } else if (t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (prop.equals("rvd_session")) {
                if (rvTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }
                if (rvjmsTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_transport or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }
                String[][] t = pt.getPropertyValueTable(prop);

                if (t != null && t.length == 1) {
                    if (t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        System.err.println(usageStringSelf());
                        System.exit(1);
                    } else {
                        for (int j = 0; j < t[0].length; j++) {
                            if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                                t[0][j] = null;
                            }
                        }

                        rvTransportArgs = new String[]{t[0][0], t[0][1], t[0][2]};
                    }
                } else if (t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }

            } else if (prop.equals("ems_transport")) {
                if (rvTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }
                if (rvjmsTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_transport or -proxy_rvd_transport may be specified.");
                    System.exit(1);
                }
                String[][] t = pt.getPropertyValueTable(prop);

                if (t != null && t.length == 1) {
                    if (t[0].length == 3) {
                        for (int j = 0; j < t[0].length; j++) {
                            if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                                t[0][j] = null;
                            }
                        }
                        rvjmsTransportArgs = new String[]{t[0][0], t[0][1], t[0][2]};
                    } else if (t[0].length == 1) {
                        // The same null conversion runs on the single entry, so an empty URL is
                        // stored as null. The row {u} then becomes {u, null, null}.
                        for (int j = 0; j < t[0].length; j++) {
                            if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                                t[0][j] = null;
                            }
                        }
                        rvjmsTransportArgs = new String[]{t[0][0], null, null};
                    } else {
                        System.err.println("Property " + prop + " requires either 1 or 3 arguments");
                        System.err.println(usageStringSelf());
                        System.exit(1);
                    }

                } else if (t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (parseASParameters(pt, prop)) {
                continue;
            } else if (parseSslParameter(pt, prop)) {
                continue;
            } else if (prop.equals("file")) {
                System.err.println("The -file option is not allowed in a config file.");
                System.exit(1);
            } else {
                System.err.println("Property " + prop + " not supported for module Self.");
                System.err.println(usageStringSelf());
                System.exit(1);
            }
        }

        // fall back to system properties when not given on the command line
        if (agentDns == null) {
            // Runs after the loop, so -agent_domain takes precedence over the property. When the
            // property is unset, the field stays null.
            agentDns = System.getProperty("hawk.agent_domain");
        }
        if (cluster == null) {
            cluster = System.getProperty("hawk.cluster");
        }
    }

    /**
     * Returns true when prop is one of the AS options and has been applied, and false otherwise so
     * that the caller can try the SSL options next. It fetches the value table for every key it is
     * given, even keys it then ignores. The tuning options take the first argument of the first
     * occurrence and ignore any others.
     */
    private boolean parseASParameters(PropertyTable pt, String prop) {
        String[][] t = pt.getPropertyValueTable(prop);
        // Fills rvTransportArgs, so it cannot be combined with -rvd_session, -proxy_rvd_transport
        // or -ems_transport. isAS is set before the argument count is checked.
        if (prop.equals("as_session")) {
            if (rvTransportArgs != null) {
                System.err.println("Only one of -rvd_session or -proxy_rvd_transport or -as_session may be specified.");
                System.exit(1);
            }
            if (rvjmsTransportArgs != null) {
                System.err.println("Only one of -as_session or -ems_transport may be specified.");
                System.exit(1);
            }
            isAS = true;

            // Zero to three arguments are padded with null to a fixed three-element array. For
            // example, -as_session a b gives {a, b, null}, and no arguments gives {null, null,
            // null}. Four or more arguments end the process.
            if (t != null && t.length == 1) {
                if (t[0].length == 3) {
                    for (int j = 0; j < t[0].length; j++) {
                        if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                            t[0][j] = null;
                        }
                    }
                    rvTransportArgs = new String[]{t[0][0], t[0][1], t[0][2]};
                    return true;
                } else if (t[0].length == 2) {
                    for (int j = 0; j < t[0].length; j++) {
                        if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                            t[0][j] = null;
                        }
                    }
                    rvTransportArgs = new String[]{t[0][0], t[0][1], null};
                    return true;
                } else if (t[0].length == 1) {
                    for (int j = 0; j < t[0].length; j++) {
                        if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                            t[0][j] = null;
                        }
                    }
                    rvTransportArgs = new String[]{t[0][0], null, null};
                    return true;
                } else if (t[0].length == 0) {
                    for (int j = 0; j < t[0].length; j++) {
                        if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                            t[0][j] = null;
                        }
                    }
                    rvTransportArgs = new String[]{null, null, null};
                    return true;
                } else {
                    System.err.println("Property " + prop + " requires either 0, 1, 2 or 3 arguments");
                    System.err.println(usageStringSelf());
                    System.exit(1);
                }
            } else if (t != null && t.length > 1) {
                System.err.println("Only one " + prop + " value may be specified.");
                System.err.println(usageStringSelf());
                System.exit(1);
            }
        } else if (prop.equals("transport_timeout")) {
            // Example: -transport_timeout 60000 replaces the default string 30000 with 60000. The
            // other tuning options behave the same way for their own fields.
            setAsInvocationTimeout(t[0][0]);
            return true;
        } else if (prop.equals("as_receive_buffer_size")) {
            setAsReceiveBufferSize(t[0][0]);
            return true;
        } else if (prop.equals("as_virtual_node_count")) {
            setAsVirtualNodeCount(t[0][0]);
            return true;
        } else if (prop.equals("as_worker_thread_count")) {
            setAsWorkerThreadCount(t[0][0]);
            return true;
        } else if (prop.equals("as_connection_retry_count")) {
            setAsConnectionRetryCount(t[0][0]);
            return true;
        }

        return false;
    }

    /**
     * Returns SSLHelper's verdict on whether prop was an SSL option, which it stores into
     * environment. Any Throwable from SSLHelper, not only argument errors, is reported by its
     * message and ends the process. The trailing return false is needed because the catch block
     * does not end in a return.
     */
    private boolean parseSslParameter(PropertyTable pt, String prop) {
        try {
            return SSLHelper.parseSslParameter(pt, prop, environment);
        } catch (Throwable iae) {
            // invalid arguments
            System.err.println(iae.getMessage());
            System.err.println(usageStringSelf());
            System.exit(1);
        }

        return false;
    }

    /**
     * Short syntax of the Self options. It is printed after most Self errors and, through usage,
     * after any ArgumentParsingException.
     */
    public String usageStringSelf() {
        return "-M Self\n\t[-cluster <clusterName>]\n\t[-agent_name <agent name>]\n\t[-agent_domain <agent domain name>]\n\t[-hawk_domain <hawk domain name>]\n"
                + "\t[-rvd_session <service> <network> <daemon>]\n"
                + "\t[ ( -ems_transport <server URL> ) | \n"
                + "\t  ( -ems_transport <server URL> <user name> <password> ) \n"
                + "\t  -ssl_vendor <name> \n"
                + "\t  -ssl_no_verify_host \n"
                + "\t  -ssl_trusted <file-name> \n"
                + "\t  -ssl_expected_hostname <host-name> \n"
                + "\t  -ssl_identity <file-name> \n"
                + "\t  -ssl_private_key <file-name> \n"
                + "\t  -ssl_password <string> \n"
                + "\t  -ssl_no_verify_hostname \n"
                + "\t  -ssl_ciphers <suite-name(s)> ] \n"
                + "\t[-character_encoding <character encoding string>]\n"
                + "\t[-hma_plugin_dir <directory>]\n"
                + "\t[-file <configuration file>]";
    }

    /**
     * Long description of the Self options. It is printed only through help, that is, for a
     * leading -help.
     */
    public String helpStringSelf() {
        return "-M Self\n"
                + "\t-cluster         - The name of the container in which this agent will appear in the\n"
                + "\t                 display by default. Allows for grouping of multiple agents.\n"
                + "\t-agent_name      - The name of the agent.\n"
                + "\t                 Each agent being managed must have a unique combination of \n"
                + "\t                 agent_name, agent_domain, and hawk_domain values.\n"
                + "\t-agent_domain    - Sets the agent domain name. The default value is \"none\".\n"
                + "\t                 Each agent being managed must have a unique combination of \n"
                + "\t                 agent_name, agent_domain, and hawk_domain values.\n"
                + "\t-hawk_domain     - Sets the hawk domain name. The agents and the display must\n"
                + "\t                 have the same hawk domain value in order to communicate. The\n"
                + "\t                 default value is \"default\".\n"
                + "\t                 Each agent being managed must have a unique combination of \n"
                + "\t                 agent_name, agent_domain, and hawk_domain values.\n"
                + "\t-rvd_session     - Specifies the primary TIBCO Rendezvous transport used by the agent\n"
                + "\t                 If this option is used, all three parameters must be present\n"
                + "\t                 and separated by whitespace but any of them may be an empty\n"
                + "\t                 string to indicate a null value. The default transport uses null values\n"
                + "\t-ems_transport   - Specifies that the agent should use a Rendezvous-JMS transport \n"
                + "\t                 for communication with the console. It requires either 1 or 3 parameters.\n"
                + "\t-character_encoding - Specifies the character encoding to be used for strings \n"
                + "\t                 sent over all TIBCO Rendezvous transports.\n"
                + "\t-hma_plugin_dir  - Specifies the directory used for hawk microagent plug-in\n"
                + "\t                 configuration.\n"
                + "\t-ssl_vendor      - The name of SSL provider. Supported providers are: 'j2se' or \n"
                + "\t                 'entrust61'. The default value is 'j2se'\n"
                + "\t-ssl_trusted     - The fully qualified file name of trusted certificate(s). May be repeated \n"
                + "\t                 if multiple certificates are needed.\n"
                + "\t-ssl_expected_hostname - The EMS server name expected in the trusted certificate.\n"
                + "\t-ssl_identity    - The fully qualified file name of identity file.\n"
                + "\t-ssl_private_key - The fully qualified file name of key file.\n"
                + "\t-ssl_password    - The password for decrypting identity and/or key file\n"
                + "\t-ssl_no_verify_host - Specifies that EMS server verification is disabled.\n"
                + "\t-ssl_no_verify_hostname - Specifies that EMS server name in trusted certificate verification \n"
                + "\t                 is disabled\n"
                + "\t-ssl_ciphers    - The cipher suite names, colon separated\n"
                + "\t-file            - Read more command line arguments from a config file. The contents \n"
                + "\t                 of the file have the same syntax and semantics as command lines.\n"
                + "\t                 Multiple lines are permitted. All charcters from '#' to the end\n"
                + "\t                 of a line are treated as a comment. This option is not allowed\n"
                + "\t                 in a config file. You may supply no more than one -file parameter.";
    }

    // Self module accessors
    /**
     * Return the agent name.
     */
    public String getHost() {
        // Alias for getAgentName. getHostDomain and getProxy below forward to getAgentDns and
        // isProxy in the same way.
        return getAgentName();
    }

    public String getHostDomain() {
        return getAgentDns();
    }

    public boolean getProxy() {
        return isProxy();
    }

    // RuleBaseEngine module accessors
    /**
     * Return the auto config dir specified at the command line.
     */
    public String getAutoConfigDir() {
        return autoConfigDir;
    }

    /**
     * Return the rulebases specified at the command line.
     */
    public String[] getRulebases() {
        return rulebases;
    }

    /**
     * Return the config path.
     */
    public String[] getConfigPath() {
        return configPath;
    }

    /**
     * Return the repository path.
     */
    public String[] getRepositoryPath() {
        return repositoryPath;
    }

    /**
     * Return the repository cache.
     */
    public String getRepositoryCache() {
        return repositoryCache;
    }

    /**
     * Return the variables specified at the command line.
     */
    public String getVariables() {
        return variables;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public String getSmtpAuth() {
        return smtpAuth;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public String getSmtpPingTimeout() {
        return smtpPingTimeout;
    }

    public String getSmtpPingRetryInterval() {
        return smtpPingRetryInterval;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    /**
     * Extract parameter property values from the RuleBaseEngine PropertyTable.
     */
    private void setPropertiesRuleBaseEngine(PropertyTable pt) {
        // Reads every key first and only then checks that the collected values form one valid
        // configuration mode. The mode checks have to come after the loop because the keys arrive
        // in table order, not in a fixed order.
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();
            if (prop.equals("rulebases")) {
                // Every value is kept; unlike the single-value options, there is no limit on the
                // count.
                rulebases = pt.getPropertyValues(prop);
            } else if (prop.equals("config_path")) {
                String[] v = pt.getPropertyValues(prop);

                // Example with ':' as the path separator: the values /a:/b and /c give {/a, /b,
                // /c}. StringTokenizer drops empty tokens, so a::b gives two entries. With no
                // values at all, configPath stays null.
                if (v != null && v.length != 0) {
                    Vector tmp = new Vector();

                    for (int i = 0; i < v.length; i++) {
                        StringTokenizer st = new StringTokenizer(v[i],
                                System.getProperty("path.separator"));

                        while (st.hasMoreTokens()) {
                            tmp.addElement(st.nextToken());
                        }
                    }

                    configPath = new String[tmp.size()];
                    tmp.copyInto(configPath);
                }
            } else if (prop.equals("repository_path")) {
                // Split exactly like config_path, but into its own field.
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length != 0) {
                    Vector tmp = new Vector();

                    for (int i = 0; i < v.length; i++) {
                        StringTokenizer st = new StringTokenizer(v[i],
                                System.getProperty("path.separator"));

                        while (st.hasMoreTokens()) {
                            tmp.addElement(st.nextToken());
                        }
                    }

                    repositoryPath = new String[tmp.size()];
                    tmp.copyInto(repositoryPath);
                }
            } else if (prop.equals("auto_config_dir")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    autoConfigDir = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("repository_cache_dir")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    repositoryCache = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("variables")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    variables = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_server")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpServer = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_port")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpPort = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_auth_required")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpAuth = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_user")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpUser = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_password")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpPassword = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_ping_timeout")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpPingTimeout = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_smtp_ping_retry_time")) {
                String[] v = pt.getPropertyValues(prop);
                if (v != null && v.length == 1) {
                    smtpPingRetryInterval = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRuleBaseEngine());
                    System.exit(1);
                }
            } else if (prop.equals("email_from")) {
                // All values are joined with no separator, so the values a and b give ab. A single
                // value is stored as it is. With an empty value list, emailFrom stays null.
                String[] v = pt.getPropertyValues(prop);
                if (v != null) {
                    for (int i = 0; i < v.length; i++) {
                        if (i == 0) {
                            emailFrom = v[i];
                        } else {
                            emailFrom += v[i];
                        }
                    }
                }
            } else {
                System.err.println("Property " + prop + " not supported for module RuleBaseEngine.");
                System.err.println(usageStringRuleBaseEngine());
                System.exit(1);
            }
        }

        // Only auto_config_dir decides the mode. When it is present the mode is AUTO, and
        // config_path, repository_path and rulebases are all refused. Otherwise the mode is
        // MANUAL, and config_path and repository_path exclude each other.
        final int AUTO = 0;
        final int MANUAL = 1;

        int mode;

        if (autoConfigDir != null) {
            mode = AUTO;

            // A config_path whose values held only separators still produces a non-null empty
            // array, so it counts as given here.
            if (configPath != null || repositoryPath != null) {
                System.err.println("Only one of -auto_config_dir, -config_path, or -repository_path may be used.");
                System.exit(1);
            }
        } else {
            mode = MANUAL;

            if (configPath != null && repositoryPath != null) {
                System.err.println("Only one of manual config mode options -config_path, or -repository_path may be used.");
                System.exit(1);
            }
        }

        if (mode == AUTO && rulebases != null) {
            System.err.println("The -rulebase option may not be used in auto-config mode.");
            System.exit(1);
        }
    }

    /**
     * Get the usage string for the RuleBaseEngine module.
     */
    public String usageStringRuleBaseEngine() {
        return "-M RuleBaseEngine\n"
                + "\t[-rulebases <rulebase> <rulebase> ...]\n"
                + "\t[-config_path <directory search order>]\n"
                + "\t[-auto_config_dir <directory to auto load configuration objects>]\n"
                + "\t[-repository_path <repository search order>]\n"
                + "\t[-repository_cache_dir <directory to cache configuration objects>]\n"
                + "\t[-variables < file name containing variable definitions>]\n"
                + "\t[-email_smtp_server <SMTP server host name>]\n"
                + "\t[-email_smtp_port <SMTP server port>]\n"
                + "\t[-email_smtp_auth_required <Whether SMTP server authentication is required or not>]\n"
                + "\t[-email_smtp_user <SMTP server user name>]\n"
                + "\t[-email_smtp_password <SMTP server user password>]\n"
                + "\t[-email_smtp_ping_timeout <SMTP server ping timeout in seconds>]\n"
                + "\t[-email_smtp_ping_retry_time <SMTP server ping retry interval in seconds>]\n"
                + "\t[-email_from <Email From (Email Sender)>]";
    }

    /**
     * Get the help string for the RuleBaseEngine module.
     */
    public String helpStringRuleBaseEngine() {
        return "-M RuleBaseEngine\n"
                + "\t-rulebases       - Tells the TIBCO Hawk agent which rule bases to load at startup.\n"
                + "\t                 Used in manual configuration mode. May not be used together with\n"
                + "\t                 the -auto_config_dir option.\n"
                + "\t-config_path     - The directory search order for locating configuration objects.\n"
                + "\t                 Entries in the path are should be separated by the host systems\n"
                + "\t                 path separating character. (`:` on UNIX, `;` on Windows) \n"
                + "\t                 Defaults to current working directory. Used in manual configuration\n"
                + "\t                 mode. May not be used together with the -auto_config_dir option.\n"
                + "\t-auto_config_dir - The presence of this option indicates that the agent is to run\n"
                + "\t                 in auto configuration mode. When this option is not used, the agent\n"
                + "\t                 will operate in manual configuration mode. The value of this parameter\n"
                + "\t                 is the directory from which configuration objects\n"
                + "\t                 will be loaded.\n"
                + "\t-repository_path - The repository search order for locating configuration objects.\n"
                + "\t                 Entries in the path should be separated by the host systems\n"
                + "\t                 path separating character. (`:` on UNIX, `;` on Windows) \n"
                + "\t                 Used in manual configuration mode. May not be\n"
                + "\t                 used together with the -auto_config_dir and -config_path options.\n"
                + "\t-repository_cache_dir - is the directory the TIBCO Hawk Agent will cache its configuration objects\n"
                + "\t-variables       - Identifies a file containing variable definitions. The format of the file\n"
                + "\t                 is that used by the standard Java class java.util.Properties. There is one line\n"
                + "\t                 per variable where each line has the format \"<variable_name>=<value>\"\n"
                + "\t-email_smtp_server \t\t\t- Configure SMTP server host name to send email.\n"
                + "\t-email_smtp_port \t\t\t- SMTP server port, default value is 25.\n"
                + "\t-email_smtp_auth_required \t- Whether SMTP server authentication is required or not, default is false.\n"
                + "\t-email_smtp_user \t\t\t- SMTP server user name.\n"
                + "\t-email_smtp_password \t\t- SMTP server user password.\n"
                + "\t-email_from \t\t\t\t\t- Email From (Email Sender) Address.";
    }
    // AMIService module
    private Vector amiTransportArgsVector = new Vector();

    // AMIService module accessors
    /**
     * Return the ami rv transport arguments.
     */
    public Vector getAmiTransportArgs() {
        // Never null: the vector is created with the object and is empty when no AMI option was
        // given. Each element is a four-entry String[] built in setPropertiesAMIService, and the
        // live vector is returned, not a copy.
        return amiTransportArgsVector;
    }

    /**
     * Extract parameter property values from the AMIService PropertyTable.
     */
    private void setPropertiesAMIService(PropertyTable pt) {
        // Unlike the single-value options elsewhere, both AMI options may repeat. Each occurrence
        // adds one entry to amiTransportArgsVector in the table's row order.
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("ami_rvd_session")) {
                String[][] t = pt.getPropertyValueTable(prop);

                // Every row must have exactly three arguments. A bad row ends the process even
                // when earlier rows were already added.
                for (int i = 0; i < t.length; i++) {
                    if (t[i].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        System.err.println(usageStringAMIService());
                        System.exit(1);
                    } else {
                        for (int j = 0; j < t[i].length; j++) {
                            if (t[i][j].equals("") || t[i][j].equals("\"\"")) {
                                t[i][j] = null;
                            }
                        }

                        // The first slot is null for -ami_rvd_session and an empty string for
                        // -ami_rvds_transport, which is how the two kinds are told apart. The
                        // other three slots hold the converted arguments. For example, the row {s,
                        // "", d} becomes {null, s, null, d}.
                        amiTransportArgsVector.addElement(new String[]{
                                    null, t[i][0], t[i][1], t[i][2]
                                });
                    }
                }
            } else if (prop.equals("ami_rvds_transport")) {
                String[][] t = pt.getPropertyValueTable(prop);

                for (int i = 0; i < t.length; i++) {
                    if (t[i].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        System.err.println(usageStringAMIService());
                        System.exit(1);
                    } else {
                        for (int j = 0; j < t[i].length; j++) {
                            if (t[i][j].equals("") || t[i][j].equals("\"\"")) {
                                t[i][j] = null;
                            }
                        }

                        // Same layout, with the empty string in the first slot marking this kind.
                        // For example, the row {s, n, d} becomes {"", s, n, d}.
                        amiTransportArgsVector.addElement(new String[]{
                                    "", t[i][0], t[i][1], t[i][2]
                                });
                    }
                }
            } else {
                System.err.println("Property " + prop + " not supported for module AMIService.");
                System.err.println(usageStringAMIService());
                System.exit(1);
            }
        }
    }

    /**
     * Get the usage string for the AMIService module.
     */
    public String usageStringAMIService() {
        return "-M AMIService\n"
                + "\t[-ami_rvd_session <service> <network> <daemon>]";
    }

    /**
     * Get the help string for the AMIService module.
     */
    public String helpStringAMIService() {
        return "-M AMIService\n"
                + "\t-ami_rvd_session - Configures the agent with a rvd transport\n"
                + "\t                 to be used to communicate with applications implementing the\n"
                + "\t                 TIBCO Hawk Application Management Interface. Multiple -ami_rvd_session\n"
                + "\t                 parameters may be specified. If none are specified, the rv transport\n"
                + "\t                 used for AMI is the primary transport of the Self Module";
    }
    // LogService module
    private String logDir;
    /**
     * Stays 0 when -log_max_num is absent.
     */
    private int logMaxNum;
    /**
     * Holds the scaled byte count from -log_max_size, and stays 0 when the option is absent.
     */
    private long logMaxSize;
    private int logFormat = Log.MSG_FORMAT_DEFAULT;
    /**
     * Used as the level when -log_level is absent. Any int that parses is accepted in its place.
     */
    private int logLevel = 7;

    // LogService module accessors
    /**
     * Return the log dir.
     */
    public String getLogDir() {
        return logDir;
    }

    /**
     * Return the log max num.
     */
    public int getLogMaxNum() {
        return logMaxNum;
    }

    /**
     * Return the log_level.
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Return the log max size.
     */
    public long getLogMaxSize() {
        return logMaxSize;
    }

    /**
     * Return the log format.
     */
    public int getLogFormat() {
        return logFormat;
    }

    /**
     * Extract parameter property values from the LogService PropertyTable.
     */
    private void setPropertiesLogService(PropertyTable pt) {
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("log_dir")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    logDir = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringLogService());
                    System.exit(1);
                }
            } else if (prop.equals("log_max_size")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        String s = v[0];

                        // Sizes are scaled by powers of ten: 10m becomes 10,000,000 and 64k
                        // becomes 64,000. A value with no suffix is scaled like k, so 64 also
                        // becomes 64,000. A bare suffix such as m leaves an empty string, which
                        // fails to parse and ends the process.
                        if (s.endsWith("m") || s.endsWith("M")) {
                            s = s.substring(0, s.length() - 1);
                            logMaxSize = Long.parseLong(s);
                            logMaxSize = logMaxSize * 1000000;
                        } else if (s.endsWith("k") || s.endsWith("K")) {
                            s = s.substring(0, s.length() - 1);
                            logMaxSize = Long.parseLong(s);
                            logMaxSize = logMaxSize * 1000;
                        } else {
                            logMaxSize = Long.parseLong(s);
                            logMaxSize = (logMaxSize * 1000);
                        }
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogService());
                        System.exit(1);
                    }
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringLogService());
                    System.exit(1);
                }
            } else if (prop.equals("log_max_num")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        // Integer.valueOf accepts only a decimal int, so 5 is accepted while 5k or
                        // 2.5 ends the process.
                        logMaxNum = Integer.valueOf(v[0]).intValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogService());
                        System.exit(1);
                    }
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringLogService());
                    System.exit(1);
                }
            } else if (prop.equals("log_format")) {
                String[] v = pt.getPropertyValues(prop);
                // Unlike the other LogService options, log_format given with no value is an error
                // rather than being skipped.
                if (v == null || v.length == 0) {
                    System.err.println("Value not specified for property: " + prop);
                    System.err.println(usageStringLogService());
                    System.exit(1);
                } else if (v.length == 1) {
                    // equals is case-sensitive, so only the exact lowercase words default and ae4
                    // are recognised; Default or AE4 end the process.
                    if (v[0].equals("default")) {
                        logFormat = Log.MSG_FORMAT_DEFAULT;
                    } else if (v[0].equals("ae4")) {
                        logFormat = Log.MSG_FORMAT_AE4;
                    } else {
                        System.err.println("Invalid log_format type: " + v[0]);
                        System.err.println(usageStringLogService());
                        System.exit(1);
                    }
                } else if (v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringLogService());
                    System.exit(1);
                }
            } else if (prop.equals("log_level")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        // Any int is accepted with no range check, and text that is not a decimal
                        // int ends the process.
                        logLevel = Integer.valueOf(v[0]).intValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogService());
                        System.exit(1);
                    }
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringLogService());
                    System.exit(1);
                }
            } else {
                System.err.println("Property " + prop + " not supported for module LogService.");
                System.err.println(usageStringLogService());
                System.exit(1);
            }
        }
    }

    /**
     * Get the usage string for the LogService module.
     */
    public String usageStringLogService() {
        return "-M LogService\n"
                + "\t[-log_dir <directory to store hawk logs>]\n"
                + "\t[-log_max_size <max size of a single hawk log>]\n"
                + "\t[-log_max_num <max number of hawk logs>]\n"
                + "\t[-log_format <default|ae4>]";
    }

    /**
     * Get the help string for the LogService module.
     */
    public String helpStringLogService() {
        return "-M LogService\n"
                + "\t-log_dir         - The directory in which to store log files generated by the agent.\n"
                + "\t                 Absence of this switch defaults all log messages to the screen.\n"
                + "\t-log_max_size    - The maximum size of a rotating log file in KB. You may\n"
                + "\t                 apply a suffix m or M for indicating MB values. eg. 10m\n"
                + "\t-log_max_num     - The maximum number of rotating log files.\n"
                + "\t-log_format      - Designates the log message format. Legal values: [default|ae4]";
    }

    // TIBProtocolAdapter module
    private String securityPolicy;
    /**
     * Static, so all instances share it and the static getSecurityFileUrl can read it without an
     * instance. Parsing also copies it into the hawk.security_file_url system property.
     */
    private static String securityFileUrl;
    /**
     * Stays 0 when -interval is absent.
     */
    private int interval;
    /**
     * Comes from this module's own -rvd_session. It is independent of the Self transport arrays
     * and is not checked against them.
     */
    private String[] paRvTransportArgs;

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public static String getSecurityFileUrl() {
        return securityFileUrl;
    }

    public int getInterval() {
        return interval;
    }

    public String[] getPaRvTransportArgs() {
        return paRvTransportArgs;
    }

    /**
     * Follows the same one-value pattern as the other modules. Because each module has its own
     * table, the rvd_session key here is a separate option from the one in Self.
     */
    private void setPropertiesTIBProtocolAdapter(PropertyTable pt) {
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("security_policy")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    securityPolicy = v[0];

                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringTIBProtocolAdapter());
                    System.exit(1);
                }
            } else if (prop.equals("security_file_url")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    securityFileUrl = v[0];

                    // The value is also written to a JVM-wide system property, so code that reads
                    // hawk.security_file_url sees it. This happens only when exactly one value is
                    // given.
                    System.setProperty("hawk.security_file_url", securityFileUrl);
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringTIBProtocolAdapter());
                    System.exit(1);
                }
            } else if (prop.equals("interval")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        // Any int is accepted, including zero or negative values; text that is not
                        // a decimal int ends the process.
                        interval = Integer.valueOf(v[0]).intValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringTIBProtocolAdapter());
                        System.exit(1);
                    }
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringTIBProtocolAdapter());
                    System.exit(1);
                }
            } else if (prop.equals("rvd_session")) {
                String[][] t = pt.getPropertyValueTable(prop);

                // Only one occurrence is allowed, and it must have exactly three arguments. Empty
                // or "" arguments become null, as for the Self transports.
                if (t != null && t.length == 1) {
                    if (t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        System.err.println(usageStringTIBProtocolAdapter());
                        System.exit(1);
                    } else {
                        for (int j = 0; j < t[0].length; j++) {
                            if (t[0][j].equals("") || t[0][j].equals("\"\"")) {
                                t[0][j] = null;
                            }
                        }

                        paRvTransportArgs = new String[]{t[0][0], t[0][1], t[0][2]};

                    }
                } else if (t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringTIBProtocolAdapter());
                    System.exit(1);
                }
            } else {
                System.err.println("Property " + prop + " not supported for module TIBProtocolAdapter.");
                System.err.println(usageStringTIBProtocolAdapter());
                System.exit(1);
            }
        }
    }

    /**
     * Get the usage string for the tibprotocoladapter module.
     */
    public String usageStringTIBProtocolAdapter() {
        return "-M TIBProtocolAdapter\n"
                + "\t[-interval <heartbeat interval(sec)>]\n"
                + "\t[-security_policy <class that implements security>]\n"
                + "\t[-security_file_url <security file URL, example http://localhost/security/Trusted.txt>]";
    }

    /**
     * Get the help string for the tibprotocoladapter module.
     */
    public String helpStringTIBProtocolAdapter() {
        return "-M TIBProtocolAdapter\n"
                + "\t-interval        - Sets the agent's heartbeat interval(sec), default is 30\n"
                + "\t-security_policy - The name of the class that implements the security policy";
    }

    // Repository module
    private String repositoryName;
    private String repositoryDir;

    /**
     * Return the repository name
     */
    public String getRepositoryName() {
        return repositoryName;
    }

    /**
     * Return the repository directory
     */
    public String getRepositoryDir() {
        return repositoryDir;
    }

    /**
     * Both Repository options take at most one value. An option given with no value leaves its
     * field null, and any other key ends the process.
     */
    private void setPropertiesRepository(PropertyTable pt) {
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("repository_name")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    repositoryName = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRepository());
                    System.exit(1);
                }
            } else if (prop.equals("repository_dir")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    repositoryDir = v[0];
                } else if (v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    System.err.println(usageStringRepository());
                    System.exit(1);
                }
            } else {
                System.err.println("Property " + prop + " not supported for module Repository.");
                System.err.println(usageStringRepository());
                System.exit(1);
            }
        }
    }

    public String usageStringRepository() {
        return "-M Repository\n"
                + "\t[-repository_name <name of repository microagent>]\n"
                + "\t[-repository_dir <directory to store repository configuration>]";
    }

    public String helpStringRepository() {
        return "-M Repository\n"
                + "\t-repository_name - The name of the TIBCO Hawk Repository to instantiate\n"
                + "\t-repository_dir - The directory the TIBCO Hawk Repository will store its configuration files";
    }

    // Logfile Micro Agent
    private float logfileScanRate;
    private int logfileBlockSize;
    private int logfileEvalRate;

    /**
     * Returns the scan rate exactly as parsed, including any fraction.
     */
    public float getDetailedLogfileScanRate() {
        return logfileScanRate;
    }

    /**
     * The cast truncates toward zero: a scan_rate of 2.7 returns 2 and 0.5 returns 0, while
     * getDetailedLogfileScanRate keeps the fraction.
     */
    public int getLogfileScanRate() {
        return (int) logfileScanRate;
    }

    public int getLogfileBlockSize() {
        return logfileBlockSize;
    }

    public int getLogfileEvalRate() {
        return logfileEvalRate;
    }

    /**
     * Unlike most other modules, an option present with zero values is an error here, because the
     * second branch tests length != 1 rather than length > 1. Fields whose options are absent stay
     * 0.
     */
    private void setPropertiesLogfileMicroAgent(PropertyTable pt) {
        Enumeration e = pt.keys();

        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();

            if (prop.equals("scan_rate")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        // Float.valueOf accepts decimal and exponent forms, so 0.5 and 1e1 both
                        // parse; other text ends the process.
                        logfileScanRate = (Float.valueOf(v[0])).floatValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogfileMicroAgent());
                        System.exit(1);
                    }
                } else if (v != null && v.length != 1) {
                    System.err.println("A single " + prop + " value is required.");
                    System.err.println(usageStringLogfileMicroAgent());
                    System.exit(1);
                }
            } else if (prop.equals("block_size")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        // block_size and eval_rate below must be plain decimal ints. A value such
                        // as 16k ends the process.
                        logfileBlockSize = (Integer.valueOf(v[0])).intValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogfileMicroAgent());
                        System.exit(1);
                    }
                } else if (v != null && v.length != 1) {
                    System.err.println("A single " + prop + " value is required.");
                    System.err.println(usageStringLogfileMicroAgent());
                    System.exit(1);
                }
            } else if (prop.equals("eval_rate")) {
                String[] v = pt.getPropertyValues(prop);

                if (v != null && v.length == 1) {
                    try {
                        logfileEvalRate = (Integer.valueOf(v[0])).intValue();
                    } catch (NumberFormatException nfe) {
                        System.err.println("Error -" + prop + ": " + nfe.toString());
                        System.err.println(usageStringLogfileMicroAgent());
                        System.exit(1);
                    }
                } else if (v != null && v.length != 1) {
                    System.err.println("A single " + prop + " value is required.");
                    System.err.println(usageStringLogfileMicroAgent());
                    System.exit(1);
                }
            } else {
                System.err.println("Property " + prop + " not supported for module LogfileMicroAgent.");
                System.err.println(usageStringLogfileMicroAgent());
                System.exit(1);
            }
        }
    }

    public String usageStringLogfileMicroAgent() {
        return "-M LogfileMicroAgent\n"
                + "\t[-scan_rate <how often to scan logfiles (sec)>]\n"
                + "\t[-block_size <max num of kb to read on each scan>]\n"
                + "\t[-eval_rate <how often to re-evaluate logfile names (sec)>]";
    }

    public String helpStringLogfileMicroAgent() {
        return "-M LogfileMicroAgent\n"
                + "\t-scan_rate       - How often to scan logfiles, in seconds.\n"
                + "\t                 The default value is 10sec.\n"
                + "\t-block_size      - The max num of kb to read on each scan.\n"
                + "\t                 The default value is 16kb.\n"
                + "\t-eval_rate       - How often to re-evaluate logfile names, in seconds.\n"
                + "\t                 The default value is 300sec.";
    }

    // test main method
    public static void main(String[] args) {
        try {
            AgentArgs aa = new AgentArgs(args);

            System.out.println("Self:");
            System.out.println("\tname: " + aa.getAgentName());
            System.out.println("\tdns: " + aa.getAgentDns());
            System.out.println("\tcluster: " + aa.getCluster());
            System.out.println("\tisProxy: " + aa.isProxy());
            // Prints exactly three slots, which matches the three-element arrays that every Self
            // RV and AS option stores.
            System.out.print("\trvTransportArgs: ");if (aa.getRvTransportArgs() != null) {
                System.out.print(aa.getRvTransportArgs()[0] + ", " + aa.getRvTransportArgs()[1] + ", " + aa.getRvTransportArgs()[2] + "\n");
            } else {
                System.out.println("null");
            }
            // rvjmsTransportArgs is printed with a loop, with ", " between entries and a newline
            // after the last one.
            System.out.print("\trvjmsTransportArgs: ");String[] rvjms_args = aa.getRvjmsTransportArgs();

            if (rvjms_args != null) {
                for (int i = 0; i < rvjms_args.length; i++) {
                    System.out.print(rvjms_args[i] + (i < rvjms_args.length - 1 ? ", " : "\n"));
                }
            } else {
                System.out.println("null");
            }
            System.out.println("RuleBaseEngine:");
            System.out.println("\tautoConfig: " + aa.getAutoConfigDir());
            System.out.print("\tconfigPath: "); printArray(aa.getConfigPath());
            System.out.print("\trepositoryPath: ");printArray(aa.getRepositoryPath());
            System.out.println("\trepositoryCache: " + aa.getRepositoryCache());
            System.out.print("\trulebases: "); printArray(aa.getRulebases());
            System.out.println("\tvariables: " + aa.getVariables());

            System.out.println("AMIService:");
            // Each AMI entry is printed in braces with its four slots, for example {null, s, n,
            // d}, and a single newline ends the whole list.
            System.out.print("\tamiTransportArgs: ");Vector v = aa.getAmiTransportArgs();

            if (v == null) {
                System.out.print("null");
            } else {
                for (int i = 0; i < v.size(); i++) {
                    System.out.print("{");
                    String[] s = (String[]) v.elementAt(i);

                    for (int j = 0; j < s.length; j++) {
                        System.out.print(s[j] + (j < s.length - 1 ? ", " : ""));
                    }

                    System.out.print("}");
                }
                System.out.println();
            }

            System.out.println("LogService:");
            System.out.println("\tlogDir: " + aa.getLogDir());
            System.out.println("\tlogMaxNum: " + aa.getLogMaxNum());
            System.out.println("\tlogMaxSize: " + aa.getLogMaxSize());
            System.out.println("\tlogFormat: " + aa.getLogFormat());

            System.out.println("LogfileMicroAgent:");
            System.out.println("\tscan_rate: " + aa.getLogfileScanRate());
            // Prints the untruncated scan rate next to the truncated value printed above it.
            System.out.println("\tdetaild scan_rate (in msec): " + aa.getDetailedLogfileScanRate());
            System.out.println("\tblock_size: " + aa.getLogfileBlockSize());
            System.out.println("\teval_rate: " + aa.getLogfileEvalRate());

            System.out.println("TIBProtocolAdapter:");
            System.out.println("\tsecurityPolicy: " + aa.getSecurityPolicy());
            System.out.println("\tinterval: " + aa.getInterval());
            System.out.print("\tpaRvTransport: "); printArray(aa.getPaRvTransportArgs());

            System.out.println("Repository:");
            System.out.println("\trepositoryName: " + aa.getRepositoryName());
            System.out.println("\trepositoryDir: " + aa.getRepositoryDir());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the entries separated by ", " and then ends the line. A null array prints null, and
     * an empty array prints just an empty line.
     */
    private static void printArray(String[] s) {
        if (s != null) {
            for (int i = 0; i < s.length; i++) {
                System.out.print(s[i] + (i < s.length - 1 ? ", " : ""));
            }
        } else {
            System.out.print("null");
        }
        System.out.println();
    }

    /**
     * Reports whether -as_session was parsed, unless setAS has changed the flag since.
     */
    public boolean isAS() {
        return isAS;
    }

    public void setAS(boolean as) {
        isAS = as;
    }

    /**
     * True whenever rvTransportArgs is set, which -as_session and -proxy_rvd_transport also do. A
     * caller that needs the exact kind also has to check isAS or isProxy.
     */
    public boolean isRV() {
        if (rvTransportArgs == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True once -ems_transport has been parsed, even when only the URL was given.
     */
    public boolean isEMS() {
        if (rvjmsTransportArgs == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the same array as getRvTransportArgs. It holds the -as_session arguments only when
     * that option is the one that filled it.
     */
    public String[] getASTransportArgs() {
        return rvTransportArgs;
    }
}
