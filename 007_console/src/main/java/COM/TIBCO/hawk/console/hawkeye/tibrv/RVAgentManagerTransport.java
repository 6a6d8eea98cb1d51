/*
 * Console-side transport that reaches Hawk agents over Rendezvous and also serves as the
 * MicroAgentServer for them. initialize copies settings from the config map, opens the RV
 * environment, builds either an rva or an rvd transport, then creates the queue and a daemon
 * thread that dispatches every listener callback. Each request is a TibrvMsg with a TYPE field and
 * serialized payloads, sent on a subject from HawkSubjectNames with a fresh inbox as reply
 * subject. invoke, describe and subscribe wait for a single reply through blockingInvoke, while
 * getMicroAgentIDs and groupOp gather replies on the inbox for a bounded time. describe fills the
 * responseTimes cache that invoke later reads for its timeout, and shutdown clears the queue
 * field, which ends the dispatch loop.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.hawkeye.AgentManagerTransport;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsGroupOperation;
import COM.TIBCO.hawk.console.security.HsNode;
import COM.TIBCO.hawk.console.security.HsNodeOperation;
import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.HawkRvMsg;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.tibrv.HawkTransport;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.util.tibrv.TimedOutException;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One object fills both roles: getMicroAgentServer returns this instance, so the transport, queue
 * and caches below are shared by every request path.
 */
public class RVAgentManagerTransport
    implements
    	AgentManagerTransport,
    	MicroAgentServer
{
    /**
     * Static, and the constructor reassigns it from a system property, so the most recently built
     * instance decides debug output for all instances.
     */
    public static boolean DEBUG = false;
    private static final long TIMEOUT = 30000;
    
    /* Specifies whether the rva transport is being used */
    private boolean usingRvaTransport = false;
    
    /* Domain required to set sendSubject */
    protected String domain;

    /* RV transport params */
    protected String service;

    /* RV transport params */
    protected String network;

    /* RV transport params */
    protected String daemon;

   
    /* RVA host and port properties */
    private String rvaHost;
    /**
     * Stays 0 when "rva_port" is absent from the config, and is used only on the rva path of
     * initializeTransport.
     */
    private int rvaPort;
    /**
     * Parsed from "rvaTunnelMode" the same way as the port; 0 when absent.
     */
    private int rvaTunnelMode;

    /* Server URL for the EMS provider */
    private String serverURL;
    
    /* User name to connect to EMS */
    private String userName;

    /* Password to connect to EMS */
    private String password;
    
    /* The client ID */
    private String clientId;

    private Hashtable environment;
      
    /* RV transport used to send and receive messages */
     protected TibrvTransport tibrvTransport;

    /* RV TibrvQueue */
    protected TibrvQueue tibrvQueue;

    /* Properties */
    protected Map config;

   /* Subscription manager */
    protected RacSubManager subManager;

    /**
     * Maps "agent.microagent.method" to the maximum response time reported by describe; invoke
     * reads it to choose the timeout it hands to blockingInvoke, and entries are only ever added.
     */
    private ConcurrentHashMap<String,Integer> responseTimes = new ConcurrentHashMap<String, Integer>(16);

    public RVAgentManagerTransport() {
        // Only "true" in any letter case turns debug on; an absent property falls back to "false",
        // so a later instance built without the property switches DEBUG off again.
        DEBUG = "true".equalsIgnoreCase(System.getProperty("hawk_console_debug", "false"));
        
        if (DEBUG) {
            System.out.println("Console DEBUG mode is enabled");
        }
    }

    /**
     * Method initialize
     *
     * @param   config
     *
     * @throws  ConsoleInitializationException
     *
     */
    public void initialize(
         Map config
    ) throws ConsoleInitializationException {
		// Kept as given; the fields below are copied out of it once and later changes to the map
		// are not seen.
		this.config =  config;

        if (DEBUG) {
            // only the property names are printed, the values may hold credentials
            System.out.println("Console initialized "
                + " with Props : "+ config.keySet());
        }

		// Every send subject is derived from this value, and getMicroAgentIDs also splits it to
		// obtain default agent, dns and domain filters.
		domain = (String) config.get("hawk_domain");

		service = (String) config.get("rv_service");
		network = (String) config.get("rv_network");
		daemon = (String) config.get("rv_daemon");
		
		serverURL = (String)config.get("ems_server_url");
		// When no EMS URL is configured, the local default on port 7222 is used.
		if(serverURL == null)
			serverURL = "tcp://localhost:7222";
		userName = (String) config.get("ems_user_name");
		password = (String)config.get("ems_password");
		clientId = (String)config.get("clientId");
		environment = (Hashtable)config.get("environment");
		
		rvaHost = (String) config.get("rva_host");
		
		// The port must be a decimal string; Integer.parseInt throws NumberFormatException on
		// anything else, and that exception leaves initialize uncaught rather than as a
		// ConsoleInitializationException.
		String rvaPortValue = (String)config.get("rva_port");
		if(rvaPortValue != null)
			rvaPort = Integer.parseInt(rvaPortValue);
		
		String rvaTunnelModeValue = (String)config.get("rvaTunnelMode");
		if(rvaTunnelModeValue != null)
			rvaTunnelMode = Integer.parseInt(rvaTunnelModeValue);
		
		// Boolean.parseBoolean yields true only for "true" ignoring case, so an absent or other
		// value selects the rvd transport.
		usingRvaTransport = (config.get("usingRvaTransport") == null) ? 
										false : Boolean.parseBoolean((String)config.get("usingRvaTransport"));				

        // Called last because initializeTransport reads the rva and rvd fields set above.
        initializeTransport();
    }

    /**
     * Method getMicroAgentServer.
     * <p>
     * Returns this transport as the MicroAgentServer.
     * </p>
     *
     * @return MicroAgentServer
     */
    public MicroAgentServer getMicroAgentServer() {
        return this;
    }

    /**
     * Method shutdown.
     * <p>
     * Destroys the Tibrv Queue, shuts down the subscription manager
     * and destroys the transport.
     * </p>
     */
    public void shutdown() {
        if (DEBUG) {
            System.out.println("Invoked Console shutdown().");
        }
        
        // With no transport (initialize never ran or failed early), shutdown does nothing.
        if (tibrvTransport != null) {
          // The field is cleared before the queue is destroyed, so the dispatch loop sees null,
          // stops, and does not report the error raised by the destroyed queue.
          TibrvQueue q2Kill = tibrvQueue;
          tibrvQueue = null;
          if(q2Kill != null)
          q2Kill.destroy();
          q2Kill = null;
          // The subscription manager is shut down while the transport still exists, and the
          // transport is destroyed last.
          subManager.shutdown();
          tibrvTransport.destroy();
        }
    }

    /**
     * Retrieve microagent information for the given microagent name.
     *
     * @see COM.TIBCO.hawk.talon.MicroAgentID
     *
     * @param  name           microagent name to search for
     *
     * @return MicroAgentID[] list of microagent IDs with the given name
     *
     * @throws MicroAgentException on general failure or time out
     *
     */
    public MicroAgentID[] getMicroAgentIDs(
        String name
    ) throws MicroAgentException {
        // A maxnum of -1 disables the early exit, so the call always waits the full reply window.
        return getMicroAgentIDs(name, -1);
    }


    /**
     * Retrieve microagent information for the given microagent name.
     *
     * @see COM.TIBCO.hawk.talon.MicroAgentID
     *
     * @param  name           microagent name to search for
     * @param  maxnum         number of replies after which to stop waiting
     *
     * @return MicroAgentID[] list of microagent IDs with the given name
     *
     * @throws MicroAgentException on general failure or time out
     *
     */
    public MicroAgentID[] getMicroAgentIDs(
        String name,
        int maxnum
    ) throws MicroAgentException {
        // Passing null for agent, dns and domain makes the five-argument version derive them from
        // the configured domain.
        return getMicroAgentIDs(null, null, null, name, maxnum);
    }

    public MicroAgentID[] getMicroAgentIDs(
        String agentName,
        String agentDns,
        String hawkDomain,
        String name,
        int maxnum
    ) throws MicroAgentException {

        if (DEBUG) {
            System.out.println("In getMicroAgentIDs() for hawkDomain : "
				+ hawkDomain + " AgentName: " + agentName);
        }

        // backoff travels to the agents in the "bkoff" field and also lengthens the local wait;
        // grace adds to it, giving a 35-second window.
        int backoff = 5;        //wait a 5 seconds after last reply before timing out
        int grace = 30;        //wait 30 seconds more - network issues etc.

        String sendSubject = HawkSubjectNames.getGroupOpSubject(domain);

        TibrvMsg request = new TibrvMsg();
        String fieldName = null;

        // When the split gives three parts, such as "D.h.a", the defaults become agent "a", dns
        // "h" and domain "D"; a single part "D" gives domain "D" with empty agent and dns.
        String tmpArr[] = HawkSubjectNames.split(domain, '.');

        if (agentName == null) {
            // narrow it down more
            agentName = (tmpArr.length == 3) ? tmpArr[2] : "";
        }

        if (agentDns == null) {
            // narrow it down more
            agentDns = (tmpArr.length == 3) ? tmpArr[1] : "";
        }

        if (hawkDomain == null) {
            // narrow it down more
            hawkDomain = (tmpArr.length > 0) ? tmpArr[0] : "";
        }

        try {
            // fieldName always names the field being added, so the error message says which one
            // failed.
            fieldName = "TYPE";
            request.add(fieldName,
                "ping");
            fieldName = "ping";
            request.add(fieldName, name);
            fieldName = "agent";
            request.add(fieldName, agentName);
            fieldName = "dns";
            request.add(fieldName, agentDns);
            fieldName = "domain";
            request.add(fieldName, hawkDomain);
            fieldName = "bkoff";
            request.add(fieldName, backoff);
            request.setSendSubject(sendSubject);
        }
        catch (com.tibco.tibrv.TibrvException te) {
            throw new MicroAgentException(
                "Error adding field " + fieldName + ", " + te.toString());
        }

        // Filled on the dispatch thread by GroupOpHandler while this thread polls its size below.
        Vector replies = new Vector(100);
        GroupOpHandler goh = new GroupOpHandler(replies);

        TibrvListener l = null;
        try {
            // The inbox listener exists before the request goes out, so early replies are not
            // lost.
            String inbox = tibrvTransport.createInbox();
            l = new TibrvListener(tibrvQueue, goh, tibrvTransport, inbox, null);
            request.setReplySubject(inbox);
            tibrvTransport.send(request);
        }
        catch (com.tibco.tibrv.TibrvException te) {
            if (l != null)
                l.destroy();
            throw new MicroAgentException(
                "Unable to send request: " + te.toString());
        }

        // maxWait is (5 + 30) * 1000 = 35000 ms; the loop wakes once a second and leaves early
        // only when maxnum is positive and at least maxnum replies have arrived, and interrupts
        // are swallowed.
        long maxWait = (backoff + grace) * 1000;
        long start = System.currentTimeMillis();
        for (long now = start; now < start + maxWait; now = System.currentTimeMillis()) {
            try {
                //only wait a second then check to see if we got enough replies
                Thread.sleep(1000);
            }
            catch (InterruptedException ie) {
            }
            if (maxnum > 0 && replies.size() >= maxnum)
                break;
        }
        // Replies that arrive after the listener is destroyed are dropped.
        l.destroy();

        Vector allReplies = new Vector(replies.size());
        try {
            Object reply = null;
            TibrvMsg m = null;
            TibrvMsgField fdata = null;
            // Each reply is read from "reply", falling back to "_data_"; only byte[] data is
            // deserialized, and MicroAgentID arrays from all agents are flattened into one list.
            for (int i = 0; i < replies.size(); i++) {
                m = (TibrvMsg) replies.elementAt(i);

                fdata = m.getField("reply");
                if (fdata == null)
                    fdata = m.getField("_data_");
                if (fdata != null && fdata.data instanceof byte[])
                    reply = Serialization.deserialize((byte[]) fdata.data, false);
                if (reply instanceof MicroAgentID[]) {
                    MicroAgentID[] mids = (MicroAgentID[]) reply;
                    for (int j = 0; j < mids.length; j++)
                        allReplies.addElement(mids[j]);
                }
            }
        }
        catch (Exception e) {
            // A failure on any single reply fails the whole call; replies already collected are
            // discarded.
            if (DEBUG) {
                System.out.println("In getMicroAgentIDs(), An error while processing received Reply.");
                e.printStackTrace();
            }
            throw new MicroAgentException("Error processing replies: " + e.toString());
        }

        // With no replies the result is an empty array, not null.
        MicroAgentID[] allMids = new MicroAgentID[allReplies.size()];
        allReplies.copyInto(allMids);

        return allMids;
    }


	/**
     * Invoke a microagent method
     *
     * @see     COM.TIBCO.hawk.talon.MicroAgentData
     *
     * @param   id  the destination microagent ID
     * @param   mi  method invocation parameters
     *
     * @return   MicroAgentData result
     *
     * @throws   MicroAgentException  if unable to send request, receive reply,
     * or deserialize results
     * @throws   IllegalArgumentException  if id or mi is null
     *
     */
    public MicroAgentData invoke(
        MicroAgentID id,
        MethodInvocation mi
        
    ) throws MicroAgentException {

        // All arguments are checked before any message is built, so a bad call sends nothing.
        if (id == null) {
            throw new IllegalArgumentException(
                "microagent id may not be null");
        }

        String microAgentName = id.getName();
        String instance = id.getInstance();

        if ((microAgentName == null) || (microAgentName.equals(""))) {
            throw new IllegalArgumentException(
                "microagent name may not be null or empty string");
        }

        if ((instance == null) || (instance.equals(""))) {
            throw new IllegalArgumentException(
                "instance may not be null or empty string");
        }

        if (mi == null) {
            throw new IllegalArgumentException(
                "method invocation  may not be null");
        }

        if (DEBUG) {
            System.out.println("In invoke() "
                + "MicroAgentID: " + id + " MethodInvocation: " + mi);
        }

        // The outer message carries TYPE "invoke" and nests miRvMsg, which holds the serialized
        // microagent ID and invocation.
        TibrvMsg request = new TibrvMsg();
        TibrvMsg miRvMsg = new TibrvMsg();
        String fieldName = null;
        try {
            fieldName = "mid";
            miRvMsg.add(fieldName, Serialization.serialize(id, false));
            fieldName = "mi";
            miRvMsg.add(fieldName, Serialization.serialize(mi, true));
            fieldName = "TYPE";
            request.add(fieldName, "invoke");
            fieldName = "METHODINVOCATION";
            request.add(fieldName, miRvMsg);
            // Sent on the remote-access subject of the target agent, so only that agent is
            // addressed.
            request.setSendSubject(
                HawkSubjectNames.getRemoteAccessSubject(domain, id.getAgent()));
            // In secure mode the nested message is wrapped in a HawkRvMsg, serialized into an
            // HsNodeOperation for this agent, encrypted, and added as "SECURE" next to the plain
            // fields.
            if (HsFramework.isSecure()) {
                fieldName = "SECURE";
                HsOperation nodeOperation = new HsNodeOperation(
                    new HsNode(
                        id.getAgent().getName(),
                        id.getAgent().getDns(),
                        domain),
                    microAgentName,
                    mi.getMethodName(),
                    0,
                    Serialization.serialize(new HawkRvMsg(miRvMsg), false));
                HsPackedOperation packedOperation =
                    HsFramework.encrypt(nodeOperation);
                request.add(fieldName, packedOperation.contents);
            }
        }
        catch (IOException ioe) {
            throw new MicroAgentException("Error serializing field " + fieldName + ", " + ioe.toString());
        }
        catch (com.tibco.tibrv.TibrvException te) {
            throw new MicroAgentException("Error adding field " + fieldName + ", " + te.toString());
        }
        catch (HsException hse) {
            throw new MicroAgentException("Security plug-in error: " + hse.toString());
        }
        catch (HsFrameworkException hsfe) {
            throw new MicroAgentException("Security framework error: " + hsfe.toString());
        }

        // Get time out seconds from hash table
        int methodTimeout = 10;
        // The timeout stays 10 unless describe cached a value for this key; for agent "A",
        // microagent "M" and method "m" the key is "A.M.m".
        String fullyQualifiedMethodName =
            createFullyQualifiedMethodName(
                id.getAgent().getName(),
                id.getName(),
                mi.getMethodName());
        if (responseTimes.containsKey(fullyQualifiedMethodName)) {
            methodTimeout = responseTimes.get(fullyQualifiedMethodName);
        }

        // The value is handed on unchanged; its meaning is decided by ClientHandler.startTimer
        // inside blockingInvoke.
        return blockingInvoke(request, methodTimeout);
    }

    /**
     * Get Agent Name.MicroAgent Name.Method Name
     * @param agentName
     * @param microAgentName
     * @param methodName
     * @return
     */
    private String createFullyQualifiedMethodName(
        String agentName,
        String microAgentName,
        String methodName)
    {
        // Joins the three names with dots, e.g. ("A", "M", "m") gives "A.M.m"; used both for cache
        // lookups in invoke and for filling the cache in describe.
        StringBuilder method = new StringBuilder();
        method.append(agentName);
        method.append(".");
        method.append(microAgentName);
        method.append(".");
        method.append(methodName);
        return method.toString();
    }

    /**
     * Describe a microagent.
     * <p>
     * The description is requested from the Self microagent of the
     * microagent's agent.
     *
     * @see     COM.TIBCO.hawk.talon.MicroAgentDescriptor
     *
     * @param   id  the ID of the microagent to describe
     *
     * @return   descriptor for the current microagent
     *
     * @throws   MicroAgentException  if unable to send request, receive reply,
     * or deserialize results
     * @throws   IllegalArgumentException  if id is null
     *
     */
    public MicroAgentDescriptor describe(
        MicroAgentID id
    ) throws MicroAgentException {

        // Debug output happens before validation, so a null id is printed before the exception.
        if (DEBUG) {
            System.out.println("In describe() MicroAgentID: " + id);
        }

        if (id == null) {
            throw new IllegalArgumentException(
                "microagent id may not be null");
        }

        String microAgentName = id.getName();
        String instance = id.getInstance();

        if ((microAgentName == null) || (microAgentName.equals(""))) {
            throw new IllegalArgumentException(
                "microagent name may not be null or empty string");
        }

        if ((instance == null) || (instance.equals(""))) {
            throw new IllegalArgumentException(
                "instance may not be null or empty string");
        }

        // The request goes through invoke to the Self microagent of the same agent, instance "0",
        // with the target's name and instance as arguments, so invoke's validation and timeout
        // lookup apply to it too.
        MicroAgentData d = invoke(
            new MicroAgentID(
                "COM.TIBCO.hawk.microagent.Self",
                "Self",
                "0",
                0,
                true,
                id.getAgent()),
            new MethodInvocation(
                "describe",
                new DataElement[]{
                    new DataElement("Name", microAgentName),
                    new DataElement("Instance", instance)}));

        MicroAgentDescriptor maDesc = null;
        // A reply with null data gives a null descriptor and caches nothing.
        if (d.getData() == null) {
        }
        else if (!(d.getData() instanceof MicroAgentDescriptor)) {
            throw new MicroAgentException(
                "invalid return type: " + d.getData().getClass().getName());
        }
        else {
            maDesc = (MicroAgentDescriptor) d.getData();
            // Each method's maximum response time is cached under agent name, the descriptor's own
            // name and method name; existing entries are left as they are, so the first describe
            // for a method fixes its timeout.
            MethodDescriptor[] mDescriptors = maDesc.getMethodDescriptors();
            for (MethodDescriptor mDesc : mDescriptors) {
                String fqMethodName = createFullyQualifiedMethodName(
                    id.getAgent().getName(),
                    maDesc.getName(),
                    mDesc.getName());
                if (!responseTimes.containsKey(fqMethodName)) {
                    responseTimes.put(
                        fqMethodName,
                        mDesc.getMaxResponseTime());
                }
            }
        }
        return maDesc;
    }

    /**
     * Subscribe to a microagent method
     *
     * @see  COM.TIBCO.hawk.talon.MicroAgentID
     * @see  COM.TIBCO.hawk.talon.MethodSubscription
     * @see  COM.TIBCO.hawk.talon.Subscription
     * @see  COM.TIBCO.hawk.talon.SubscriptionHandler
     *
     * @param  id           microagent ID
     * @param  msub         subscription parameters
     * @param  h            message handler
     * @param  handback     private state object passed to the handler
     *
     * @return Subscription  the new subscription
     *
     * @throws MicroAgentException on general failure
     * @throws IllegalArgumentException  if id is null
     *
     */
    public Subscription subscribe(MicroAgentID id, MethodSubscription msub,
                                  SubscriptionHandler h, Object handback)
            throws MicroAgentException {

        // Validation precedes all messaging; a null handler is rejected because it receives the
        // subscription's data.
        if (id == null) {
            throw new IllegalArgumentException(
                "microagent id may not be null");
        }

        String microAgentName = id.getName();
        String instance = id.getInstance();

        if ((microAgentName == null) || (microAgentName.equals(""))) {
            throw new IllegalArgumentException(
                "microagent name may not be null or empty string");
        }

        if ((instance == null) || (instance.equals(""))) {
            throw new IllegalArgumentException(
                "instance may not be null or empty string");
        }

        if (msub == null) {
            throw new IllegalArgumentException(
                "method subscription may not be null");
        }

        if (h == null) {
            throw new IllegalArgumentException(
                "SubscriptionHandler argument may not be null");
        }

        TibrvMsg request = new TibrvMsg();
        TibrvMsg subRvMsg = new TibrvMsg();
        String fieldName = null;
        // The same subject is used for the subscribe request, the commit request and the
        // registration with subManager.
        String requestSubject =
            HawkSubjectNames.getRemoteAccessSubject(domain, id.getAgent());
        try {
            fieldName = "mid";
            subRvMsg.add(fieldName, Serialization.serialize(id, false));
            fieldName = "msub";
            subRvMsg.add(fieldName, Serialization.serialize(msub, false));
            fieldName = "TYPE";
            request.add(fieldName, "subscribe");
            fieldName = "SUBSCRIPTION";
            request.add(fieldName, subRvMsg);
            request.setSendSubject(requestSubject);
            if (HsFramework.isSecure()) {
                fieldName = "SECURE";
                HsOperation nodeOperation = new HsNodeOperation(
                    new HsNode(
                        id.getAgent().getName(),
                        id.getAgent().getDns(),
                        domain),
                    microAgentName,
                    msub.getMethodName(),
                    0,
                    Serialization.serialize(new HawkRvMsg(subRvMsg), false));
                HsPackedOperation packedOperation =
                    HsFramework.encrypt(nodeOperation);
                request.add(fieldName, packedOperation.contents);
            }
        }
        catch (IOException ioe) {
            throw new MicroAgentException(
                "Error serializing field " + fieldName + ", " + ioe.toString());
        }
        catch (com.tibco.tibrv.TibrvException te) {
            throw new MicroAgentException(
                "Error adding field " + fieldName + ", " + te.toString());
        }
        catch (HsException hse) {
            throw new MicroAgentException(
                "Security plug-in error: " + hse.toString());
        }
        catch (HsFrameworkException hsfe) {
            throw new MicroAgentException(
                "Security framework error: " + hsfe.toString());
        }

        // First step: the agent's reply carries, as its data, the subject on which subscription
        // results will be published; -1 is passed as the timeout.
        MicroAgentData d = blockingInvoke(request, -1);

        String subscriptionSubject = (String) d.getData();

        // ClientSubscription both receives data messages as the listener callback and is the
        // Subscription returned to the caller.
        ClientSubscription cs = new ClientSubscription(
            id, msub, h, handback, subManager, domain
        );

        TibrvListener l = null;
        try {
            // The listener is created on the shared queue, so data messages are handled on the
            // dispatch thread.
            l = new TibrvListener(tibrvQueue, cs,
                tibrvTransport, subscriptionSubject, null);
            subManager.register(
                tibrvTransport, requestSubject, l, h, cs, cs.getID(),
                cs.getSubPrefix());

            // The commit request is built after the listener and registration exist, so the
            // listener is already in place when the agent is told to commit.
            request = new TibrvMsg();
            request.add("TYPE", "commit");
            request.add("subject", subscriptionSubject);
            request.setSendSubject(requestSubject);
        }
        catch (com.tibco.tibrv.TibrvException te) {
            // On failure the listener is destroyed and the subscription cancelled before the error
            // is raised.
            if (l != null)
                l.destroy();
            cs.cancel();
            throw new MicroAgentException(
                "Error registering subscription:" + te.toString());
        }

        try {
            // Second step: the commit reply is awaited but its data is unused; if it fails, the
            // subscription is cancelled and the original exception is rethrown.
            blockingInvoke(request, -1);
        }
        catch (MicroAgentException mae) {
            cs.cancel();
            throw mae;
        }

        return cs;
    }

    /**
     * Invoke a microagent method on multiple agents
     *
     * @see     COM.TIBCO.hawk.talon.MicroAgentData
     *
     * @param   ids  the destination microagent IDs
     * @param   mi  method invocation parameters
     *
     * @return   MicroAgentData[] result
     *
     * @throws   MicroAgentException  if an error occurs
     * @throws   IllegalArgumentException  if id or mi is null
     *
     */
    public MicroAgentData[] groupOp(
        MicroAgentID[] ids,
        MethodInvocation mi
    ) throws MicroAgentException {

    	if (ids == null) {
            throw new IllegalArgumentException(
                "Null target list");
    	}
    	if (mi == null) {
            throw new IllegalArgumentException(
                "Null target list");
    	}
        // An empty target list returns at once without sending anything.
        if (ids.length == 0) {
            return new MicroAgentData[0];
        }

        // Separate Microagent IDs in to distinct groups,
        // uniquely identified by their name, checksum, displayName, service status.
        Hashtable groups = new Hashtable(1);
        // IDs sharing name, checksum, display name and service flag form one group, keyed for
        // example as "M:12:Disp:false", and each group is sent as a single microGroupOp.
        for (int i = 0; i < ids.length; i++) {
            String name =
            	ids[i].getName() + ":" + ids[i].getChecksum()
                + ":" + ids[i].getDisplayName()
                + ":" + ids[i].isService();
            // A key seen for the first time gets a new Vector sized for the whole input.
            if (!(groups.get(name) instanceof Vector))
                groups.put(name, new Vector(ids.length));
            Vector v = (Vector)groups.get(name);
            v.addElement(ids[i]);
        }

        Vector allReplies = new Vector(groups.size());
        int replySize = 0;
        // Hashtable enumeration order is unspecified, so the combined result follows group order
        // and reply order, not input order.
        for (Enumeration e = groups.elements(); e.hasMoreElements();) {
        	Vector v = (Vector)e.nextElement();
            MicroAgentID[] idGroup = new MicroAgentID[v.size()];
            v.copyInto(idGroup);
            // Groups are sent one after another, and each may wait up to its target count plus 30
            // seconds, so total latency adds up across groups.
            MicroAgentData[] groupReply = microGroupOp(idGroup, mi);
            replySize += groupReply.length;
            allReplies.addElement(groupReply);
        }
        // replySize counts actual replies, which may be fewer than the targets; the group arrays
        // are copied end to end into it.
        MicroAgentData allData[] = new MicroAgentData[replySize];
        int index = 0;
        for (int i = 0; i < allReplies.size(); i++) {
            MicroAgentData[] groupReply = (MicroAgentData[])allReplies.elementAt(i);
            System.arraycopy(groupReply, 0, allData, index, groupReply.length);
            index += groupReply.length;
        }

        return allData;
    }

    //****************************************************
    //	HELPER METHODS
    //****************************************************

    /**
     * Initializes the tibrv transport, the subscription manager and the
     * tibrv queue, and starts the dispatch thread.
     */
    private void initializeTransport() throws ConsoleInitializationException {
        // HawkTransport builds the RV transport of the chosen kind.
        HawkTransport hawkTransport = new HawkTransport();

		// Each branch opens the RV environment with its own argument before creating its
		// transport; a failure at either step becomes a ConsoleInitializationException carrying
		// the cause.
		if(usingRvaTransport) {
	    	// Initialize Tibrv
	        try {
	            TibrvProxy.open(0);
	        }
	        catch (TibrvException te) {
	            throw new ConsoleInitializationException(
	                "Unable to intialize TIB environment: " + te, te);
	        }
	
	        try {
	        	// If rva settings were absent, rvaHost is null and port and tunnel mode are 0.
	        	tibrvTransport = hawkTransport.getTibrvRvaTransport(rvaHost, rvaPort, rvaTunnelMode);	        	
	        }
	        catch (TibrvException te) {
	            throw new ConsoleInitializationException(
	                "Unable to create rva transport: " + te, te);
	        }
		}
		else {
	        try {
	            TibrvProxy.open(2);
	        }
	        catch (TibrvException te) {
	            throw new ConsoleInitializationException(
	                "Unable to intialize TIB environment: " + te, te);
	        }
	
	        try {               
                // The rvd settings may each be null when not configured.
                tibrvTransport = hawkTransport.getTibrvRvdTransport(service, network, daemon);
	        }
	        catch (TibrvException te) {
	            throw new ConsoleInitializationException(
	                "Unable to create rvd transport: " + te, te);
	        }
		}
		
        // The queue has to exist before startDispatch, because the dispatch loop runs only while
        // tibrvQueue is non-null.
        try {// Initialize the subscription manager
            subManager = new RacSubManager();

            // Initialize the tibrv queue
            tibrvQueue = new TibrvQueue();
            // The name is a label for the queue inside RV.
            tibrvQueue.setName("RVAgentManagerTransport Queue");
            // Start the dispatch thread
            startDispatch();
        }
        catch (TibrvException te) {
            throw new ConsoleInitializationException(
                "Unable to initialize RVAgentManagerTransport: " + te, te);
        }
    }
       
    /**
     * Blocks the calling thread until the invocation completes.
     */
    private MicroAgentData blockingInvoke(
        TibrvMsg rvmsg,
        int timeout
    ) throws MicroAgentException {

        // The start time is taken only in debug mode, because it is used only in debug output.
        long currentTime = 0;
        if (DEBUG) {
            currentTime = System.currentTimeMillis();
            System.out.println(
                "In RV blockingInvoke() timeout=" + timeout);
        }
        
        // The one-element array is both the result slot and the lock; after waiting, a
        // TimedOutException, another Exception or a TibrvMsg found in it decides the outcome.
        Object[] shuttle = new Object[1];
        ClientHandler ch = new ClientHandler(shuttle, tibrvQueue);
        TibrvListener replyListener = null;

        // Listener creation and send happen while the lock is held; wait(100) releases it, and the
        // 100 ms poll notices a result even if no notify arrives.
        synchronized(shuttle) {
            try {
                String inbox = tibrvTransport.createInbox();
                replyListener =
                    new TibrvListener(tibrvQueue, ch, tibrvTransport, inbox, null);
                rvmsg.setReplySubject(inbox);
                tibrvTransport.send(rvmsg);
                // The timer starts only after a successful send; this method has no deadline of
                // its own, so the wait ends only when the handler fills the slot.
                ch.startTimer(timeout);
            }
            catch (TibrvException rve) {
                throw new MicroAgentException("Unable to send request: " + rve);
            }
            
            try {
                while (shuttle[0] == null) {
                    if (DEBUG) {
                        System.out.println(
                            "RVAgentManagerTransport.blockingInvoke() " + 
                            "-- Calling wait()");
                    }
                    shuttle.wait(100);
                }
                if (DEBUG) {
                    System.out.println(
                        "RVAgentManagerTransport.blockingInvoke() " + 
                        "-- After wait()");
                }
            } 
            catch (InterruptedException ie) {
                throw new MicroAgentException("wait() was interrupted: " + ie);
            }
        }

        // The reply listener is destroyed once a result is in, so later replies to this inbox are
        // ignored.
        if (replyListener != null)
            replyListener.destroy();

        // A timeout is tested first, so it is reported as "Request timed out" rather than as a
        // general processing error.
        if (shuttle[0] instanceof TimedOutException) {
            if (DEBUG) {
                System.out.println(
                    "In RV blockingInvoke() "
                    + "Request timed out. TimeTaken:" +
                    (System.currentTimeMillis() - currentTime) +
                    " milliseconds");
            }
            throw new MicroAgentException("Request timed out");

        }
        else if (shuttle[0] instanceof Exception) {
            if (DEBUG) {
                System.out.println("In RV blockingInvoke(), "
                    + "An error while processing Request.");
                ((Exception)shuttle[0]).printStackTrace();
            }
            throw new MicroAgentException("Error processing reply: "
                + shuttle[0]);
        } else if (shuttle[0] instanceof TibrvMsg) {
            if (DEBUG) {
                System.out.println("In RV blockingInvoke() invoke "
                    + "successful, Got RV message. TimeTaken: "
                    + (System.currentTimeMillis() - currentTime)
                    + " milliseconds");
            }
            // As with group replies, "reply" is read first and "_data_" second, and only byte[]
            // data is deserialized.
            TibrvMsg msg = (TibrvMsg) shuttle[0];

            TibrvMsgField fdata = null;
            Object reply = null;

            try {
                fdata = msg.getField("reply");
                if (fdata == null)
                    fdata = msg.getField("_data_");
                if (fdata != null && fdata.data instanceof byte[])
                    reply = Serialization.deserialize((byte[]) fdata.data, false);
                if (DEBUG) {
                    System.out.println("Reply=" + reply);
                }
            }
            catch (com.tibco.tibrv.TibrvException te) {
                throw new MicroAgentException("Error unpacking results: " +
                    te.toString());
            }
            catch (ClassNotFoundException cnfe) {
                throw new MicroAgentException(
                    "Error deserializing results: " + cnfe.toString());
            }
            catch (IOException ioe) {
                throw new MicroAgentException(
                    "Error deserializing results: " + ioe.toString());
            }

            // An exception sent back by the agent is rethrown as is; a null reply (no field, or
            // data not byte[]) or any other type is reported as invalid.
            if (reply instanceof MicroAgentException) {
                throw(MicroAgentException) reply;
            }
            else if (reply instanceof MicroAgentData) {
                return(MicroAgentData) reply;
            }
            else {
                throw new MicroAgentException("Invalid reply:" + reply);
            }
        }
        else {
            throw new MicroAgentException("Invalid reply:" + shuttle[0]);
        }
    }

    /**
     * Starts the single thread that runs every callback registered on tibrvQueue, so reply and
     * subscription handlers run one at a time.
     */
    protected void startDispatch()
        throws TibrvException {

        Runnable runnable =
            new Runnable() {
                public void run() {
                    // dispatch blocks until an event is ready; the loop ends only after shutdown
                    // clears the field.
                    while (tibrvQueue != null) {
                        try {
                            tibrvQueue.dispatch();
                        }
                        catch (InterruptedException ie) {
                            // Ignore
                        }
                        catch (com.tibco.tibrv.TibrvException tre) {
                            // Errors raised after the queue was destroyed are not reported.
                            if (tibrvQueue != null) {
                                // Errors while the queue is live are printed and the loop
                                // continues.
                                System.err.println(
                                    "RVAgentManagerTransport dispatch thread caught exception 11: " + tre.toString());
                                tre.printStackTrace();
                            }
                        }
                        catch (Throwable t) {
                            // Any other throwable from a callback is printed instead of ending the
                            // thread, so one failing handler does not stop later dispatching.
                            System.err.println(
                                "RVAgentManagerTransport dispatch thread caught exception 22: " + t.toString());
                            t.printStackTrace();
                        }
                    }
                }
            };

        Thread t = new Thread(runnable, "RVAgentManagerTransport dispatch thread");
        // As a daemon, the thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Sends one group request for IDs that share microagent name, display name, checksum and
     * service flag, then gathers MicroAgentData replies on an inbox until every target has
     * answered or the window closes.
     */
    private MicroAgentData[] microGroupOp(MicroAgentID[] ids, MethodInvocation mi)
        throws MicroAgentException {

        if (ids.length == 0)
            return new MicroAgentData[0];

    	//                                  how long should we wait?
        int backoff = ids.length;     // wait n seconds after last reply before timing out
        // backoff is the target count in seconds, so 4 targets give maxWait (4 + 30) * 1000 =
        // 34000 ms.
        int grace = 30;             // just in case it takes awhile to get to the client.

        // The parallel arrays below follow the order of this copy, so index i always describes the
        // same target.
        MicroAgentID[] sorted = new MicroAgentID[ids.length];
        System.arraycopy(ids, 0, sorted, 0, ids.length);

        // Shared attributes are read from the first ID only, which relies on groupOp having
        // grouped the IDs by exactly these values.
        String name = ids[0].getName(); //microagent name
        String displayName = ids[0].getDisplayName();
        long checksum = ids[0].getChecksum();
        boolean isService = ids[0].isService();
        // For target i: its agent's start time, "name:dns", and instance; they are serialized as
        // whole arrays.
        long starts[] = new long[sorted.length];	//start times
        String namedns[] = new String[sorted.length];	//agent.getName + agent.getDns
        String instance[] = new String[sorted.length];	//instance

        for (int i = 0; i < sorted.length; i++) {
            starts[i] = sorted[i].getAgent().getStartTime();
            namedns[i] = sorted[i].getAgent().getName() + ":" + sorted[i].getAgent().getDns();
            instance[i] = sorted[i].getInstance();
        }

        TibrvMsg request = new TibrvMsg();
        TibrvMsg gopmsg = new TibrvMsg();
        String fieldName = null;

        String sendSubject = HawkSubjectNames.getGroupOpSubject(domain);

        try {
            // The GROUPOP message carries the serialized target arrays and invocation plus plain
            // fields for the shared attributes and backoff.
            fieldName = "tst";
            gopmsg.add(fieldName, Serialization.serialize(starts, true));

            fieldName = "nd";
            gopmsg.add(fieldName, Serialization.serialize(namedns, true));

            fieldName = "ins";
            gopmsg.add(fieldName, Serialization.serialize(instance, true));

            fieldName = "mi";
            gopmsg.add(fieldName, Serialization.serialize(mi, true));

            fieldName = "ma";
            gopmsg.add(fieldName, name);

            fieldName = "dn";
            gopmsg.add(fieldName, displayName);

            fieldName = "ch";
            gopmsg.add(fieldName, checksum);

            fieldName = "serv";
            gopmsg.add(fieldName, isService);

            fieldName = "bkoff";
            gopmsg.add(fieldName, backoff);

            fieldName = "TYPE";
            request.add(fieldName, "groupOp");
            fieldName = "GROUPOP";
            request.add(fieldName, gopmsg);
            request.setSendSubject(sendSubject);

            // In secure mode there is one HsNode per target, and the group operation wraps the
            // serialized GROUPOP message before encryption.
            if (HsFramework.isSecure()) {
                fieldName = "SECURE";
                HsNode[] nodes = new HsNode[ids.length];
                for (int i = 0; i < ids.length; i++)
                    nodes[i] =
                        new HsNode(
                            ids[i].getAgent().getName(),
                            ids[i].getAgent().getDns(),
                            domain);
                HsOperation gOperation = new HsGroupOperation(
                    nodes,
                    name,
                    mi.getMethodName(),
                    0,
                    Serialization.serialize(new HawkRvMsg(gopmsg), false));
                HsPackedOperation packedOperation =
                    HsFramework.encrypt(gOperation);
                request.add(fieldName, packedOperation.contents);
            }
        }
        catch (IOException ioe) {
            throw new MicroAgentException(
                "Error serializing field " + fieldName + ", " + ioe.toString());
        }
        catch (com.tibco.tibrv.TibrvException te) {
            throw new MicroAgentException(
                "Error adding field " + fieldName + ", " + te.toString());
        }
        catch (HsException hse) {
            throw new MicroAgentException(
                "Security plug-in error: " + hse.toString());
        }
        catch (HsFrameworkException hsfe) {
            throw new MicroAgentException(
                "Security framework error: " + hsfe.toString());
        }

        Vector replies = new Vector(sorted.length);
        GroupOpHandler goh = new GroupOpHandler(replies);

        TibrvListener l = null;
        try {
            // As in getMicroAgentIDs, the listener is set up before the send so no reply is
            // missed.
            String inbox = tibrvTransport.createInbox();
            l = new TibrvListener(tibrvQueue, goh, tibrvTransport, inbox, null);
            request.setReplySubject(inbox);
            tibrvTransport.send(request);
        }
        catch (com.tibco.tibrv.TibrvException te) {
            if (l != null)
                l.destroy();
            throw new MicroAgentException(
                "Unable to send request: " + te.toString());
        }

        long maxWait = (backoff + grace) * 1000;
        long start = System.currentTimeMillis();
        // The loop exits once the reply count reaches the target count; every message counts,
        // including duplicates from the same agent.
        for (long now = start; now < start + maxWait; now = System.currentTimeMillis()) {
            try {
                //only wait a second then check to see if we got enough replies
                Thread.sleep(1000);
            }
            catch (InterruptedException ie) {
            }

            if (replies.size() >= sorted.length)
                break;
        }
        l.destroy();

        Vector allReplies = new Vector(replies.size());
        try {
            Object reply = null;
            TibrvMsg m = null;
            TibrvMsgField fdata = null;
            for (int i = 0; i < replies.size(); i++) {
                m = (TibrvMsg) replies.elementAt(i);

                fdata = m.getField("reply");
                if (fdata == null)
                    fdata = m.getField("_data_");
                if (fdata != null && fdata.data instanceof byte[])
                    reply =
                        Serialization.deserialize(
                            (byte[]) fdata.data,
                            false);

                // Only MicroAgentData replies are kept, so the result can be shorter than the
                // target list.
                if (reply instanceof MicroAgentData) {
                    allReplies.addElement((MicroAgentData)reply);
                }
            }
        }
        catch (Exception e) {
            // Any failure while decoding a reply fails the whole group, dropping the replies
            // already decoded.
            if (DEBUG) {
                System.out.println(
                    "In RV getMicroAgentIDs() An error while processing received Reply. "
                    + e.getMessage());
                e.printStackTrace();
            }
            throw new MicroAgentException("Error processing replies: " +
                e.toString());
        }

        MicroAgentData allData[] = new MicroAgentData[allReplies.size()];
        allReplies.copyInto(allData);

        return allData;
    }


    /**
     * Callback for group replies: it runs on the dispatch thread and appends each message to the
     * shared Vector, whose synchronized methods let the waiting thread read its size meanwhile.
     */
    class GroupOpHandler implements TibrvMsgCallback {
        Vector replies;
        GroupOpHandler(Vector replies) {
            this.replies = replies;
        }

        // TibrvMsgCallback interface
        public void onMsg(TibrvListener l, TibrvMsg msg) {
            replies.addElement(msg);
        }
    }

    /**
     * In-place insertion sort by agent start time, ascending; because of the >= test an element
     * moves in front of equal ones, so [5, 3a, 3b] becomes [3b, 3a, 5].
     */
    void sort(MicroAgentID[] ids) {
        for (int out = 1; out < ids.length; out++) {
            MicroAgentID temp = ids[out];
            int in;
            for (in = out; (in > 0) &&
                    (ids[in - 1].getAgent().getStartTime() >=
                     temp.getAgent().getStartTime()); in--)
                ids[in] = ids[in - 1];
            ids[in] = temp;
        }
    }
}
