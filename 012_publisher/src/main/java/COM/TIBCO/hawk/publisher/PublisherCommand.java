/*
 * Defines the command-line switches the alert publisher accepts: each public constant is a switch
 * name, and getParameters pairs each name with a required flag, help text, an argument count and
 * argument descriptors carrying defaults. The nine filter switches (the six ON/OFF alert-type
 * switches plus the rulebase, host name and DNS name patterns) are the only ones marked required;
 * every transport, SSL, EMS, ActiveSpaces and timeout switch is optional. The filter values line
 * up with AlertFilter's setters, which treat ON case-insensitively as enabled and ALL, empty or
 * null as no restriction. Every value a switch takes is declared as a string, including the
 * numeric timeouts and counts.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.utilities.command.Argument;
import COM.TIBCO.hawk.utilities.command.CommandEnabled;
import COM.TIBCO.hawk.utilities.command.ListArgument;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.RvSessionParameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;

/**
 * This class defines commands and its argument
 */
public final class PublisherCommand
    implements CommandEnabled
{
    /**
     * Takes one string value with no default; the help text labels it, like the other SSL
     * switches, as an EMS parameter.
     */
    public static final String SSL_CIPHERS = "-ssl_ciphers";
    /**
     * Takes one value, while the separately declared SSL_NO_VERIFY_HOST is a bare flag with no
     * argument.
     */
    public static final String SSL_VERIFY_HOST = "-ssl_verify_host";
    /**
     * Takes one value; SSL_NO_VERIFY_HOSTNAME is the matching bare flag.
     */
    public static final String SSL_VERIFY_HOSTNAME = "-ssl_verify_hostname";
    /**
     * Takes one string value with a null default.
     */
    public static final String SSL_PASSWORD = "-ssl_password";
    /**
     * Declared apart from SSL_PRIVATE_KEY, so the key and its encoding arrive as two one-value
     * switches.
     */
    public static final String SSL_PRIVATE_KEY_ENCODING = "-ssl_private_key_encoding";
    /**
     * Takes one string value with a null default.
     */
    public static final String SSL_PRIVATE_KEY = "-ssl_private_key";
    /**
     * Declared apart from SSL_IDENTITY, so the identity and its encoding arrive as two one-value
     * switches.
     */
    public static final String SSL_IDENTITY_ENCODING = "-ssl_identity_encoding";
    /**
     * Takes one string value with a null default.
     */
    public static final String SSL_IDENTITY = "-ssl_identity";
    /**
     * Takes one string value with a null default.
     */
    public static final String SSL_EXPECTED_HOSTNAME = "-ssl_expected_hostname";
    /**
     * Takes one value rather than being a bare flag, unlike the no-verify switches.
     */
    public static final String SSL_DEBUG_TRACE = "-ssl_debug_trace";
    /**
     * Takes one value rather than being a bare flag.
     */
    public static final String SSL_TRACE = "-ssl_trace";
    /**
     * Takes one string value with a null default.
     */
    public static final String SSL_VENDOR = "-ssl_vendor";

    /**
     * Optional, with one string argument named domain name whose default is null.
     */
    public static final String HAWK_DOMAIN = "-hawk_domain";
    /**
     * The only switch built with RvSessionParameter instead of a plain Parameter; the three
     * strings after its help text are passed to that class unchanged.
     */
    public static final String HAWK_RVD_SESSION = "-hawk_rvd_session";
    
    /**
     * Takes one argument, a fully qualified Java class name, with no default.
     */
    public static final String SECURITY_POLICY = "-security_policy";

    /**
     * Required ON/OFF list switch defaulting to ON, the same as AlertFilter's initial
     * mAgentAliveActive value of true.
     */
    public static final String FILTER_AGENT_ALIVE = "-filter_agent_alive";
    /**
     * Required ON/OFF list switch defaulting to ON, matching AlertFilter's initial
     * mAgentDeadActive of true.
     */
    public static final String FILTER_AGENT_DEAD = "-filter_agent_dead";
    /**
     * Required ON/OFF list switch defaulting to ON; note the value text uses high_alerts while the
     * constant name uses ALERT_HIGH.
     */
    public static final String FILTER_ALERT_HIGH = "-filter_high_alerts";
    /**
     * Required ON/OFF list switch defaulting to ON.
     */
    public static final String FILTER_ALERT_MEDIUM = "-filter_medium_alerts";
    /**
     * Required ON/OFF list switch defaulting to ON.
     */
    public static final String FILTER_ALERT_LOW = "-filter_low_alerts";
    /**
     * The only ON/OFF filter switch defaulting to OFF, matching AlertFilter's initial
     * mInformationActive of false, so informational alerts are left out unless ON is given.
     */
    public static final String FILTER_INFORMATION = "-filter_information";
    /**
     * Required, taking ALL or a Perl5 pattern; AlertFilter.filterAlert passes the rulebase test
     * whenever the incoming rulebase is null, so alerts that carry no rulebase are not held back
     * by this filter.
     */
    public static final String FILTER_RULEBASE = "-filter_rulebase";
    /**
     * Required, taking ALL or a Perl5 pattern; when Perl5 matching is enabled,
     * AlertFilter.setHostName test-matches the pattern at once, so a malformed expression raises
     * MalformedPerl5PatternException when the filter is set rather than when an alert arrives.
     */
    public static final String FILTER_HOST_NAME = "-filter_host_name";
    /**
     * Required, taking ALL or a Perl5 pattern that AlertFilter compares with the agent's DNS name,
     * by pattern match when Perl5 is enabled and by exact equality otherwise.
     */
    public static final String FILTER_DNS_NAME = "-filter_dns_name";

    // EMS transport and SSL parameters
    public static final String EMS_transport = "-ems_transport";
    /**
     * Bare flag: declared with an argument count of 0 and a null argument, so it carries no value.
     */
    public static final String SSL_NO_VERIFY_HOST = "-ssl_no_verify_host";
    /**
     * Bare flag with an argument count of 0 and a null argument.
     */
    public static final String SSL_NO_VERIFY_HOSTNAME = "-ssl_no_verify_hostname";
    /**
     * The only switch declared with an argument count of -1, so it can take more than one trusted
     * value.
     */
    public static final String SSL_TRUSTED = "-ssl_trusted";

    /**
     * Separate from EMS_transport, which takes url, id and password together with id and password
     * defaulting to empty strings; this switch and the next three each take a single value with a
     * null default.
     */
    public static final String EMS_url = "-ems_url";
    /**
     * Takes one string value with a null default.
     */
    public static final String EMS_id = "-ems_id";
    /**
     * Takes one string value with a null default.
     */
    public static final String EMS_pw = "-ems_pw";
    /**
     * Has no counterpart in EMS_transport's three arguments, so it is given only through this
     * switch.
     */
    public static final String EMS_clientid = "-ems_clientid";

    /**
     * Takes two string arguments, a listen URL and a discovery URL, both with null defaults.
     */
    public static final String HAWK_AS_SESSION = "-hawk_as_session";

    // Transport timeout
    public static final String HAWK_PROP_TRANSPORT_TIMEOUT = "-transport_timeout";

    // AS receive buffer size; default: 1000
    public static final String HAWK_AS_RECEIVE_BUFFER_SIZE = "-as_receive_buffer_size";

    // Number of virtual nodes used by AS
    public static final String HAWK_AS_VIRTUAL_NODE_COUNT = "-as_virtual_node_count";

    // AS Workerthread count; default: 32
    public static final String HAWK_AS_WORKER_THREAD_COUNT = "-as_worker_thread_count";
    
    // Publisher thread and AMI method invocation timeouts
    public static final String PUBLISHER_THREAD_TIMEOUT = "-publisher_thread_timeout";

    /**
     * Defaults to 10000 milliseconds, twice the 5000-millisecond default of
     * PUBLISHER_THREAD_TIMEOUT; both defaults are held as strings.
     */
    public static final String AMI_METHOD_INVOCATION_TIMEOUT = "-ami_method_timeout";
    
    public void PublisherCommand()
    {
    }

    /**
     * This array describes the names of the parameters that are allowed
     * to be specified on the command, and which may be required or not.
     */
    public Parameter[] getParameters()
    {
        // on/off list used repeatedly
        String[] OnOffList = {"ON"
                            , "OFF"};

        // Each parameter is given a name, a required flag, help text and an argument count; 0
        // means a bare flag with no argument and -1 lets the switch take several values.
        // A new array is built on every call, so callers may change it without affecting later
        // calls.
        return new Parameter[]
        {
            new Parameter(HAWK_DOMAIN, false,
              "Specifies the TIBCO Hawk domain to be monitored for Hawk alerts.", 1,
              new StringArgument(
                "domain name", null,
                "The TIBCO Hawk domain name."
              )
            ), 

            new RvSessionParameter(HAWK_RVD_SESSION
              , false
              , "Specifies the connection parameters for the TIBCO Rendezvous rvd daemon to be used by the alert publisher for monitoring the desired TIBCO Hawk domain."
              , "7474"
              , "", "tcp:7474"
            ),

            new Parameter(
            		HAWK_AS_SESSION, 
					false, 
					"Specifies the connection parameters for the Active Spaces to be used by the alert publisher for monitoring the desired TIBCO Hawk domain.", 
            		1, 
            		new Argument[] {
            		    new StringArgument(
                    		"listenUrl",
                    		null,
                    		"AS Listen URL"),
                    	new StringArgument(
            				"discoveryUrl",
            				null,
            				"AS discovery URL")
            	}),
            	
            new Parameter(
            		HAWK_PROP_TRANSPORT_TIMEOUT, 
					false, 
					"Transport Timeout ", 
            		1,
            		new StringArgument(
            				"Transport Timeout",
            				"30000",
            				"Transport Timeout")),
            				
            new Parameter(
            		HAWK_AS_RECEIVE_BUFFER_SIZE, 
					false, 
					"AS Receive Buffer size ", 
            		1,
            		new StringArgument(
            				"AS Receive Buffer size",
            				"1000",
            				"AS Receive Buffer size")),
            				
            new Parameter(
            		HAWK_AS_VIRTUAL_NODE_COUNT, 
					false, 
					"AS Virtual Node count ", 
            		1,
            		new StringArgument(
            				"AS Virtual Node count",
            				"100",
            				"AS Virtual Node count")),
            				
            new Parameter(
            		HAWK_AS_WORKER_THREAD_COUNT, 
					false, 
					"AS Worker Thread count ", 
            		1,
            		new StringArgument(
            				"AS Worker Thread count",
            				"32",
            				"AS Worker Thread count")),

            new Parameter(EMS_transport, false
				, "EMS transport parameter ", 1,
				new Argument[]
				{ new StringArgument("EMS url", null,
					"EMS transport url"),
				  new StringArgument("EMS id", "",
					"EMS transport id"),
				  new StringArgument("EMS password", "",
					"EMS transport password")
				}
            ),

            new Parameter(EMS_url, false
				, "EMS url parameter ", 1,
				new StringArgument("EMS url", null, "url")
            ),

            new Parameter(EMS_id, false
				, "EMS id parameter ", 1,
				new StringArgument("EMS id", null, "id")
            ),

            new Parameter(EMS_pw, false
				, "EMS password parameter ", 1,
				new StringArgument("EMS password", null, "password")
            ),

            new Parameter(EMS_clientid, false
				, "EMS client id parameter ", 1,
				new StringArgument("EMS client id", null, "client id")
            ),

            new Parameter(SSL_TRACE, false
				, "EMS ssl_trace parameter ", 1,
				new StringArgument("EMS ssl_trace", null, "ssl_trace")
            ),

            new Parameter(SSL_DEBUG_TRACE, false
				, "EMS ssl_debug_trace parameter ", 1,
				new StringArgument("EMS ssl_debug_trace", null, "ssl_debug_trace")
            ),

            new Parameter(SSL_VENDOR, false
				, "EMS ssl_vendor parameter ", 1,
				new StringArgument("EMS ssl_vendor", null, "ssl_vendor")
            ),

            new Parameter(SSL_TRUSTED, false
				, "EMS ssl_trusted parameter ", -1,
				new StringArgument("EMS ssl_trusted", null, "ssl_trusted")
            ),

            new Parameter(SSL_EXPECTED_HOSTNAME, false
				, "EMS ssl_expected_hostname parameter ", 1,
				new StringArgument("EMS ssl_expected_hostname", null, "ssl_expected_hostname")
            ),


            new Parameter(SSL_IDENTITY, false
				, "EMS ssl_identity parameter ", 1,
				new StringArgument("EMS ssl_identity", null, "ssl_identity")
            ),

            new Parameter(SSL_IDENTITY_ENCODING, false
				, "EMS ssl_identity_encoding parameter ", 1,
				new StringArgument("EMS ssl_identity_encoding", null, "ssl_identity_encoding")
            ),

            new Parameter(SSL_PRIVATE_KEY, false
				, "EMS ssl_private_key parameter ", 1,
				new StringArgument("EMS ssl_private_key", null, "ssl_private_key")
            ),

            new Parameter(SSL_PRIVATE_KEY_ENCODING, false
				, "EMS ssl_private_key_encoding parameter ", 1,
				new StringArgument("EMS ssl_private_key_encoding", null, "ssl_private_key_encoding")
            ),

            new Parameter(SSL_PASSWORD, false
				, "EMS ssl_password parameter ", 1,
				new StringArgument("EMS ssl_password", null, "ssl_password")
            ),

            new Parameter(SSL_VERIFY_HOSTNAME, false
				, "EMS ssl_verify_hostname parameter ", 1,
				new StringArgument("EMS ssl_verify_hostname", null, "ssl_verify_hostname")
            ),

            new Parameter(SSL_NO_VERIFY_HOST, false
				, "EMS ssl_no_verify_host parameter ", 0,
				(Argument)null
            ),

            new Parameter(SSL_NO_VERIFY_HOSTNAME, false
				, "EMS ssl_no_verify_hostname parameter ", 0,
				(Argument)null
            ),

            new Parameter(SSL_VERIFY_HOST, false
				, "EMS ssl_verify_host parameter ", 1,
				new StringArgument("EMS ssl_verify_host", null, "ssl_verify_host")
            ),

            new Parameter(SSL_CIPHERS, false
				, "EMS ssl_ciphers parameter ", 1,
				new StringArgument("EMS ssl_ciphers", null, "ssl_ciphers")
            ),

            new Parameter(SECURITY_POLICY, false,
              "Specifies the Java Class which implements the TIBCO Hawk security policy in effect.", 1,
              new StringArgument(
                "security class", null,
                "A fully qualified Java Class name."
              )
            ), 
            
            new Parameter(
              FILTER_AGENT_ALIVE, true,
              "Specifies filtering of agent alive alerts. " +
              "Specify ON/OFF to enable/disable the publishing of agent alive alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "ON",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_AGENT_DEAD, true,
              "Specifies filtering of agent dead alerts. " +
              "Specify ON/OFF to enable/disable the publishing of agent dead alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "ON",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_ALERT_HIGH, true,
              "Specifies filtering of high level alerts. " +
              "Specify ON/OFF to enable/disable the publishing of high level alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "ON",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_ALERT_MEDIUM, true,
              "Specifies filtering of medium level alerts. " +
              "Specify ON/OFF to enable/disable the publishing of medium level warning alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "ON",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_ALERT_LOW, true,
              "Specifies filtering of low level alerts. " +
              "Specify ON/OFF to enable/disable the publishing of low level alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "ON",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_INFORMATION, true,
              "Specifies filtering of informational alerts. " +
              "Specify ON/OFF to  to enable/disable the publishing of informational alerts.",
              1,
              new ListArgument(
                OnOffList,
                false,
                "switch",
                "OFF",
                "The string ON or OFF."
              )
            ), 
            new Parameter(
              FILTER_RULEBASE, true,
              "Specifies a rulebase name used to filter alerts. " +
              "Only alerts generated by this rulebase will be published. " +
              "ALL indicates that alerts for all rulebases should be published. " +
              "This filter is not applied to agent alive and agent dead alerts.",
              1,
              new StringArgument(
                "rulebase name", null,
                "ALL or a rulebase name as Perl5 expression."
              )
            ), 
            new Parameter(
              FILTER_HOST_NAME, true,
              "Specifies the Hawk Agent host name used to filter alerts. " +
              "Alerts originating from the Hawk agent associated with the " +
              "specified host name will be published. " +
              "ALL indicates that alerts for all host names should be published.",
              1,
              new StringArgument(
                "host name", null,
                "ALL or An agent host name as Perl5 expression."
              )
            ), 
            new Parameter(
              FILTER_DNS_NAME, true,
              "Specifies the Hawk Agent host DNS name used to filter alerts. " +
              "Alerts originating from the Hawk agent associated with the specified host " + 
              "DNS name will be published. " +
              "ALL indicates that alerts for all host DNS names should be published.",
              1,
              new StringArgument(
                "dns name", null,
                "ALL or an agent host DNS name as Perl5 expression."
              )
            ),
            
            new Parameter(
            		PUBLISHER_THREAD_TIMEOUT, 
					false, 
					"Publisher thread timeout in milliseconds", 
            		1,
            		new StringArgument(
            				"Publisher thread timeout",
            				"5000",
            				"Publisher thread timeout in milliseconds")
            ),            
            
            new Parameter(
            		AMI_METHOD_INVOCATION_TIMEOUT, 
					false, 
					"AMI method invocation timeout in milliseconds", 
            		1,
            		new StringArgument(
            				"AMI method invocation timeout",
            				"10000",
            				"AMI method invocation timeout in milliseconds")
            )
        };
    }

}
