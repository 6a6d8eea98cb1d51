/*
 * Runs a message-based plugin microagent: it reads an XML configuration through
 * MsgHmaPluginMaLoader, checks every microagent method it describes, resolves the messaging
 * transports each method uses, and attaches a subscriber, publisher or RPC handler to it. The
 * container calls initializeMicroAgent first, which parses the arguments, loads the message
 * bundle, opens RV and builds the loader. It then calls setMicroAgentContainer, which records the
 * agent configuration and runs loadMicroAgent. Transport settings are inherited top-down, from
 * agent-wide to microagent to method, and a new transport is made only where a level overrides its
 * parent. The handlers share the subscriber list, the timeout tracker and the timer through
 * package-private getters.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.ami.AmiTrace;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.console.hawkeye.ConsoleException;
import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.pmloader.MethodParameterDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoader;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoaderDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaMethodDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMicroagent;
import COM.TIBCO.hawk.util.pmloader.PluginMicroagentDescriptor;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.utilities.exception.HawkException;
import COM.TIBCO.hawk.utilities.misc.TimeTool;
import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.Vector;

/**
 * Serves as both a plugin microagent and a service microagent. loadMicroAgent reads m_loader, so
 * initializeMicroAgent must have succeeded before the container hands over through
 * setMicroAgentContainer.
 */
public class MsgHma extends PluginMicroagent implements ServiceMicroAgent {
    public static final String MSGHMA_VERSION = "1.0";
    
    /**
     * Codes in the 8001–8006 range are passed as the code argument of MsgHmaException, for example
     * MSGHMA_CONFIGURATION_ERROR for every validation failure in loadMicroAgent.
     */
    public static final int MSGHMA_DATA_TYPE_ERROR = 8001;
    public static final int MSGHMA_DATA_CONVERSION_ERROR = 8002;
    public static final int MSGHMA_SUBJECT_STRING_ERROR = 8003;
    public static final int MSGHMA_CONFIGURATION_ERROR = 8004;
    public static final int MSGHMA_TRANSPORT_ERROR = 8005;
    public static final int MSGHMA_FIELD_ERROR = 8006;
    public static final int MSGHMA_INVALID_ARGUMENT_ERROR = 8006;
    
    /**
     * Message numbers from here on are looked up in sBundle under APP_ID by getFormattedString or
     * m_logger.log, to build exception text and log entries.
     */
    public static final int MSGHMA_STARTED = 8101;
    public static final int MSGHMA_CONFIG_FILE_NOT_SPECIFIED = 8102;
    public static final int MSGHMA_DTD_TYPE_MUST_SPECIFIED = 8103;
    public static final int MSGHMA_DTD_TYPE_INVALID = 8104;
    public static final int MSGHMA_DTD_VERSION_MUST_SPECIFIED = 8105;
    public static final int MSGHMA_DTD_VERSION_INVALID = 8106;
    public static final int MSGHMA_METHOD_NO_INPUT = 8107;
    public static final int MSGHMA_FIRST_OUTPUT_PARAM_NOT_TIMEOUT = 8108;
    public static final int MSGHMA_MISSING_SUBJECT = 8109;
    public static final int MSGHMA_NO_DOUBLE_SUBJECTS = 8110;
    public static final int MSGHMA_INPUT_SUBJECT_ONLY = 8111;
    public static final int MSGHMA_UNSUPPORTED_INPUT_PARAMS = 8112;
    public static final int MSGHMA_OUTPUT_TIMEOUT_ONLY = 8113;
    public static final int MSGHMA_BAD_INPUT_PARAM = 8114;
    public static final int MSGHMA_BAD_TYPE_IN_ARRAY = 8115;
    public static final int MSGHMA_NON_LEAF_IN_ARRAY = 8116;
    public static final int MSGHMA_INDEX_OUT_RANGE = 8117;
    public static final int MSGHMA_BOTH_REPEATING_AND_ARRAY = 8118;
    public static final int MSGHMA_NO_ARRAY_SIZE = 8119;
    public static final int MSGHMA_NO_CM_NAME = 8120;
    public static final int MSGHMA_CHECK_COMPLETED = 8121;
    public static final int MSGHMA_IS_READY = 8122;
    public static final int MSGHMA_WONT_RUN = 8123;
    public static final int MSGHMA_FAILED = 8124;
    public static final int MSGHMA_CANT_RESOLVE_TRANSPORT = 8125;
    public static final int MSGHMA_RV_CONFIG_INFO = 8126;
    public static final int MSGHMA_CM_CONFIG_INFO = 8127;
    public static final int MSGHMA_EMS_CONFIG_INFO = 8128;
    public static final int MSGHMA_ARRAY_INCONSISTENT_TYPE = 8129;
    public static final int MSGHMA_FAIL_CONVERT_ARGUMENT  = 8130;
    
    /**
     * Numbers in the 82xx range are not referenced in this class; they share the same bundle and
     * APP_ID lookup.
     */
    public static final int MSGHMA_CALLBACK_FAILED = 8201;
    public static final int MSGHMA_RV_TIMER_FAILED = 8202;
    public static final int MSGHMA_CM_SEQ_FAILED = 8203;
    public static final int MSGHMA_ONLEDGER_FAILED = 8204;
    public static final int MSGHMA_RETURN_ERROR_FAILED = 8205;
    public static final int MSGHMA_PROCESS_MSG_FAILED = 8206;
    public static final int MSGHMA_RV_ADVISORY_INFO = 8207;
    public static final int MSGHMA_SPECIFY_BOTH_TRANSPORTS_NOT_ALLOWED = 8208;
    public static final int MSGHMA_SEND_MSG_FAILED = 8209;
    public static final int MSGHMA_NO_AGENT_TRANSPORT = 8210;
    
    public static final int MSGHMA_SUBSCRIBE_MSG_FAILED = 8211;
    
    public static final int MSGHMA_INVALID_FIELD_NAME = 8301;
    public static final int MSGHMA_INVALID_LEDGER_NAME = 8302;
    public static final int MSGHMA_rvAdvisoryTraceLevel_CHOICES = 8303;
    public static final int MSGHMA_rvAdvisoryForward_CHOICES = 8304;
    
    public static final int MSGHMA_INVALID_HANDLER = 8305;
    public static final int MSGHMA_FOR_SYS_METHOD_ONLY = 8306;
    public static final int MSGHMA_DS_METHODS_ONLY = 8307;
    public static final int MSGHMA_TIMEOUT_METHODS_ONLY = 8308;
    public static final int MSGHMA_cmListeners_FOR_P_ONLY = 8309;
    public static final int MSGHMA_useCM_CHOICES = 8310;
    public static final int MSGHMA_CM_FOR_P_OR_SU = 8311;
    public static final int MSGHMA_ONLY_IF_USE_CM = 8312;
    
    public static final int MSGHMA_INVALID_ATTRIBUTE = 8313;

    public static final String MSGHMA_CLASS = "COM.TIBCO.hawk.agent.msghma.MsgHma";
    public static final String MSGHMA_PUBLISHER_CLASS = "COM.TIBCO.hawk.agent.msghma.MsgHmaPublisher";
    public static final String MSGHMA_SUBSCRIBER_CLASS = "COM.TIBCO.hawk.agent.msghma.MsgHmaSubscriber";
    public static final String MSGHMA_RPC_CLASS = "COM.TIBCO.hawk.agent.msghma.MsgHmaRPC";
    
    /**
     * loadMicroAgent matches these names exactly against parameter names. Subject or Topic must be
     * the first argument, Timeout the first RPC return, and Timeout Interval the second argument
     * of "T" methods.
     */
    public static final String MSGHMA_SUBJECT_PARAM = "Subject";
    public static final String MSGHMA_TOPIC_PARAM = "Topic";
    public static final String MSGHMA_TIMEOUT_PARAM = "Timeout";
    public static final String MSGHMA_TIMEOUT_INTERVAL_COUNT_PARAM = "Timeout Interval Count";
    public static final String MSGHMA_TIMEOUT_INTERVAL_PARAM = "Timeout Interval";
    
    public static final String MSGHMA_SUBS_SUBJECT_PARAM = "Subscription Subject";
    public static final String MSGHMA_SUBS_TOPIC_PARAM = "Subscription Topic";
    public static final String MSGHMA_MSG_SUBJECT_PARAM = "Message Subject";
    public static final String MSGHMA_MSG_TOPIC_PARAM = "Message Topic";
    public static final String MSGHMA_REPLY_SUBJECT_PARAM = "Reply Subject";
    public static final String MSGHMA_REPLY_TOPIC_PARAM = "Reply Topic";
    
    /**
     * Loaded once in the first initializeMicroAgent call and shared statically. Every
     * getFormattedString overload and every bundle-based log call reads it.
     */
    public static ResourceBundle sBundle = null;

    /**
     * Read only once, when the class loads. loadMicroAgent copies the agent's domain into the
     * system property only if the property was absent at that moment; this field itself is never
     * updated.
     */
    private static String s_domainName = System.getProperty("domainName");
    
    public static final String APP_ID = "MSGHMA";
    /**
     * Set by setUserLevel in loadMicroAgent. It is handed to RvTransportUtil and exposed to
     * handlers through getRvTraceCode.
     */
    private int m_rvTraceCode = 0;
    /**
     * Created here and only ever returned by getSubscriberList and getTimeoutTracker, so every
     * handler sees the same two tables.
     */
    private Hashtable m_subscriberList = new Hashtable();
    private Hashtable m_timeoutTracker = new Hashtable();
    /**
     * Created lazily by getTimer, so one Timer is shared by all handlers that ask for it.
     */
    private Timer m_timer = null;
    /**
     * resolveTransport appends every rvd transport and every CM transport it creates to these two
     * lists.
     */
    private Vector m_rvdTransportList = new Vector();
    private Vector m_cmTransportList = new Vector();
    private MsgHmaPluginMaLoader m_loader = null;
    private AmiTraceInterface m_logger = new AmiTrace();
    /**
     * Holds the first microagent descriptor that loadMicroAgent enumerates; once set it is never
     * replaced.
     */
    private PluginMicroagentDescriptor m_firstMadesc = null;
    
    /**
     * Ensures arguments, bundle and RV are set up only on the first initializeMicroAgent call.
     * Later calls go straight to rebuilding the loader with the same xmlFile and queue.
     */
    private boolean m_firstTime = true;
    /**
     * Both stay null in check-only mode, and that null queue is what the loader and handlers then
     * receive.
     */
    private TibrvDispatcher m_rvDispatcher = null;
    private TibrvQueue m_rvQueue = null;
    
    /**
     * Set only when the container is a LocalMicroAgentServer. While it is null, the domain lookup
     * is skipped silently and getAgentTransport fails.
     */
    private AgentConfiguration agentConfig = null;
    private MsgHmaCommand cmdArgs = null;
    
    /**
     * Set from -xml_file and -check_only in initializeMicroAgent. checkOnly is also forced to true
     * when building the loader fails.
     */
    String xmlFile = null;
    boolean checkOnly = false;
    
    public void initializeMicroAgent (String args[])
    throws MicroAgentException
    {
        try {
            if (m_firstTime) {
                if (sBundle == null) {
                    sBundle = ResourceBundle.getBundle("COM.TIBCO.hawk.agent.msghma.MsgHmaResources",
                            Locale.getDefault(), getClass().getClassLoader());
                }
                m_firstTime = false;
                cmdArgs = new MsgHmaCommand(null);
                // Arguments are parsed once into cmdArgs; the get calls below return null for any
                // option that was not given.
                cmdArgs.parse(args, false);
                Integer traceLevel = (Integer) cmdArgs.get("-trace_level");
                // A missing -trace_level leaves the logger at level 0.
                int defaultTraceLevel = traceLevel == null ? 0 : traceLevel.intValue();
                m_logger.setLevel(defaultTraceLevel);
                String hawkRoot = (String) cmdArgs.get("-hawk_root");
                // A given -hawk_root is written back as the hawk.hawk_root system property, so
                // code that reads the property sees the same root.
                if (hawkRoot != null) {
                    Properties sysProc = System.getProperties();
                    sysProc.put("hawk.hawk_root", hawkRoot);
                    System.setProperties(sysProc);
                } else {
                    hawkRoot = System.getProperty("hawk.hawk_root");
                }
                xmlFile = (String) cmdArgs.get("-xml_file");
                // A missing -xml_file throws. The catch below logs MSGHMA_WONT_RUN, disables the
                // microagent and rethrows, because checkOnly is still false at this point.
                if (xmlFile == null) {
                    throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, getFormattedString(MSGHMA_CONFIG_FILE_NOT_SPECIFIED));
                }

                // In check-only mode RV is never opened, so m_rvQueue stays null and the loader is
                // built only to validate the file.
                if (cmdArgs.get("-check_only") != null) {
                    checkOnly = true;
                    m_logger = new AmiTrace();
                } else {
                    // Opens the native RV implementation, then starts a dispatcher on the default
                    // queue so that callbacks of handlers registered on that queue get dispatched.
                    TibrvProxy.open(Tibrv.IMPL_NATIVE);
                    m_rvQueue = Tibrv.defaultQueue();
                    m_rvDispatcher = new TibrvDispatcher(m_rvQueue);
                }
            }
            // If building the loader fails, checkOnly is forced to true before rethrowing. The
            // outer handler then only logs and returns, and any later loadMicroAgent runs in
            // check-only mode too.
            try {
                m_loader = new MsgHmaPluginMaLoader(xmlFile, null, m_rvQueue, checkOnly, m_logger);
                setPluginMaLoader(m_loader);
            } catch (Throwable e) {
                checkOnly = true;
                throw e;
            }
        } catch (Throwable e) {
            // A HawkException with code 3015 ends initialization silently: nothing is logged,
            // disabled or thrown.
            if(e instanceof HawkException && ((HawkException)e).getCode()==3015){
                return;
            }            
            if (m_logger == null) {
                m_logger = new AmiTrace();
            }
            // In check-only mode the failure is logged but swallowed. Otherwise the microagent is
            // disabled, the deepest cause's stack is logged at debug level, and the error is
            // rethrown as a MicroAgentException built from the exception's string.
            if (checkOnly) {
                m_logger.log(sBundle, APP_ID, MSGHMA_WONT_RUN, false,
                        AmiTraceInterface.AMI_ERROR, null, e);
            } else {
                setDisabled();
                m_logger.log(sBundle, APP_ID, MSGHMA_WONT_RUN, false,
                        AmiTraceInterface.AMI_ERROR, null, e);
                if (m_logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
                    try {
                        m_logger.log(AmiTraceInterface.AMI_DEBUG,
                        		Trace.getStackTrace(ConsoleException.getLowestCause(e)));    
                    } catch (Exception ignore){}
                }
                throw new MicroAgentException("" + e);
            }
        }
    }
    
    public void loadMicroAgent() throws MicroAgentException
    {
        TibrvTransport default_transport = null;
        TibrvTransport default_cmTransport = null;
        // The agent's domain is pushed into the domainName system property only if none existed at
        // class load. Any failure to read it, including agentConfig being null, is ignored.
        if (s_domainName == null) {
        	String domainName = null;
        	try{
        	    domainName = agentConfig.getHawkDomain();
        	}catch(Exception ignore){
        	}
	    if (domainName != null) {
	    	Properties sysProc = System.getProperties();
		sysProc.put("domainName", domainName);
	        System.setProperties(sysProc);
	    }
        }

        try {
            // From here on the loader's logger replaces the one set up during initialization.
            m_logger = m_loader.getLogger();
            if (checkOnly == false) {
                m_logger.log(sBundle, APP_ID, MSGHMA_STARTED, AmiTraceInterface.AMI_INFO, new Object[] {MSGHMA_VERSION, xmlFile});
            }
            PluginMaLoaderDescriptor pluginMaLoader = m_loader.getPluginMaLoaderDescriptor();
            // Maps a parameter type to a type-info array whose element 6 holds the numeric RV
            // field type code used further down.
            Hashtable typeHashtable = pluginMaLoader.getTypeHashtable();
            
            // The configuration must declare a DTD type of exactly "MSGHMA" or "RVHMA" and a DTD
            // version of exactly "1.0"; anything else, including a missing value, aborts loading.
            String dtdType = pluginMaLoader.getDtdType();
            if (dtdType == null) {
                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, getFormattedString(MSGHMA_DTD_TYPE_MUST_SPECIFIED));
            }
            if (!dtdType.equals("MSGHMA") && !dtdType.equals("RVHMA")) {
                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, getFormattedString(MSGHMA_DTD_TYPE_INVALID));
            }
            
            String dtdVersion = pluginMaLoader.getDtdVersion();
            if (dtdVersion == null) {
                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, getFormattedString(MSGHMA_DTD_VERSION_MUST_SPECIFIED));
            }
            if (!dtdVersion.equals("1.0")) {
                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, getFormattedString(MSGHMA_DTD_VERSION_INVALID));
            }
            
            // Registers an "RV" user trace level and shares the resulting code with
            // RvTransportUtil before any transport is created.
            m_rvTraceCode = m_logger.setUserLevel("RV", "Trace level for RV messaging related logging.");

            RvTransportUtil.setRvTraceCode(m_rvTraceCode);

            // Agent-wide transport settings. resolveTransport reads slots 0 to 22 of this array,
            // and transportChanged reads slots 0 to 21.
            String[] tpParams = (String[]) pluginMaLoader.getAuxData();

            if (!checkOnly) {
                TibrvTransport[] tps;
                // Builds the default transports with null parents. A CM transport is therefore
                // created whenever a non-empty CM name sits in slot 3.
                tps = resolveTransport(tpParams, null, null, true, null, null);
                default_transport = tps[0];
                default_cmTransport = tps[1];
            }
            
            Vector v = m_loader.getAllMicroagents();
            
            Enumeration e = v.elements();
            
            while (e.hasMoreElements()) {
                PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)e.nextElement();
                
                if (m_firstMadesc == null) {
                    m_firstMadesc = madesc;
                }
                
                // Each microagent starts from the agent-wide transports and replaces them only if
                // its own settings override them.
                TibrvTransport tp = default_transport;
                TibrvTransport tp_cm = default_cmTransport;
                String ma_tpParams[] = (String[])madesc.getAuxData();

                // transportChanged runs first and even in check-only mode, so it always fills the
                // microagent's null slots from the agent-wide values. The method-level comparison
                // below relies on that filling.
                if (transportChanged(ma_tpParams, tpParams, default_transport) && !checkOnly) {
                	TibrvTransport[] tps;
                	// The microagent's own CM and ledger names are passed as the parent names, so
                	// the names alone never count as a change. A new CM transport results only
                	// when the rvd transport returned differs from default_transport.
                	tps = resolveTransport(ma_tpParams, default_transport, default_cmTransport,
                			true, ma_tpParams[3], ma_tpParams[4]);
                	
                    tp = tps[0];
                    tp_cm = tps[1];
                }
                
                Enumeration methodEnum = madesc.getAllMethods().elements();

                while (methodEnum.hasMoreElements()) {
                    PluginMaMethodDescriptor mdesc = (PluginMaMethodDescriptor)methodEnum.nextElement();
                    
                    // Per-method data: slots 0 to 21 hold transport settings, slot 22 a fixed
                    // subject and slot 24 the useCM flag.
                    Object[] auxData = ((Object[])mdesc.getAuxData());
                    
                    String handlerType = mdesc.getHandlerType();
                    
                    // log subject name for each method
                    if (auxData[22] != null && m_logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
                        m_logger.log(AmiTraceInterface.AMI_DEBUG, "Method '" + mdesc.getName() + "' subject: " + auxData[22]);
                    }
                    
                    Vector ret = mdesc.getReturns();
                    
                    int nReturns = ret.size();
                    
                    /*
                     * Require the any RPC MA method to have a timeout out parameter
                     */
                    if (handlerType.equals("SU") || handlerType.equals("RPC")) {
                        // "SU" and "RPC" methods must declare at least one return value, and for
                        // "RPC" the first one must be named Timeout.
                        if (nReturns == 0) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_METHOD_NO_INPUT, new Object[] {mdesc.getName()})); 
                        }
                        
                        if (handlerType.equals("RPC")) {
                            MethodParameterDescriptor firstReturn = (MethodParameterDescriptor) ret.firstElement();
                            
                            if (!firstReturn.getName().equals(MSGHMA_TIMEOUT_PARAM)) {
                                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                        getFormattedString(MSGHMA_FIRST_OUTPUT_PARAM_NOT_TIMEOUT, new Object[] {mdesc.getName(), MSGHMA_TIMEOUT_PARAM}));
                            }
                        }
                    }
                    
                    Vector arg = mdesc.getArguments();
                    int nArgs = arg.size();
                    boolean hasSubjectParam = false;
                    // hasSubjectParam is true only when the first argument is named exactly
                    // Subject or Topic.
                    if (nArgs > 0) {
                        MethodParameterDescriptor firstArg = (MethodParameterDescriptor) arg.firstElement();
                        
                        if (firstArg.getName().equals(MSGHMA_SUBJECT_PARAM) || firstArg.getName().equals(MSGHMA_TOPIC_PARAM)) {
                            hasSubjectParam = true;
                        }
                    }
                    
                    // Every handler type except "S" needs exactly one subject source: either a
                    // fixed subject in slot 22 or a Subject/Topic first argument. Having neither
                    // or both is rejected.
                    if (!handlerType.equals("S")) {
                        if (auxData[22] == null) {
                            if (!hasSubjectParam) {
                                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                        getFormattedString(MSGHMA_MISSING_SUBJECT, new Object[] {mdesc.getName()}));
                            }
                        } else {
                            if (hasSubjectParam) {
                                throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                        getFormattedString(MSGHMA_NO_DOUBLE_SUBJECTS, new Object[] {mdesc.getName()}));
                            }
                        }
                    }
                    
                    // A "DS" method may take only the subject argument.
                    if (handlerType.equals("DS")) {
                        if (nArgs != 1 || !hasSubjectParam) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_INPUT_SUBJECT_ONLY, new Object[] {mdesc.getName(), MSGHMA_SUBJECT_PARAM}));
                        }
                    }
                    
                    // A "T" method must take exactly two arguments, the subject and then Timeout
                    // Interval, and return exactly one value.
                    if (handlerType.equals("T")) {
                        boolean badArg = true;
                        
                        if (nArgs == 2 && hasSubjectParam) {
                            MethodParameterDescriptor secondArg = (MethodParameterDescriptor) arg.elementAt(1);
                            
                            if (secondArg.getName().equals(MSGHMA_TIMEOUT_INTERVAL_PARAM)) {
                                badArg = false;
                            }
                        }
                        
                        if (badArg) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_UNSUPPORTED_INPUT_PARAMS, new Object[] {mdesc.getName()}));
                        }
                        
                        // The required return name depends on the method: a method named onTimeout
                        // must return "Timeout Interval Count", and any other "T" method must
                        // return "Timeout".
                        String opName = mdesc.getName().equals("onTimeout") ? MSGHMA_TIMEOUT_INTERVAL_COUNT_PARAM : MSGHMA_TIMEOUT_PARAM;
                        
                        if (nReturns != 1 || 
                                !((MethodParameterDescriptor) ret.firstElement()).getName().equals(opName)) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_OUTPUT_TIMEOUT_ONLY, new Object[] {mdesc.getName(), opName}));
                        }
                    }
                    
                    // For publishing and RPC methods, each argument is mapped to an RV field type,
                    // array and repeating-field indexes are checked, and the size of each array is
                    // worked out.
                    if (handlerType.equals("P") || handlerType.equals("RPC")) {
                        // checking these parameter for array
                        Hashtable arraySizeHolder = new Hashtable();
                        boolean has_array = false;
                        MsgHmaFieldInfo last_f = null;
                        // lastARIndex is the index of the previous array or repeating parameter,
                        // and k is the position in the argument list.
                        int lastARIndex = 0;
                        int k = 0;
                        
                        Enumeration paramEnum = arg.elements();

                        while (paramEnum.hasMoreElements()) {
                            MethodParameterDescriptor pdesc = (MethodParameterDescriptor)paramEnum.nextElement();
                            
                            if (k == 0 && hasSubjectParam) {
                                // skip the subject parameter
                            } else {
                                // Only position 1 is checked for this name, whether or not
                                // position 0 was the subject.
                                if (k == 1 && pdesc.getName().equals(MSGHMA_TIMEOUT_INTERVAL_PARAM)) {
                                    throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                            getFormattedString(MSGHMA_BAD_INPUT_PARAM, new Object[] {mdesc.getName(), MSGHMA_TIMEOUT_INTERVAL_PARAM}));
                                }
                                
                                Object[] pauxdata = (Object[])pdesc.getAuxData();
                                
                                // pauxdata holds the field name shown in messages (0), the parsed
                                // field info (1) and a value that forces string input (2). The
                                // type's RV code becomes the parameter's aux int.
                                Object[] typeInfo = (Object[])typeHashtable.get(pdesc.getType());
                                MsgHmaFieldInfo f = (MsgHmaFieldInfo) pauxdata[1];
                                
                                pdesc.setAuxIntValue(((Number)typeInfo[6]).intValue());
                                
                                // Only the nine numeric scalar codes have array forms here; any
                                // other type code on an array field aborts loading.
                                if (f.isArray) {
                                    // map the scalar type code to its array type code
                                    int auxIntValue = pdesc.getAuxIntValue();
                                    switch (auxIntValue) {
                                    case TibrvMsg.I8:
                                        pdesc.setAuxIntValue(TibrvMsg.I8ARRAY);
                                        break; 
                                    case TibrvMsg.U8:
                                        pdesc.setAuxIntValue(TibrvMsg.U8ARRAY);
                                        break;
                                    case TibrvMsg.I16:
                                        pdesc.setAuxIntValue(TibrvMsg.I16ARRAY);
                                        break;
                                    case TibrvMsg.U16:
                                        pdesc.setAuxIntValue(TibrvMsg.U16ARRAY);
                                        break;
                                    case TibrvMsg.I32:
                                        pdesc.setAuxIntValue(TibrvMsg.I32ARRAY);
                                        break;
                                    case TibrvMsg.U32:
                                        pdesc.setAuxIntValue(TibrvMsg.U32ARRAY);
                                        break;
                                    case TibrvMsg.I64:
                                        pdesc.setAuxIntValue(TibrvMsg.I64ARRAY);
                                        break;
                                    case TibrvMsg.F32:
                                        pdesc.setAuxIntValue(TibrvMsg.F32ARRAY);
                                        break;
                                    case TibrvMsg.F64:
                                        pdesc.setAuxIntValue(TibrvMsg.F64ARRAY);
                                        break;
                                    default:
                                        throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                                getFormattedString(MSGHMA_BAD_TYPE_IN_ARRAY, new Object[] {mdesc.getName(), pdesc.getName()}));
                                    }
                                }
                                
                                // Only the last segment of a field path may be an array, so every
                                // earlier segment is checked.
                                int n = f.getSegNum();
                                MsgHmaFieldInfo[] fs = f.getSegments();
                                
                                for (int i = 0; i < n - 1; i ++) {
                                    if (fs[i].isArray) {
                                        throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                                getFormattedString(MSGHMA_NON_LEAF_IN_ARRAY, new Object[] {mdesc.getName(), pdesc.getName()}));
                                    }
                                }
                                
                                // Consecutive parameters with the same name and base form one run.
                                // They must all be the same kind, and each index must be exactly
                                // one more than the last. A new run must start at 0 for arrays and
                                // at 1 for repeating fields. For example, x[0], x[1] passes, while
                                // x[0], x[2] or a run that starts at x[1] fails.
                                if (f.isArray || f.isRepeating) {
                                    if (last_f != null && last_f.name.equals(f.name) && 
                                            (last_f.base == null ? f.base == null : last_f.base.equals(f.base))) {
                                        // Mixing array and repeating elements within one run is
                                        // rejected in either direction.
                                        if ((f.isArray && !last_f.isArray) || 
                                                (f.isRepeating && !last_f.isRepeating)) {
                                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                                    getFormattedString(MSGHMA_BOTH_REPEATING_AND_ARRAY, new Object[] {mdesc.getName(), pauxdata[0]}));
                                        }
                                        if (f.index - lastARIndex != 1) {
                                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                                    getFormattedString(MSGHMA_INDEX_OUT_RANGE, new Object[] {mdesc.getName(), pauxdata[0]}));
                                        }
                                        
                                        if (f.isArray) {
                                            MethodParameterDescriptor this_pdesc, last_pdesc;
                                            
                                            this_pdesc = f.getMethodParameterDescriptor();
                                            last_pdesc = last_f.getMethodParameterDescriptor();
                                            
                                            // Array elements of differing declared types are only
                                            // warned about, not rejected.
                                            if (this_pdesc != null && last_pdesc != null && !this_pdesc.getType().equals(last_pdesc.getType())) {
                                                m_logger.log(sBundle, APP_ID, MSGHMA_ARRAY_INCONSISTENT_TYPE, AmiTraceInterface.AMI_WARNING,
                                                        new Object[] {mdesc.getName(), pauxdata[0]});
                                            }
                                        }
                                    } else if ((f.isArray && f.index != 0) ||
                                            (f.isRepeating && f.index != 1)) {
                                        throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                                getFormattedString(MSGHMA_INDEX_OUT_RANGE, new Object[] {mdesc.getName(), pauxdata[0]}));
                                    }
                                    lastARIndex = f.index;
                                }
                                
                                // last_f moves on for every parameter, not only arrays. An
                                // unrelated parameter placed between elements of one array
                                // therefore makes the next element start a new run, which must
                                // begin at index 0.
                                last_f = f;
                                
                                if (f.isArray) {
                                    has_array = true;
                                    String key = (f.base == null ? "" : f.base) + f.name;
                                    Integer aSize;
                                    
                                    if ((aSize = (Integer) arraySizeHolder.get(key)) == null) {
                                        aSize = new Integer(f.index + 1);
                                        arraySizeHolder.put(key, aSize);
                                    } else {
                                        if (f.index >= aSize.intValue()) {
                                            aSize = new Integer(f.index + 1);
                                            arraySizeHolder.put(key, aSize);
                                        }
                                    }
                                }
                                
                                // A non-constant parameter whose sample is not already a String is
                                // turned into string input if the method type starts with ACTION
                                // or pauxdata[2] is set. It gets an empty sample, type index 0,
                                // and its choice lists rewritten as strings.
                                if (!(pdesc.getSampleValue() instanceof String) && !pdesc.isConstant() &&
                                        (mdesc.getType().startsWith("ACTION") ||
                                                pauxdata[2] != null)) {

                                    pdesc.setSampleValue(new String(""));
                                    pdesc.setTypeIndex(0);
                                    
                                    Vector choices = pdesc.getValueChoices();
                                    
                                    if (choices != null && choices.size() > 0) {
                                        for (int i = 0; i < choices.size(); i ++) {
                                            String text = choices.elementAt(i).toString();
                                            
                                            // Removing and reinserting at the same index keeps the
                                            // list's length and order, so the loop index stays
                                            // valid while each entry is replaced by its toString
                                            // text.
                                            choices.removeElementAt(i);
                                            choices.insertElementAt(text, i);
                                        }
                                    }
                                    
                                    choices = pdesc.getLegalValueChoices();
                                    
                                    if (choices != null && choices.size() > 0) {
                                        for (int i = 0; i < choices.size(); i ++) {
                                            String text = choices.elementAt(i).toString();
                                            
                                            choices.removeElementAt(i);
                                            choices.insertElementAt(text, i);
                                        }
                                    }
                                }
                            }
                            
                            k ++;
                        }
                        
                        k = 0;
                        
                        // The second pass runs only after every index has been seen, because a
                        // later element can still raise an array's size. Each array element then
                        // receives its run's final size.
                        if (has_array) {
                            Enumeration paramEnum2 = arg.elements();
                            
                            while (paramEnum2.hasMoreElements()) {
                                MethodParameterDescriptor pdesc = (MethodParameterDescriptor)paramEnum2.nextElement();
                                
                                if (k == 0 && (pdesc.getName().equals(MSGHMA_SUBJECT_PARAM) ||
                                        pdesc.getName().equals(MSGHMA_TOPIC_PARAM))) {
                                    // ignore the first input param which is message
                                    // subject string
                                } else {
                                    Object[] pauxdata = (Object[])pdesc.getAuxData();
                                    MsgHmaFieldInfo f = (MsgHmaFieldInfo) pauxdata[1];
                                    
                                    if (f.isArray) {
                                        String key = (f.base == null ? "" : f.base) + f.name;
                                        Integer aSize;
                                        
                                        if ((aSize = (Integer) arraySizeHolder.get(key)) == null) {
                                            // An array field whose key never got a size aborts
                                            // loading with MSGHMA_NO_ARRAY_SIZE.
                                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR,
                                                    getFormattedString(MSGHMA_NO_ARRAY_SIZE, 
                                                            new Object[] {mdesc.getName(), pauxdata[0]}));
                                        } else {
                                            f.setArraySize(aSize);
                                        }
                                    }
                                }
                                
                                k ++;
                            }
                        }
                    }
                    
                    String useCM_str = (String) auxData[24];
                    // Only the exact string "true" in slot 24 turns on CM; null or any other text
                    // leaves it off.
                    boolean needCM = useCM_str != null && useCM_str.equals("true");
                    TibrvTransport method_tp = tp;
                    TibrvTransport method_tp_cm = tp_cm;
                    
                    // Method settings are compared with the microagent's settings, which were
                    // already filled in. A CM transport is built here only if the method asks for
                    // CM.
                    if (transportChanged(auxData, ma_tpParams, tp) && !checkOnly) {
                    	TibrvTransport[] tps;
                    	tps = resolveTransport(auxData, tp, tp_cm, needCM, (String) auxData[3], (String) auxData[4]);
                        method_tp = tps[0];
                        method_tp_cm = tps[1];
                    }
                    
                    // Because transportChanged filled slot 3 even in check-only mode, an inherited
                    // CM name is enough. A publishing method on CM must also have a fixed subject
                    // rather than a subject argument.
                    if (needCM) {
                        if (auxData[3] == null) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_NO_CM_NAME, new Object[] {mdesc.getName()}));
                        }
                        
                        if (handlerType.equals("P") && auxData[22] == null) {
                            throw new MsgHmaException(MSGHMA_CONFIGURATION_ERROR, 
                                    getFormattedString(MSGHMA_MISSING_SUBJECT, new Object[] {mdesc.getName()}));
                        }
                        
                        // The handler then sends and receives through the CM transport instead of
                        // the plain rvd transport.
                        method_tp = method_tp_cm;
                    }
                    
                    // Check-only mode attaches no handlers. "SU", "DS" and "T" get an asynchronous
                    // subscriber, "P" a publisher and "RPC" an RPC handler; "S" and any other type
                    // get none here.
                    if (!checkOnly) {
                        if (handlerType.equals("SU") || handlerType.equals("DS") || handlerType.equals("T")) {
                            mdesc.setHandler(new MsgHmaSubscriber(this, method_tp, m_rvQueue, mdesc, madesc.getLogger()));
                            mdesc.setAsync(true);
                        } else if (handlerType.equals("P")) {
                            mdesc.setHandler(new MsgHmaPublisher(this, method_tp, m_rvQueue, mdesc, madesc.getLogger()));
                        } else if (handlerType.equals("RPC")) {
                            mdesc.setHandler(new MsgHmaRPC(this, method_tp, m_rvQueue, mdesc, madesc.getLogger()));
                        }
                    }
                }
            }
            
            if (checkOnly) {
                m_logger.log(sBundle, APP_ID, MSGHMA_CHECK_COMPLETED, AmiTraceInterface.AMI_INFO, null);
            } else {
                m_logger.log(sBundle, APP_ID, MSGHMA_IS_READY, AmiTraceInterface.AMI_INFO, null);
            }
        } catch (Throwable e) {
            // The exception is logged at debug level first; the rest mirrors
            // initializeMicroAgent's failure handling, including the silent return for code 3015.
            if (m_logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
                m_logger.log(AmiTraceInterface.AMI_DEBUG, e);
            }
            
            if(e instanceof HawkException && ((HawkException)e).getCode()==3015){
                return;
            }            

            if (m_logger == null) {
                m_logger = new AmiTrace();
            }
            if (checkOnly) {
                m_logger.log(sBundle, APP_ID, MSGHMA_WONT_RUN, false,
                        AmiTraceInterface.AMI_ERROR, null, e);
            } else {
                setDisabled();
                m_logger.log(sBundle, APP_ID, MSGHMA_WONT_RUN, false,
                        AmiTraceInterface.AMI_ERROR, null, e);
                if (m_logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
                    try {
                        m_logger.log(AmiTraceInterface.AMI_DEBUG,
                        		Trace.getStackTrace(ConsoleException.getLowestCause(e)));    
                    } catch (Exception ignore){}
                }
                throw new MicroAgentException("" + e);
            }
        }
    }
    
    /**
     * Flattens the publisher ledger into nine-column rows; mdesc and args are not read. A ledger
     * row with sub-entries yields one row per sub-entry, with that entry's first three values in
     * columns 6 to 8. A row without sub-entries yields a single row whose columns 6 to 8 stay
     * null.
     */
    public static Vector reviewLedger(PluginMaMethodDescriptor mdesc, Vector args) throws Exception {
        Vector result = new Vector();
        Object[] rows = GenericRvPublisher.reviewLedger();
        
        if (rows != null) {
            for (int i = 0; i < rows.length; i ++) {
                Object[] row = (Object[])rows[i];
                Object[] r = new Object[9];
                
                r[0] = row[0];
                long ts = ((Long)row[2]).longValue();
                
                // A zero timestamp gives an empty time column.
                r[1] = ts == 0 ? "" : TimeTool.localtime();
                r[2] = row[5];
                r[3] = row[4];
                r[4] = row[6];
                r[5] = row[1];
                
                Vector subRows = (Vector) row[7];
                
                if (subRows == null) {
                    result.addElement(r);
                } else {
                    for (int j = 0; j < subRows.size(); j ++) {
                        // Each expanded row starts from its own clone, so filling columns 6 to 8
                        // does not overwrite rows already added.
                        Object[] rowCopy = r.clone();
                        Object[] entry = (Object[])subRows.elementAt(j);
                        rowCopy[6] = entry[0];
                        rowCopy[7] = entry[1];
                        rowCopy[8] = entry[2];
                        result.addElement(rowCopy);
                    }
                }
            }
        }
        
        return result;
    }
    
    public static void shutdown(PluginMaMethodDescriptor mdesc, Vector args) {
    }
    
    /**
     * Slots 0 to 4 form the RV group and slots 5 to 21 the other group. A group counts as changed
     * when any non-null current value differs from the parent's, since null means inherit. If both
     * groups changed, only the one matching the parent's kind is kept: an rvd parent keeps the RV
     * change. Null slots are then filled from the parent, but only within the changed group, or
     * across all of 0 to 21 if nothing changed. For example, current[1]="a" against parent[1]="b"
     * fills slots 0, 2, 3 and 4 and leaves 5 to 21 null, so resolveTransport takes its RV path.
     */
    private boolean transportChanged(Object[] current, Object[] parent, TibrvTransport parentTransport) {
        boolean rv_params_different = false;
        boolean ems_params_different = false;
        
        for (int i = 0; i < 5; i ++) {
            if (isChanged((String) current[i], (String) parent[i])) {
                rv_params_different = true;
                
                break;
            }
        }
        
        for (int i = 5; i <= 21; i ++){
            if (isChanged((String) current[i], (String) parent[i])) {
                ems_params_different = true;
                
                break;
            }
        }
        
        if (rv_params_different && ems_params_different) {
            if (parentTransport instanceof TibrvRvdTransport) {
                ems_params_different = false;
            } else {
                rv_params_different = false;
            }
        }
        
        if (rv_params_different) {
            for (int i = 0; i < 5; i ++) {
                if (current[i] == null) {
                    current[i] = parent[i];
                }
            }
        } else if (ems_params_different) {
            for (int i = 5; i <=21; i ++){
                if (current[i] == null) {
                    current[i] = parent[i];
                }
            }
        } else {
            for (int i = 0; i <= 21; i ++ ){
                if (current[i] == null) {
                    current[i] = parent[i];
                }
            }
        }
        
        return rv_params_different || ems_params_different;
    }
    
    /**
     * A null current value never counts as a change, while a non-null value does count when the
     * parent is null.
     */
    private boolean isChanged(String current, String parent) {
        if (current != null && !current.equals(parent)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Only RV agent transports are supported; their primary transport is returned. agentConfig
     * must already be set, otherwise the call fails, and resolveTransport reports that as a
     * transport error.
     */
    TibrvTransport getAgentTransport() throws Exception 
    {
        AgentTransport at = agentConfig.getAgentTransport();
        RVAgentTransports rt = null;
        if (at instanceof RVAgentTransports) {
            rt = (RVAgentTransports) at;
        	return rt.getPrimaryTibrvTransport();
        }
        else
        {
        	throw new Exception("Transport not supported: ");
        }
    }
    
    /**
     * The container hands itself over here. The agent configuration is captured only from a
     * LocalMicroAgentServer, and loading always follows, so all transport resolution happens at
     * this point.
     */
    public void setMicroAgentContainer(MicroAgentContainer c)
    throws MicroAgentException
    {
    	if (c instanceof LocalMicroAgentServer) {
    		LocalMicroAgentServer lc = (LocalMicroAgentServer) c;
    		this.agentConfig = lc.getAgentConfig();
    	}
    	loadMicroAgent();
    }

    /**
     * Returns two elements: the transport and the CM transport, which may be null. A non-null slot
     * 5 selects the factory path, and slots 0 to 2 must then be empty. If slots 0 to 2 are all
     * empty, the agent transport is used. Otherwise a new rvd transport is created from slots 0,
     * 1, 2 and 22. Any failure is wrapped as MSGHMA_TRANSPORT_ERROR.
     */
    private TibrvTransport[] resolveTransport(Object[] tpParams, TibrvTransport parentTransport, TibrvTransport parentCmTransport,
            boolean needCMTransport, String parentCmName, String parentLedgerName)
    throws MsgHmaException {
        TibrvTransport defaultTransport = parentTransport;
        Object cmTransport = parentCmTransport;
        
        try {
            if (tpParams[5] == null) {
                if (tpParams[0] == null &&
                    tpParams[1] == null && 
                    tpParams[2] == null) {
                	defaultTransport = getAgentTransport(); // use default rv transport
                	// A missing or non-rvd agent transport is returned at once with no CM
                	// transport, since a CM transport is built only on top of an rvd transport.
                	if (defaultTransport != null) {
	                	if (!(defaultTransport instanceof TibrvRvdTransport))
	                		return new TibrvTransport[] { defaultTransport, null };
	                } else
	                	return new TibrvTransport[] { defaultTransport, null };
                } else {
                    m_logger.log(sBundle, APP_ID, MSGHMA_RV_CONFIG_INFO, AmiTraceInterface.AMI_INFO, 
                            new Object[] {
                                tpParams[0],
                                tpParams[1],
                                tpParams[2]
                            });
                    
                    defaultTransport = RvTransportUtil.createRvdTransport(m_logger, 
                            (String) tpParams[0], 
                            (String) tpParams[1], 
                            (String) tpParams[2],
                            (String) tpParams[22], 
                            m_rvQueue);
                    m_rvdTransportList.addElement(defaultTransport);
                }
                
                String cmName = (String) tpParams[3];
                String ledgerName = ((String) tpParams[4]);
                
                // A CM transport is created only when one is wanted and named. The rvd transport
                // must also be new, or the CM or ledger name must differ from the parent's;
                // otherwise the parent's CM transport is passed on.
                if (needCMTransport && cmName != null && cmName.length() > 0 &&
                        (defaultTransport != parentTransport || isChanged(cmName, parentCmName) ||
                                isChanged(ledgerName, parentLedgerName))) {
                    m_logger.log(sBundle, APP_ID, MSGHMA_CM_CONFIG_INFO, AmiTraceInterface.AMI_INFO, 
                            new Object[] {tpParams[3], tpParams[4]});
                    
                    // The CM transport is opened with requestOld and syncLedger both true, using
                    // the configured ledger name, which may be null.
                    cmTransport = new TibrvCmTransport((TibrvRvdTransport) defaultTransport, cmName, true, ledgerName, true);
                    m_cmTransportList.addElement(cmTransport);
                }
            } else {
            	if(tpParams[0] != null ||
                        tpParams[1] != null || 
                        tpParams[2] != null) {
            		throw new MsgHmaException(MSGHMA_TRANSPORT_ERROR,
            				getFormattedString(MSGHMA_SPECIFY_BOTH_TRANSPORTS_NOT_ALLOWED));
            	}
            	MsgHmaTransportFactory transportFactory = MsgHmaTransportFactory.getInstance();
            	// On the factory path the returned CM slot still holds the parent's CM transport.
            	defaultTransport = transportFactory.createMsgHmaTransport(tpParams);
            }
        } catch (Exception e) {
            if (m_logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
                m_logger.log(AmiTraceInterface.AMI_DEBUG, "Unable to resolve transport connection because of ", e);
            }
            throw new MsgHmaException(MSGHMA_TRANSPORT_ERROR,
                    getFormattedString(MSGHMA_CANT_RESOLVE_TRANSPORT, e), e);
        }
        
        return new TibrvTransport[] {defaultTransport, (TibrvTransport) cmTransport};
    }
    
    int getRvTraceCode() {
        return m_rvTraceCode;
    }
    
    Timer getTimer() {
        // Created on first use and then shared by every caller.
        if (m_timer == null) {
            m_timer = new Timer();
        }
        
        return m_timer;
    }
    
    Hashtable getSubscriberList() {
        return m_subscriberList;
    }
    
    Hashtable getTimeoutTracker() {
        return m_timeoutTracker;
    }
    
    /**
     * The three overloads differ only in what they substitute into the message: nothing, an
     * argument array or a throwable. All of them read sBundle under APP_ID.
     */
    public static String getFormattedString(int msg_num) {
        return PluginMaLoader.getFormattedString(sBundle, APP_ID, msg_num, (Object[])null);
    }
    
    static String getFormattedString(int msg_num, Object params[]) {
        return PluginMaLoader.getFormattedString(sBundle, APP_ID, msg_num, params);
    }
    
    static String getFormattedString(int msg_num, Throwable throwable) {
        return PluginMaLoader.getFormattedString(sBundle, APP_ID, msg_num, throwable);
    }
    
    public static ResourceBundle getResourceBundle() {
        return sBundle;
    }
}
