/*
 * Parses the event service's command-line options, optionally extended by one configuration file,
 * and exposes each setting through getters that supply defaults. The constructor builds an
 * ArgumentTable, merges any -file contents into it, then hands the merged EventService property
 * table to setProperties. setProperties walks every option, checks repeats and value counts,
 * converts the value and stores it in props, sometimes under a key that differs from the option
 * name. SSL options are passed to SSLHelper, which fills the separate environment table. Each
 * validation failure prints the usage text and ends the process with status 1, and the resolved
 * root directory is also published as the hawk.hawk_root system property.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.util.SSLHelper;
import COM.TIBCO.hawk.util.arguments.ArgumentParsingException;
import COM.TIBCO.hawk.util.arguments.ArgumentTable;
import COM.TIBCO.hawk.util.arguments.PropertyTable;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.security.PasswordObfuscation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds one parsed set of event service options; all of its state lives in the props and
 * environment tables, which setProperties fills and the getters only read.
 */
public class Settings
{
    /**
     * Fully qualified name of this class, taken from the class literal when the class loads.
     */
    public static String CNAME = Settings.class.getName();

    private int logFormat = Log.MSG_FORMAT_DEFAULT;
    /**
     * Default reconnect wait in milliseconds, returned by getJDBCReconnectInterval when
     * -JDBCReconnectInterval is absent; parsed values are also stored in milliseconds, so the
     * default and a parsed value share one unit.
     */
    private static final int JDBC_CONNECTION_WAIT = 60000;


    /**
     * Synopsis printed to standard error by usage() and help(); it is text only, and which options
     * are accepted is decided by the branches of setProperties and by SSLHelper.
     */
    private final String USAGE      = "Usage: java COM.TIBCO.hawk.event.HawkEvent <options>\n"+
        "\t where <options> are :\n"+
        "\t[-hawk_root <Hawk install directory>]\n" +
        "\t[-hawk_domain <hawk domain name>]\n" +
        "\t[-agent_name <Agent name>]\n" +
        "\t[-rvd_session <service> <network> <daemon>]\n" +
        "\t[-as_session <listen> <discover>]\n" +
        "\t[ ( -ems_transport <server URL> ) | \n"+
        "\t  ( -ems_transport <server URL> <username> <password> ) \n"+
        "\t  -ssl_no_verify_host\n"+
        "\t  -ssl_vendor <name>\n"+
        "\t  -ssl_trusted <file-name>\n"+
        "\t  -ssl_expected_hostname <host-name>\n"+
        "\t  -ssl_no_verify_hostname\n"+
        "\t  -ssl_identity <file-name>\n"+
        "\t  -ssl_private_key <file-name>\n"+
        "\t  -ssl_password <string>\n"+
        "\t  -ssl_ciphers <suite-name(s)> ]\n"+
        "\t[-ami_rvd_session <service> <network> <daemon>]\n" +
        "\t[-ft_rvd_session <service> <network> <daemon>]\n" +
        "\t[-logdir <directory to manage log files>]\n" +
        "\t[-logmaxsize <max KB size of single log file>]\n" +
        "\t[-logmaxnum <max number of logfiles to maintain>]\n" +
        "\t[-log_format <log file format, valid values are \"default\" or \"ae4\">]\n" +
        "\t[-datadir <directory to manage data files>]\n" +
        "\t[-datamaxsize <max KB size of single data file>]\n" +
        "\t[-datamaxnum <max number of data files to maintain>]\n" +
        "\t[-log_level <log level number>]\n" +
        "\t[-ft <Fault Tolerant weight for TibrvFtMember>]\n" +
        "\t[-character_encoding <Character encoding value for strings sent over all transports>]\n" +
        "\t[-script <script to execute on lost heartbeat>]\n" +
        "\t[-JDBCuserName <User Name to initiate JDBC connection>]\n" +
        "\t[-JDBCpassword <User's password to initiate JDBC connection>]\n" +
        "\t[-JDBCurl <URL which identifies the database, server and port>]\n" +
        "\t[-JDBCdriverClassName <JDBC vendor's driver class name>]\n" +
        "\t[-JDBCdbType <Database vendor name>]\n" +
        "\t[-JDBCalertTableFields <Extra columns to be created in HawkAlertClearInfo table>]\n" +
        "\t[-JDBCReconnectInterval <Database reconnect interval>]\n" +
        "\t[-file <configuration file>]\n" +
        "\t[-help]" ;

    /**
     * Long help printed only by help(), after USAGE; it does not drive parsing, so a new option
     * needs both a setProperties branch and an entry here before it is accepted and documented.
     */
    private final String HELP = "\n" +
        "Help: All arguments are optional.\n" +
        "-hawk_root             - The root directory of the TIBCO Hawk install.\n" +
        "-hawk_domain           - Sets the hawk domain name. The agents and the event service\n" +
        "                         must have the same hawk domain value in order to communicate.\n" +
        "                         The default value is \"default\".\n" +
        "-agent_name           - Sets the agent name. The agents name and the event service\n" +
        "                         agent name must have the same in order to communicate.\n" +
        "                         The default value is \"host name of the machine\".\n" +
        "-rvd_session           - Specifies the TIBCO Rendezvous session used by TIBCO Hawk Event\n" +
        "                         Service. If this option is used, all three parameters must be present\n" +
        "                         and separated by whitespace but any of them may be an empty\n" +
        "                         string to indicate a null value. The default session uses null values.\n" +
        "-ems_transport         - Specifies the TIBCO EMS transport used by TIBCO Hawk Event\n" +
        "                         Service. If this option is used, either the \"serverURL\" or\n" +
        "                         \"serverURL\", \"username\" and \"password\" must be\n" +
        "                         specified and separated by whitespace.\n" +
        "\t-ssl_vendor      - The name of SSL provider. Supported providers are: 'j2se' or \n"+
        "\t                   'entrust61'. The default value is 'j2se'\n"+
        "\t-ssl_trusted     - The fully qualified file name of trusted certificate(s). May be repeated \n"+
        "\t                   if multiple certificates are needed.\n"+
        "\t-ssl_expected_hostname   - The EMS server name expected in the trusted certificate.\n"+
        "\t-ssl_identity    - The fully qualified file name of identity file.\n"+
        "\t-ssl_private_key - The fully qualified file name of key file.\n"+
        "\t-ssl_password    - The password for decrypting identity and/or key file\n"+
        "\t-ssl_no_verify_host - Specifies that EMS server verification is disabled.\n"+
        "\t-ssl_no_verify_hostname - Specifies that EMS server name in trusted certificate verification \n"+
        "\t                   is disabled\n"+
        "\t-ssl_ciphers     - The cipher suite names, colon separated\n"+
        "-ami_rvd_session       - Specifies the TIBCO Rendezvous session used by TIBCO Hawk\n" +
        "                         Event Service for AMI communications. If this option is used,\n" +
        "                         all three parameters must be present and separated by whitespace\n" +
        "                         but any of them may be an empty string to indicate a null value.\n" +
        "                         The default ami_rvd_session uses rvd_session values.\n" +
        "-ft_rvd_session        - Specifies the TIBCO Rendezvous session used fault tolerant.\n" +
        "                         If this option is used, all three parameters must be present and\n" +
        "                         separated by whitespace but any of them may be an empty string to indicate\n" +
        "                         a null value. The default ft_rvd_session uses rvd_session values.\n" +
        "-logdir                - The directory in which to store log files generated by TIBCO Hawk Event\n" +
        "                         Service. Absence of this switch defaults all log messages to the screen.\n" +
        "-logmaxsize            - The maximum size of a rotating log file in KB. You may\n" +
        "                         apply a suffix m or M for indicating MB values. eg. 10m. Default is 1MB.\n" +
        "-logmaxnum             - The maximum number of rotating log files. Default is 4 total log files.\n" +
        "-log_format            - Specifies the log file format. Valid values are \"default\" or \"ae4\".\n" +
        "-datadir               - The directory in which to store the generated data files. Default\n" +
        "                         is a directory called \"data\" in the TIBCO Hawk install directory.\n" +
        "-datamaxsize           - The maximum size of a rotating data file in KB. You may\n" +
        "                         apply a suffix m or M for indicating MB values. eg. 10m. Default is 1MB.\n" +
        "-datamaxnum            - The maximum number of rotating data files. Default is 5 total data files.\n" +
        "-log_level             - log level, for debug mode set it to 8 or above.\n" +
        "-ft                    - Fault Tolerant weight for TibrvFtMember. Default is no fault tolerance.\n" +
        "-character_encoding    - Specifies the character encoding to be used for strings\n" +
        "                         sent over all TIBCO Rendezvous transports.\n" +
        "-script                - The script to execute on lost agent heartbeat.\n" +
        "-JDBCuserName          - User name to connect to the database.\n" +
        "-JDBCpassword          - User's password to connect to the database.\n" +
        "-JDBCurl               - URL which identifies the database connection.\n" +
        "-JDBCdriverClassName   - Class name for the vendor's JDBC driver. For example,\n" +
        "                         com.microsoft.jdbc.sqlserver.SQLServerDriver\n" +
        "-JDBCdbType            - Database vendor name, currently supported values are \n" +
        "                         SQLSERVER, ORACLE, DB2, INFORMIX or SYBASE. \n" +
        "-JDBCalertTableFields  - User defined alert action property fields to be created \n" +
        "                         as additional columns in HawkAlertClearInfo table.\n" +
        "-JDBCReconnectInterval - The time interval (seconds) for attempting to reconnect to database server\n" +
        "                         when disconnected.\n" +
        "-file                  - Read more command line arguments from this file. The \n" +
        "                         file has exactly the same syntax and semantics as if \n" +
        "                         it were a continuation of the command line.  If you \n" +
        "                         supply -file, it must be the last parameter on the \n" +
        "                         command line. You may supply no more than one -file parameter.\n" +
        "-help                  - Print this help message." ;

    /**
     * Parsed settings keyed by internal names. Most keys match the option name, but rvd_session,
     * ami_rvd_session, ft_rvd_session and ft are stored as rv_session, ami_rv_session,
     * ft_rv_session and ftweight. Values are Strings, String arrays, Integers, Longs or a Vector
     * depending on the option, and each getter casts to the type its branch stored.
     */
    Hashtable props               = new Hashtable();
    /**
     * SSL settings written by SSLHelper.parseSslParameter while setProperties runs;
     * getRvJMSEnvironment returns this same object.
     */
    Hashtable environment         = new Hashtable();

    public
    Settings(String [] cmdLine)
    {
        // Only a -help in first position is handled here, before any parsing, so the help text
        // appears even when the remaining arguments would not parse; help() ends the process with
        // status 0.
        if(cmdLine != null && cmdLine.length > 0 && cmdLine[0].equals("-help")) {
            help();
            System.exit(0);
        }

        try {
            // Parses the command line into named property tables, of which EventService is the one
            // setProperties reads; an ArgumentParsingException anywhere in this block prints the
            // error and the usage text and exits with status 1.
            ArgumentTable at = new ArgumentTable(cmdLine, "M", "EventService");
            PropertyTable pt = at.getPropertyTable("EventService");

            if( pt != null ) {
                // The -file option is taken out before setProperties runs because setProperties
                // rejects a file key; it is only accepted on the command line.
                String[] file =  pt.getPropertyValues("file");
                pt.remove("file");

                // More than one -file value ends the run with status 1; exactly one is read and
                // merged; with none, the command line is the only source.
                if(file != null && file.length > 1) {
                    System.err.println("Only one -file value may be specified.");
                    System.exit(1);
                }
                else if(file != null && file.length == 1){

                    System.out.println("Processing configuration file " + file[0]);

                    try {
                        // The file is parsed with the same arguments as the command line, so its
                        // contents follow the same syntax before being merged into at.
                        ArgumentTable fromFile =
                            new ArgumentTable(file[0], "M", "EventService");
                        at.merge(fromFile);
                    }
                    catch(FileNotFoundException fnfe) {
                        System.err.println(fnfe.toString());
                        System.exit(1);
                    }
                    catch(IOException ioe) {
                        System.err.println(ioe.toString());
                        System.exit(1);
                    }
                }
            }

            // Fetched again after the merge, so setProperties reads the table that at holds now
            // rather than the one read before the file was merged.
            pt = at.getPropertyTable("EventService");
            if( pt != null ) {
                setProperties(pt);
            }
        }
        catch(ArgumentParsingException ape) {
            System.err.println(ape);
            usage();
            System.exit(1);
        }

        if( getRvSessionArgs() == null && getRvJMSTransportArgs() == null ) {
        }
    }

    /**
     * Walks every key of pt once and dispatches on its name; each branch checks for repeats,
     * checks the value count, converts the value and stores it in props. After the loop it
     * resolves hawk_root and copies it into the hawk.hawk_root system property. Key order comes
     * from PropertyTable, so when transport options conflict it decides which message is printed,
     * not whether the run stops.
     */
    public void
        setProperties(PropertyTable pt)
    {
        String [] v;
        // Transport choices accepted so far in this call; the rvd_session, ems_transport and
        // as_session branches each test the other two so that at most one transport is configured.
        // These are locals, so this exclusion holds within one call only, while most other repeat
        // checks read props.
        String[] rvSession = null;
        String[] rvjmsTransportArgs = null;
        String[] asTransportArgs = null;
        String[] amirvSession = null;
        String[] ftrvSession = null;

        Enumeration e = pt.keys();

        while(e.hasMoreElements()) {
            String prop = (String)(e.nextElement());
            String [][] t;

            // -rvd_session needs exactly one occurrence carrying three values, which the usage
            // text calls service, network and daemon.
            if(prop.equals("rvd_session")) {
                // Whichever of two transport options is accepted first makes the second fail here
                // or in the matching check of its own branch, so any pair ends the run.
                if(rvSession != null) {
                    System.err.println("Only one -rvd_session may be specified");
                    usage();
                    System.exit(1);
                }

                if(asTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                if(rvjmsTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                // The value table has one row per occurrence of the option and one column per
                // value; for example -rvd_session a "" c gives t = {{"a", "", "c"}}.
                t = pt.getPropertyValueTable(prop);

                if(t != null && t.length == 1) {
                    if(t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        usage();
                    }
                    else {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            // Empty values and the two-character text of a pair of double quotes
                            // both become null, which is how a caller leaves a part unset; the
                            // example above is stored as {"a", null, "c"}.
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        rvSession = new String[3];

                        rvSession[0] = t[0][0];
                        rvSession[1] = t[0][1];
                        rvSession[2] = t[0][2];
                        // Stored under rv_session, the key getRvSessionArgs reads, not under the
                        // option name.
                        props.put("rv_session", rvSession);

                    }
                } else if(t != null && t.length > 1) {
                    // Two or more occurrences end the run; a null or empty value table stores
                    // nothing, so getRvSessionArgs then returns null.
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("ems_transport")) {
                // -ems_transport uses the same repeat and exclusion checks as -rvd_session,
                // mirrored for its own variable.
                if(rvjmsTransportArgs != null) {
                    System.err.println("Only one -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                if(asTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                if(rvSession != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                t = pt.getPropertyValueTable(prop);

                if(t != null && t.length == 1) {

                    // Three values are kept as {url, username, password} and a single value as
                    // {url}; getRvJMSTransportArgs returns whichever array was stored, so its
                    // length tells which form was given.
                    if(t[0].length == 3) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        rvjmsTransportArgs = new String[] {t[0][0], t[0][1], t[0][2]};
                        props.put("ems_transport", rvjmsTransportArgs);

                    }
                    else if (t[0].length == 1) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        // Example: -ems_transport url stores {"url"}, while an empty or
                        // doubled-quote URL stores {null}.
                        rvjmsTransportArgs = new String[] { t[0][0] };
                        props.put("ems_transport", rvjmsTransportArgs);
                    }
                    else {
                        // Any other count, such as two or four values, prints the message and
                        // calls usage(), which exits with status 1.
                        System.err.println("Property " + prop + " requires either 1 or 3 arguments");
                        usage();
                    }
		            if(prop.equals("rvd_session")) {
                        System.err.println("Property ems_transport" +
                                        " may not specified with rvd_session."
                        );
                        usage();
                        System.exit(1);
		            }
                } else if( t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("as_session")) {
                // -as_session accepts one to four values and stores a four-element array, padding
                // missing trailing positions with null.
                if(asTransportArgs != null) {
                    System.err.println("Only one -as_session may be specified");
                    usage();
                    System.exit(1);
                }

                if(rvSession != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                if(rvjmsTransportArgs != null) {
                    System.err.println("Only one of -as_session or -rvd_session or -ems_transport may be specified");
                    usage();
                    System.exit(1);
                }

                t = pt.getPropertyValueTable(prop);

                if(t != null && t.length == 1) {

                    if(t[0].length == 4) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        asTransportArgs = new String[] {t[0][0], t[0][1], t[0][2], t[0][3] };
                        props.put("as_session", asTransportArgs);

                    }
                    else if(t[0].length == 3) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        // Example: three values x y z become {x, y, z, null}.
                        asTransportArgs = new String[] { t[0][0], t[0][1], t[0][2], null };
                        props.put("as_session", asTransportArgs);
                    }
                    else if (t[0].length == 2) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        // Two values a b become {a, b, null, null}.
                        asTransportArgs = new String[] { t[0][0], t[0][1], null, null };
                        props.put("as_session", asTransportArgs);
                    }
                    else if (t[0].length == 1) {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        // One value v becomes {v, null, null, null}.
                        asTransportArgs = new String[] { t[0][0], null, null, null };
                        props.put("as_session", asTransportArgs);
                    }
                    else {
                        // Zero values or more than four values end the run through usage().
                        System.err.println("Property " + prop + " requires either 1, 2, 3 or 4 arguments");
                        usage();
                    }
                    if(prop.equals("rvd_session")) {
                        System.err.println("Property as_session" +
                                           " may not specified with rvd_session."
                        );
                        usage();
                    }
                } else if( t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                }
            }
            else if(prop.equals("transport_timeout")){
                // transport_timeout and the four as_ tuning options keep only the first value of
                // their first occurrence as an unparsed String; further values and occurrences are
                // ignored, and the matching getter returns that String for the caller to convert.
                t  = pt.getPropertyValueTable(prop);
                // Read back by getAsInvocationTimeout, whose name differs from this key.
                props.put("transport_timeout", t[0][0]);
            }
            else if(prop.equals("as_receive_buffer_size")){
                t  = pt.getPropertyValueTable(prop);
                // Returned unchanged by getAsReceiveBufferSize.
                props.put("as_receive_buffer_size", t[0][0]);
            }
            else if(prop.equals("as_virtual_node_count")){
                t  = pt.getPropertyValueTable(prop);
                // Returned unchanged by getAsVirtualNodeCount.
                props.put("as_virtual_node_count", t[0][0]);
            }
            else if(prop.equals("as_worker_thread_count")){
                t  = pt.getPropertyValueTable(prop);
                // Returned unchanged by getAsWorkerThreadCount.
                props.put("as_worker_thread_count", t[0][0]);
            }
            else if(prop.equals("as_connection_retry_count")){
                t  = pt.getPropertyValueTable(prop);
                // Returned unchanged by getAsConnectionRetryCount.
                props.put("as_connection_retry_count", t[0][0]);
            }
            else if(prop.equals("ami_rvd_session")) {
                // The repeat check reads the stored key ami_rv_session in props, so it sees a
                // value stored by an earlier setProperties call on the same object.
                String [] rvprop = (String [])(props.get("ami_rv_session"));
                if(rvprop != null) {
                    System.err.println("Only one -ami_rvd_session may be specified");
                    usage();
                    System.exit(1);
                }
                t = pt.getPropertyValueTable(prop);

                if(t!= null && t.length == 1) {
                    // Exactly three values are required; they are blanked to null the same way as
                    // for -rvd_session. No fallback to the rvd_session values is applied in this
                    // class, and getAmiRvSessionArgs returns null when the option is absent.
                    if(t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        usage();
                    }
                    else {
                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }
                        amirvSession = new String[3];

                        amirvSession[0] = t[0][0];
                        amirvSession[1] = t[0][1];
                        amirvSession[2] = t[0][2];

                        props.put("ami_rv_session", amirvSession);
                    }
                }
                else if(t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if( prop.equals("ft_rvd_session") ) {
                // Same shape and rules as -ami_rvd_session, stored under ft_rv_session.
                String [] rvprop = (String [])(props.get("ft_rv_session"));
                if(rvprop != null) {
                    System.err.println("Only one -ft_rvd_session may be specified");
                    usage();
                }
                t = pt.getPropertyValueTable(prop);

                if( t != null && t.length == 1){
                    if(t[0].length != 3) {
                        System.err.println("Property " + prop + " requires 3 arguments");
                        usage();
                    }
                    else {

                        for(int j = 0 ; j < t[0].length ; j++) {
                            if(t[0][j].equals("") || t[0][j].equals("\"\"")) t[0][j] = null;
                        }

                        ftrvSession = new String[3];

                        ftrvSession[0] = t[0][0];
                        ftrvSession[1] = t[0][1];
                        ftrvSession[2] = t[0][2];

                        // getFtRvSessionArgs returns this array, or null when -ft_rvd_session was
                        // not given.
                        props.put("ft_rv_session", ftrvSession);
                    }
                }
                else if(t != null && t.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if( prop.equals("hawk_root")) {
                // Each key comes out of the enumeration once, so this props check only finds a
                // hawk_root left by an earlier call; repeats within one call show up as v.length >
                // 1 instead. The same holds for the other props-based repeat checks below.
                if(props.get("hawk_root") != null) {
                    System.err.println("Only one -hawk_root argument may be specified.");
                    usage();
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {

                    // A trailing separator is appended when missing, so /opt/root becomes
                    // /opt/root/ where the separator is /, and later code can join file names to
                    // it directly.
                    if(!v[0].endsWith(File.separator)) {
                        props.put("hawk_root", v[0] + File.separator);
                    }
                    else {
                        props.put("hawk_root", v[0]);
                	}
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if( prop.equals("hawk_domain")) {
                if(props.get("hawk_domain") != null) {
                    System.err.println("Only one -hawk_domain argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Stored as given; getHawkDomain supplies "default" when absent.
                    props.put("hawk_domain", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if( prop.equals("agent_name")) {
                if(props.get("agent_name") != null) {
                    System.err.println("Only one -agent_name argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // When absent, getAgentName looks up the local host name instead.
                    props.put("agent_name", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if( prop.equals("script")) {
                if(props.get("script") != null) {
                    System.err.println("Only one -script argument may be specified.");
                    usage();
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // The script path is stored unchanged and returned by getScript, which gives
                    // null when absent.
                    props.put("script", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("logdir")) {
                if( props.get("logdir") != null ) {
                    System.err.println("Only one -logdir argument may be specified.");
                    usage();
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Stored without adding a trailing separator, unlike hawk_root and datadir;
                    // getLogDir returns null when absent.
                    props.put("logdir", v[0]);
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("datadir")) {
                if( props.get("datadir") != null ) {
                    System.err.println("Only one -datadir argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Same separator rule as hawk_root: data becomes data followed by the
                    // separator.
                    if(!v[0].endsWith(File.separator)) {
                        props.put("datadir", v[0] + File.separator);
                    }
                    else {
                       props.put("datadir", v[0]);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("logmaxnum")) {
                if( props.get("logmaxnum") != null ) {
                    System.err.println("Only one -logmaxnum argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    try {
                        // Integer.valueOf rejects text such as 4x with NumberFormatException,
                        // which ends the run; any int, including 0 or a negative number, is stored
                        // as given.
                        Integer logMaxNum = Integer.valueOf(v[0]);
                        props.put("logmaxnum", logMaxNum);
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-logmaxnum : " + v[0] + " is not a valid number");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("datamaxnum")) {
                if( props.get("datamaxnum") != null ) {
                    System.err.println("Only one -datamaxnum argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    try {
                        // Same integer rule as -logmaxnum; getDataMaxNum returns -1 when absent.
                        Integer dataMaxNum = Integer.valueOf(v[0]);
                        props.put("datamaxnum", dataMaxNum);
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-datamaxnum : " + v[0] + " is not a valid number");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("log_level")) {
                if( props.get("log_level") != null ) {
                    System.err.println("Only one -log_level argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    try {
                        // getLogLevel returns 7 when absent; the help text names 8 or above for
                        // debug output.
                        Integer logLevel = Integer.valueOf(v[0]);
                        props.put("log_level", logLevel);
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-log_level : " + v[0] + " is not a valid number");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("logmaxsize")) {
                if( props.get("logmaxsize") != null ) {
                    System.err.println("Only one -logmaxsize argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Suffix handling: m or M multiplies by 1000000, while k, K and no suffix all
                    // multiply by 1000. Examples: 10m gives 10000000, 64k gives 64000 and 512
                    // gives 512000.
                    String s = v[0];

                    try {
                        long logMaxSize = 0;
                        if(s.endsWith("m") || s.endsWith("M")) {
                            // The suffix is cut off before parsing; a bare m leaves an empty
                            // string, which Long.parseLong rejects, ending the run.
                            s = s.substring(0, s.length() - 1);
                            logMaxSize = Long.parseLong(s);
                            logMaxSize = logMaxSize * 1000000L;
                            props.put("logmaxsize", new Long(logMaxSize));
                        }
                        else if(s.endsWith("k") || s.endsWith("K") ) {
                            s = s.substring(0, s.length() - 1);
                            logMaxSize = Long.parseLong(s);
                            logMaxSize = logMaxSize * 1000L;
                            props.put("logmaxsize", new Long(logMaxSize));
                        }
                        else {
                            logMaxSize  = Long.parseLong(s);
                            logMaxSize = logMaxSize * 1000L;
                            props.put("logmaxsize", new Long(logMaxSize));
                        }
                    }
                    catch(NumberFormatException nfe) {
                        // s is printed here, so after a suffix was removed the message shows the
                        // text without it; for example 10xm is reported as 10x.
                        System.out.println("-logmaxsize : " + s + " is not a valid number.");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("datamaxsize")) {
                if( props.get("datamaxsize") != null ) {
                    System.err.println("Only one -datamaxsize argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Same suffix arithmetic as -logmaxsize: 2M gives 2000000 and 300 gives
                    // 300000. getDataMaxSize returns -1 when absent, while getLogMaxSize returns
                    // 0.
                    String s = v[0];

                    try {
                        long dataMaxSize = 0;
                        if(s.endsWith("m") || s.endsWith("M")) {
                            s = s.substring(0, s.length() - 1);
                            dataMaxSize = Long.parseLong(s);
                            dataMaxSize = dataMaxSize * 1000000L;
                            props.put("datamaxsize", new Long(dataMaxSize));
                        }
                        else if(s.endsWith("k") || s.endsWith("K") ) {
                            s = s.substring(0, s.length() - 1);
                            dataMaxSize = Long.parseLong(s);
                            dataMaxSize = dataMaxSize * 1000L;
                            props.put("datamaxsize", new Long(dataMaxSize));
                        }
                        else {
                            dataMaxSize  = Long.parseLong(s);
                            dataMaxSize = dataMaxSize * 1000L;
                            props.put("datamaxsize", new Long(dataMaxSize));
                        }
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-datamaxsize : " + s + " is not a valid number.");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("log_format")) {
                if( props.get("log_format") != null ) {
                    System.err.println("Only one -log_format argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    String s = v[0];
                    // Only the exact, case-sensitive strings default and ae4 are accepted;
                    // getLogFormat maps them to the Log format constants.
                    if(s.equals("default") || s.equals("ae4")) {
                        props.put("log_format", s);
                    }
                    else {
                        System.out.println("-log_format : " + s + " is not a valid value.");
                        usage();
                        System.exit(1);
                    }
                }
            }
            else if(prop.equals("JDBCuserName")) {
                if( props.get("JDBCuserName") != null ) {
                    System.err.println("Only one -JDBCuserName argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    props.put("JDBCuserName", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("JDBCpassword")) {
                if( props.get("JDBCpassword") != null ) {
                    System.err.println("Only one -JDBCpassword argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    String pwd = v[0];
                    try {
                        pwd = PasswordObfuscation.decrypt(pwd);
                    }
                    catch(Exception pwe) {
                        System.err.println(
                            "Unable to decrypt JDBCpassword. Error: " +
                            pwe.getMessage() + "."
                        );
                        usage();
                        System.exit(1);
                    }

                    props.put("JDBCpassword", pwd);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("JDBCdriverClassName")) {
                if( props.get("JDBCdriverClassName") != null ) {
                    System.err.println("Only one -JDBCdriverClassName argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Stored as text; this branch does not check that such a class exists.
                    props.put("JDBCdriverClassName", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("JDBCurl")) {
                if( props.get("JDBCurl") != null ) {
                    System.err.println("Only one -JDBCurl argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // The URL is stored unchanged; its form is not checked here.
                    props.put("JDBCurl", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("JDBCdbType")) {
                if( props.get("JDBCdbType") != null ) {
                    System.err.println("Only one -JDBCdbType argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // Any text is accepted; the help text lists vendor names, but this branch does
                    // not compare against them.
                    props.put("JDBCdbType", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                }
            }
            else if(prop.equals("JDBCalertTableFields")) {
                if( props.get("JDBCalertTableFields") != null ) {
                    System.err.println("Only one -JDBCalertTableFields argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                // Unlike the other options, several values are accepted and kept in order in a
                // Vector; for example -JDBCalertTableFields a b gives [a, b]. With no values
                // nothing is stored, so getJDBCalertTableFields returns null.
                if(v != null && v.length != 0) {
                    Vector fields = new Vector();

                    for(int i = 0; i < v.length; i++) {
                        fields.addElement(v[i]);
                    }
                    props.put("JDBCalertTableFields", fields);
                }
            }
            else if(prop.equals("JDBCReconnectInterval")) {
                if( props.get("JDBCReconnectInterval") != null ) {
                    System.err.println("Only one -JDBCReconnectInterval argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    try {
                        // Seconds are turned into milliseconds to match JDBC_CONNECTION_WAIT, so
                        // 30 becomes 30000.
                        Integer JDBCReconnectInterval = new Integer(Integer.valueOf(v[0]).intValue() * 1000); // from seconds to msec
                        props.put("JDBCReconnectInterval", JDBCReconnectInterval);
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-JDBCReconnectInterval : " + v[0] + " is not a valid number");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }
            }
            else if(prop.equals("character_encoding")) {
                if( props.get("character_encoding") != null ) {
                    System.err.println("Only one -character_encoding argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    // getEncoding returns this string, or null when absent.
                    props.put("character_encoding", v[0]);
                }
                else if(v != null && v.length > 1) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }

            }
            else if(prop.equals("ft")) {
                // The -ft value is stored under ftweight, so the repeat check reads that key; the
                // messages call it -ft_weight, but the option read here is ft.
                if( props.get("ftweight") != null ) {
                    System.err.println("Only one -ft_weight argument may be specified.");
                    usage();
                    System.exit(1);
                }

                v = pt.getPropertyValues(prop);

                if(v != null && v.length == 1) {
                    try {
                        // getFTWeight returns -1 when absent.
                        Integer ft = Integer.valueOf(v[0]);
                        props.put("ftweight", ft);
                    }
                    catch(NumberFormatException nfe) {
                        System.out.println("-ft_weight : " + v[0] + " is not a valid number");
                        usage();
                        System.exit(1);
                    }
                }
                else if( v != null && v.length > 1 ) {
                    System.err.println("Only one " + prop + " value may be specified.");
                    usage();
                    System.exit(1);
                }

            }
            else if (parseSslParameter(pt, prop)) {
                // nothing to do
            }
            else if(prop.equals("file")) {
                // Reached only when SSLHelper did not claim the key. The constructor removes the
                // command-line -file before calling, so this rejects a file key that arrives by
                // any other route, such as the merged configuration file.
                System.err.println("The -file option is not allowed in a config file.");
                usage();
                System.exit(1);

            }
            else {
                // Any key not matched above, including one SSLHelper does not recognize, ends the
                // run.
                System.err.println("Option " + prop + " not supported for program TIBCO Hawk Event Service.");
                usage();
                System.exit(1);
            }
        }

        // Runs once after the loop: an explicit -hawk_root wins, then the hawk.hawk_root system
        // property, then the current directory; each result ends with a separator.
        Properties sysProps = System.getProperties();

        if(props.get("hawk_root") == null) {
            String hawkRoot = (String) sysProps.get("hawk.hawk_root");

            if (hawkRoot != null) {
                props.put("hawk_root", (!hawkRoot.endsWith(File.separator) ? hawkRoot + File.separator : hawkRoot));
            } else  {
                props.put("hawk_root", "." + File.separator);
            }
        }
        // Writes the resolved root back into the JVM-wide system properties, so any later reader
        // of hawk.hawk_root sees the same directory; this happens on every call.
        sysProps.put("hawk.hawk_root", props.get("hawk_root"));
    }

    /**
     * Returns what SSLHelper reports for prop; true makes the caller treat the key as handled and
     * settings go into environment, while false lets the caller continue to its remaining checks.
     * An IllegalArgumentException from SSLHelper is reported with its message, and usage() then
     * exits with status 1.
     */
    private boolean parseSslParameter(PropertyTable pt, String prop) {
        try
        {
            return SSLHelper.parseSslParameter(pt, prop, environment);
        }
        catch (IllegalArgumentException iae)
        {
            System.err.println(iae.getMessage());
            usage();
            return false;
        }
    }

    public String []
        getRvSessionArgs()
    {
        // Null unless -rvd_session was accepted.
        return (String []) props.get("rv_session");
    }

    public String []
        getASSessionArgs()
    {
       if( props.get("as_session") == null ) {
           String [] s = new String[2];
           s[0] = "";
           s[1] = "tibpgm://8989";

           return s;
       }
       return (String []) props.get("as_session");
    }

    public String
        getAsReceiveBufferSize() {
            // Raw first as_receive_buffer_size value, or null when absent; conversion is left to
            // the caller.
            return (String) props.get("as_receive_buffer_size");
    }

    public String
        getAsVirtualNodeCount() {
            return (String) props.get("as_virtual_node_count");
        }

    public String
        getAsInvocationTimeout() {
            // Backed by the transport_timeout key, not by a key with an as_ prefix.
            return (String) props.get("transport_timeout");
        }

    public String
        getAsWorkerThreadCount() {
            return (String) props.get("as_worker_thread_count");
    }

    public String
        getAsConnectionRetryCount() {
            return (String) props.get("as_connection_retry_count");
    }

    public String[]
        getRvJMSTransportArgs() {
        // A one-element {url} or three-element {url, username, password} array, or null when
        // -ems_transport was absent.
        return (String []) props.get("ems_transport");
    }

    public Hashtable getRvJMSEnvironment()
    {
        // Returns the field itself, not a copy, so changes a caller makes are visible through this
        // object.
        return environment;
    }

    public String []
        getAmiRvSessionArgs()
    {
        // Null unless -ami_rvd_session was accepted.
        return (String []) props.get("ami_rv_session");
    }

    public String []
        getFtRvSessionArgs()
    {
        // Null unless -ft_rvd_session was accepted.
        return (String []) props.get("ft_rv_session");
    }

    public String
        getScript()
    {
        return (String) props.get("script");
    }

    public String
        getLogDir()
    {
        // Null when -logdir was not given.
        return (String) props.get("logdir");
    }

    public int
        getLogMaxNum()
    {
        // Returns 0 when absent; otherwise the Integer is unboxed for the int return.
        Integer i = (Integer) props.get("logmaxnum");

        if(i == null) return 0;

        return i;
    }

    public long
        getLogMaxSize()
    {
        // The value was already scaled by setProperties, so 10m reads as 10000000; 0 when absent.
        Long        l = (Long) props.get("logmaxsize");

        if(l == null) return 0;

        return l.longValue();
    }

    public String
        getLogFilePrefix()
    {
        // Fixed prefix, the same one getDataFilePrefix returns; no option changes it.
        return "Event";
    }

    public String
        getLogFileSuffix()
    {
        return "log";
    }

    public String
        getDataDir()
    {
        // Includes a trailing separator when set; null when absent.
        return (String) props.get("datadir");
    }

    public int
    getDataMaxNum()
    {
        Integer i = (Integer) props.get("datamaxnum");

        // -1 marks the option as absent, unlike getLogMaxNum, which uses 0.
        if(i == null) return -1;

        return i.intValue();
    }

    public int
    getLogLevel()
    {
        Integer logL = (Integer) props.get("log_level");

        // 7 is the level used when -log_level is absent.
        if(logL == null) return 7;

        return logL.intValue();
    }

    public int
    getJDBCReconnectInterval()
    {
        Integer i = (Integer) props.get("JDBCReconnectInterval");

        // 60000 milliseconds when absent; parsed values were already converted from seconds.
        if(i == null) return JDBC_CONNECTION_WAIT;

        return i.intValue();
    }

    public int
    getFTWeight()
    {
        Integer val = (Integer) props.get("ftweight");

        // -1 when -ft is absent; any parsed int, including a negative one, is returned as given.
        if(val == null) return -1;

        return val.intValue();
    }

    public long
    getDataMaxSize()
    {
        Long dataMaxSize = (Long) props.get("datamaxsize");

        // -1L when absent; otherwise the value is already scaled, so 2M reads as 2000000.
        if(dataMaxSize == null) return -1L;

        return dataMaxSize.longValue();
    }

    public String
    getDataFilePrefix()
    {
        return "Event";
    }

    public String
    getDataFileSuffix()
    {
        // Data files share the Event prefix with log files and differ only by this dat suffix.
        return "dat";
    }

    public int
        getLogFormat()
    {
        // Maps the stored text back to a Log constant: ae4 gives MSG_FORMAT_AE4, while default or
        // absence gives MSG_FORMAT_DEFAULT.
        if(props.get("log_format") == null) return Log.MSG_FORMAT_DEFAULT;

        String s = (String) props.get("log_format");

        if(s.equals("ae4")) return Log.MSG_FORMAT_AE4;
        else if(s.equals("default")) return Log.MSG_FORMAT_DEFAULT;
        else {
                // should not happen
                return Log.MSG_FORMAT_DEFAULT;
        }
    }

    public String
    getHawkDomain()
    {
        // "default" when -hawk_domain is absent.
        if(props.get("hawk_domain") == null) return "default";

        return (String) props.get("hawk_domain");
    }

    public String
    getAgentName()
    {
        // An explicit -agent_name wins; otherwise the local host name is looked up on every call,
        // and Unknown is returned when the lookup throws UnknownHostException.
        String agentName = (String) props.get("agent_name");
        if(agentName != null) return agentName;

        String hostname = "Unknown";
		try {
        hostname = InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException uhe) {
		}
        return hostname;
    }

    public String
    getJDBCuserName()
    {
        return (String) props.get("JDBCuserName");
    }

    public String
    getJDBCpassword()
    {
        return (String) props.get("JDBCpassword");
    }

    public String
    getJDBCdriverClassName()
    {
        return (String) props.get("JDBCdriverClassName");
    }

    public String
    getJDBCurl()
    {
        return (String) props.get("JDBCurl");
    }

    public String
    getJDBCdbType()
    {
        // Whatever text -JDBCdbType gave, or null when absent.
        return (String) props.get("JDBCdbType");
    }

    public Vector
    getJDBCalertTableFields()
    {
        // Null when the option was absent or had no values; otherwise the values in the order
        // given.
        return (Vector) props.get("JDBCalertTableFields");
    }

    public String
    getEncoding()
    {
        // Null when -character_encoding was absent.
        return (String) props.get("character_encoding");
    }

    public String getHawkRoot()
    {
        // The ./ fallback only applies before setProperties has run; once it completes, hawk_root
        // is always set.
        if(props.get("hawk_root") == null) return "." + File.separator;
        return (String) props.get("hawk_root");
    }

    public void
        help()
    {
        // Prints both texts to standard error and exits with status 0, so control never returns to
        // the caller.
        System.err.println(USAGE);
        System.err.println(HELP);
        System.exit(0);
    }

    public void
        usage()
    {
        // Prints the synopsis and exits with status 1, so every branch that calls it stops the
        // process here.
        System.err.println(USAGE);
        System.exit(1);
    }
}
