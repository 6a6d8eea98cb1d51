/*
 * Exposes a directory-backed store of rulebases, schedules and rulebase maps as a microagent. The
 * constructor opens an Auto source on the directory, loads schedules and the rulebase map into
 * in-memory tables, records each rulebase's checksum, and then hands itself to a repository
 * transport. Calls arrive at invokeMethod, which picks a private handler by method name. Writes go
 * to the source first and then to the matching table, and each successful write or delete sends an
 * event to the subscription for that object type and to the "<all>" subscription. The descriptor
 * is read once from a bundled .mad resource and shared by every instance.
 */
package COM.TIBCO.hawk.agent.repositoryma;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactoryProvider;
import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.source.Auto;
import COM.TIBCO.hawk.agent.source.Source;
import COM.TIBCO.hawk.agent.source.SourceException;
import COM.TIBCO.hawk.agent.source.SourceTimeout;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps three in-memory tables beside the source, each keyed by name: rulebase checksums,
 * Schedules objects and RBMap objects. Handlers change the source first and the table second, so a
 * failed write leaves the table as it was.
 */
public class RepositoryMicroAgent extends MicroAgent {

    /**
     * Class name passed as the logging category in every Log call here.
     */
    public static String CNAME = RepositoryMicroAgent.class.getName();
    /**
     * Gates the debug logging. invokeMethod checks only this flag, while the subscription methods
     * also require Log DEBUG to be on.
     */
    public static boolean DEBUG = false;

    /**
     * Prefix for log messages. It is static, so setMicroAgentName changes it for every instance.
     * The MicroAgentID built in the constructor uses its own literal and not this field.
     */
    public static String microAgentName = "COM.TIBCO.hawk.microagent.Repository";

    /**
     * Copied from the agent at construction and only read back through getStart.
     */
    private long start;
    private String address;

    // key is rulebase name, value is rulebase checksum
    private Hashtable rulebases;

    /**
     * @return Returns the rulebases.
     */
    public Hashtable getRuleBasesT() {
        // Returns the live table, not a copy: keys are rulebase names and values are Long
        // checksums, and the handlers keep changing it.
        return rulebases;
    }

    /**
     * @return Returns the schedules.
     */
    public Hashtable getSchedulesT() {
        // Returns the live table of Schedules objects keyed by name.
        return schedules;
    }

    /**
     * @return Returns the ruleBaseMaps.
     */
    public Hashtable getRuleBaseMapsT() {
        // Returns the live table of RBMap objects keyed by map name.
        return ruleBaseMaps;
    }

    // key is schedule name
    private Hashtable schedules;

    // key is rulebase map name
    private Hashtable ruleBaseMaps;

    /**
     * Used here for its start time and DNS name, and as the owner passed to MicroAgentID.
     */
    private Agent agent;

    /**
     * Must be non-empty. It becomes part of the descriptor and ID display name and is what getName
     * returns.
     */
    private String repositoryName;

    /**
     * Passed to the Auto source and quoted in error messages.
     */
    private String repositoryDir;

    // object kinds in the source: 1 rulebase, 2 schedules, 3 rulebase map
    private Source repositorySource;

    /**
     * Maps an "Object Type" string (RULEBASE, SCHEDULE, RULEBASEMAP or <all> are the ones looked
     * up) to the single stored subscription for it.
     */
    private Hashtable subscriptions = new Hashtable(4);

    /**
     * Transport obtained from the factory at the end of construction; destroy delegates to it.
     */
    RepoTransport t;

    /**
     * Builds the descriptor and ID, checks the name, loads the tables, then attaches the
     * transport, in that order.
     */
    public RepositoryMicroAgent(Agent agent, AgentTransport rvTrnsport,
            String repositoryName, String repositoryDir) throws Exception {

        // describeSelf is called twice here. The second call returns the cached descriptor, so the
        // ID's checksum is the checksum of that same descriptor.
        super(describeSelf(repositoryName), new MicroAgentID(
                "COM.TIBCO.hawk.microagent.Repository", "Repository:"
                        + repositoryName, "0", describeSelf(repositoryName)
                        .getChecksum(), false, agent));
        // The check runs after super has already used the name. A null or empty name ends the JVM
        // through fatalError rather than throwing.
        if (repositoryName==null || repositoryName.equals("")) {
            Log.error(CNAME, MsgId.MSG_ID_01, microAgentName
                    + ": Fatal error: no repository name");
            fatalError();
        }
        this.agent = agent;
        start = agent.getStartTime();
        // The agent's DNS name, kept only for getAddress and setAddress.
        address = agent.getDns();
        rulebases = new Hashtable();
        schedules = new Hashtable();
        ruleBaseMaps = new Hashtable();
        this.repositoryName = repositoryName;
        this.repositoryDir = repositoryDir;

        try {

            // If Auto cannot open the directory, the SourceException skips both loaders and
            // repositorySource stays null, but construction still goes on to the transport.
            repositorySource = new Auto(repositoryDir);

            // Schedules and the map load before rulebases. Each loader catches its own failures,
            // so one kind failing does not stop the other.
            initScheduleAndRBMap();

            initRuleBases();

            if (Log.isOn(Log.INFO)) {
                Log.info(CNAME, MsgId.MSG_ID_03, microAgentName
                        + ": Using " + repositoryDir + " as the repository-config directory");
            }

        } catch (SourceException se) {
            Log.error(CNAME, MsgId.MSG_ID_04,
                    "Initialization of -repository_dir failed: " + se);
        }

        // Runs even when the repository failed to load, so the agent still gets a transport and
        // answers from empty tables.
        t = AgentTransportFactoryProvider.getInstance(null)
                .getAgentTransportFactory().getRepoTransport();
        t.init(this, rvTrnsport);
    }

    /**
     * Only tears down the transport; the tables and source are left untouched.
     */
    public void destroy() {
        t.destroy();
    }

    /**
     * Fills schedules and ruleBaseMaps from the source. Schedules and maps are read in separate
     * try blocks, so a failed schedule inventory still lets the maps load.
     */
    private void initScheduleAndRBMap() {
        try
        {
            if (Log.isOn(Log.INFO)) {
                Log.info(CNAME, MsgId.MSG_ID_11, microAgentName
                        + ": Initializing (" + repositoryName + ")");
            }

            try {

                String[] slNames = repositorySource.inventory(2,
                        0);
                for (int i = 0; i < slNames.length; i++) {
                    // Stored under the loaded object's own name, not the inventory name; a null
                    // result is skipped.
                    Schedules sl = (Schedules) repositorySource.get(
                            slNames[i],
                            2, 0);
                    if (sl != null) {
                        schedules.put(sl.getName(), sl);
                    }
                }

            } catch (SourceException se) {
                Log.warning(CNAME, MsgId.MSG_ID_12, microAgentName
                        + ": Failed to load Schedules. Exception: "
                        + se.getMessage());
            } catch (SourceTimeout st) {
                Log.warning(CNAME, MsgId.MSG_ID_13, microAgentName
                        + ": Failed to load Schedules. Exception: "
                        + st.getMessage());
            }

            try {

                String[] mapNames = repositorySource.inventory(
                        3, 0);
                for (int i = 0; i < mapNames.length; i++) {
                    // Only the map whose name equals RBMap.ruleBaseMapName is read, and other map
                    // entries are ignored. This matches getRuleBaseMap, which reads only that key.
                    if (mapNames[i].equals(RBMap.ruleBaseMapName))
                    {
                        // A per-map try, so a failure on one name is logged and the loop goes on.
                        try {
                            RBMap map = (RBMap) repositorySource.get(
                                    mapNames[i], 3, 0);
                            if (map != null) {
                                ruleBaseMaps.put(map.getName(), map);
                            }

                        } catch (SourceException se) {
                            Log.warning(CNAME, MsgId.MSG_ID_14, microAgentName
                                    + ": Failed to load rulebase map "
                                    + mapNames[i] + ". Exception: "
                                    + se.getMessage());
                        } catch (SourceTimeout st) {
                            Log.warning(CNAME, MsgId.MSG_ID_15, microAgentName
                                    + ": Failed to load rulebase map "
                                    + mapNames[i] + ". Exception: "
                                    + st.getMessage());
                        }
                    }
                }
            } catch (SourceException se) {
                Log.warning(CNAME, MsgId.MSG_ID_16, microAgentName
                        + ": Failed to load rulebase map. Exception: "
                        + se.getMessage());
            } catch (SourceTimeout st) {
                Log.warning(CNAME, MsgId.MSG_ID_17, microAgentName
                        + ": Failed to load rulebase map. Exception: "
                        + st.getMessage());
            }
        } catch (Exception e) {
            // Any other exception is logged at info level and swallowed, leaving whatever was
            // loaded so far in the tables.
            Log.info(CNAME, MsgId.MSG_ID_20, microAgentName + ": Exiting with exception: "+e.getMessage());
        }
    }

    /**
     * Records the checksum of each rulebase in the source. Each entry is fetched in its own try,
     * so one unreadable rulebase is logged and dropped without stopping the rest.
     */
    private void initRuleBases()
    {
        try {

            String[] rbNames = repositorySource.inventory(1,
                    0);
            for (int i = 0; i < rbNames.length; i++) {
                if (Log.isOn(Log.INFO)) {
                    Log.info(CNAME, MsgId.MSG_ID_05, microAgentName
                            + ": Loading " + rbNames[i]);
                }
                try {
                    Rulebase hrb = (Rulebase) repositorySource.get(rbNames[i],
                            1, 0);
                    if (hrb != null) {

                        // A rulebase whose inner name differs from its inventory name, for example
                        // entry A holding a rulebase named B, is logged as corrupt and left out of
                        // the table.
                        if (!hrb.getName().equals(rbNames[i])) {
                            Log
                                    .error(
                                            CNAME,
                                            MsgId.MSG_ID_50,
                                            new StringBuilder()
                                                    .append(
                                                            "Corrupt rulebase ")
                                                    .append(rbNames[i])
                                                    .append(
                                                            ", name of the rulebase does not ")
                                                    .append(
                                                            "correspond to the name of rulebase object.")
                                                    .toString());
                        } else {
                            // Only the checksum is kept. The full rulebase is read again from the
                            // source each time it is asked for.
                            rulebases.put(rbNames[i], new Long(hrb
                                    .getChecksum()));
                        }
                    }

                } catch (SourceException se) {
                    Log.warning(CNAME, MsgId.MSG_ID_06, microAgentName
                            + ": Failed to load rulebase " + rbNames[i]
                            + ". Exception: " + se.getMessage());
                    // Removes any entry for this name, so a rulebase that cannot be read is not
                    // reported by getRuleBaseNames.
                    rulebases.remove(rbNames[i]);
                } catch (SourceTimeout st) {
                    Log.warning(CNAME, MsgId.MSG_ID_07, microAgentName
                            + ": Failed to load rulebase " + rbNames[i]
                            + ". Exception: " + st.getMessage());
                    rulebases.remove(rbNames[i]);
                }
            }

        } catch (SourceException se) {
            Log.warning(CNAME, MsgId.MSG_ID_08, microAgentName
                    + ": Failed to load rulebase. Exception: "
                    + se.getMessage());
        } catch (SourceTimeout st) {
            Log.warning(CNAME, MsgId.MSG_ID_09, microAgentName
                    + ": Failed to load rulebase. Exception: "
                    + st.getMessage());
        }
    }

    /**
     * Logs, then ends the whole process with status 1; nothing after this call runs.
     */
    private void fatalError() {
        Log.error(CNAME, MsgId.MSG_ID_23, microAgentName
                + ": Exiting on fatal error");
        System.exit(1);
    }

    /**
     * Answers from the table when it holds a nonzero checksum; otherwise it reads the rulebase
     * from the source, which also refreshes the table. For example, a cached 0 or a missing name
     * triggers a read, and if that read fails the result is 0, so 0 means unknown or absent.
     */
    public long getRulebaseChecksum(String rb) {
        Long sum = (Long) rulebases.get(rb);
        if (sum != null && sum.longValue() != 0)
            return sum;
        else {
            Rulebase base = getRulebaseFromSource(rb);
            if (base == null)
                return 0;
            else
                return base.getChecksum();
        }
    }

    /**
     * get rulebase from the repository 
     * @param rb rulebase name
     * @return -- if exists, return the rulebase, otherwise, null
     */
    public Rulebase getRulebaseFromSource(String rb) {
        Rulebase hrb = null;
        try {
            // A successful read refreshes the cached checksum. A SourceException or SourceTimeout
            // falls through to remove the name, so failed lookups also shrink what
            // getRuleBaseNames reports.
            hrb = (Rulebase) repositorySource.get(rb, 1, 0);
            //add checksum to rulebases hashtable
            rulebases.put(rb, new Long(hrb.getChecksum()));
            return hrb;
        } catch (SourceException se) {
            // ok, probably a rulebase that doesnt exist.
            Log.warning(CNAME, MsgId.MSG_ID_38, microAgentName
                    + ": Failed to retrieve rulebase " + rb + ". Exception: "
                    + se.getMessage());
        } catch (SourceTimeout st) {
            Log.warning(CNAME, MsgId.MSG_ID_39, microAgentName
                    + ": Failed to retrieve rulebase " + rb + ". Exception: "
                    + st.getMessage());
        }
        // Reached only after one of the two catch blocks.
        rulebases.remove(rb);
        return null;
    }

    /**
     * Accepts only onRepositoryEvent subscriptions with a String "Object Type" argument; anything
     * else throws MicroAgentException.
     */
    protected void startSubscription(MethodSubscription s)
            throws MicroAgentException {
        if (DEBUG && Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_38,
                    "Invoked startSubcription(). MethodSubscription=" + s);
        String method = s.getMethodName();
        if (method == null || !method.equals("onRepositoryEvent"))
            throw new MicroAgentException(
                    "Subscription is not supported for the method:" + method);

        Object type = s.getArgumentValue("Object Type");
        if (type == null || !(type instanceof String))
            throw new MicroAgentException("Bad subscription type:" + method);

        // Stored by type only, so the last subscription for a type wins and an earlier one with
        // that type stops receiving events.
        subscriptions.put(type, s);
    }

    /**
     * Makes the same checks as startSubscription, then removes whatever subscription is stored for
     * the type, even if it is not the one passed in.
     */
    protected void stopSubscription(MethodSubscription s)
            throws MicroAgentException {
        if (DEBUG && Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_38,
                    "Invoked stopSubscription(). MethodSubscription=" + s);
        String method = s.getMethodName();
        if (method == null || !method.equals("onRepositoryEvent"))
            throw new MicroAgentException(
                    "Subscription is not supported for the method:" + method);

        Object type = s.getArgumentValue("Object Type");
        if (type == null || !(type instanceof String))
            throw new MicroAgentException("Bad subscription type:" + method);
        subscriptions.remove(type);

    }

    /**
     * Dispatches by exact method name. A MicroAgentException from a handler becomes an error
     * result. Any other exception, including a NullPointerException from a null method name, is
     * wrapped with its toString and message. Unknown names also return an error result rather than
     * throwing.
     */
    protected MicroAgentData invokeMethod(MethodInvocation mi) {
        String methodName = mi.getMethodName();

        if (DEBUG)
            Log.debug(CNAME, MsgId.MSG_ID_40, "In RepositoryMicroAgent.invokeMethod(), mi: " + mi);

        try {
            if (methodName.equals("getName")) {
                return getName();
            }
            if (methodName.equals("getScheduleNames")) {
                return getScheduleNames();
            }
            if (methodName.equals("getRuleBaseNames")) {
                return getRuleBaseNames();
            }
            if (methodName.equals("getSchedules")) {
                return getSchedules();
            }
            if (methodName.equals("setSchedules")) {
                return setSchedules(mi);
            }
            if (methodName.equals("getRuleBases")) {
                return getRuleBases(mi);
            }
            if (methodName.equals("addRuleBase")) {
                return addRuleBase(mi);
            }
            if (methodName.equals("deleteRuleBase")) {
                return deleteRuleBase(mi);
            }
            if (methodName.equals("updateRuleBase")) {
                return updateRuleBase(mi);
            }
            // The public names getRBMap and setRBMap map to the RuleBaseMap handlers.
            if (methodName.equals("getRBMap")) {
                return getRuleBaseMap();
            }
            if (methodName.equals("setRBMap")) {
                return setRuleBaseMap(mi);
            }
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(
                    "unsupported method: " + methodName));
        } catch (MicroAgentException mae) {
            return new MicroAgentData(getMicroAgentID(), mae);
        } catch (Exception e) {
            if (DEBUG)
                Log.debug(CNAME, MsgId.MSG_ID_52,
                        "An error in method invocation. message=" + e.getMessage());
            return new MicroAgentData(getMicroAgentID(),
                    new MicroAgentException((e + " " + e.getMessage())));
        }
    }

    /**
     * Shared by every instance and set on the first successful describeSelf call.
     */
    private static MicroAgentDescriptor microAgentDescriptor = null;

    /**
     * Reads the bundled descriptor once, then replaces it with a copy whose display name is
     * "Repository:" plus the given name. Later calls return the cached copy, so the name from the
     * first successful call is the one kept. A missing resource or an IOException while parsing
     * leaves the cache null and throws MicroAgentException.
     */
    public static MicroAgentDescriptor describeSelf(String name)
            throws MicroAgentException {
        if(microAgentDescriptor == null)
        {
           try {
                String descriptorFileName = "/COM/TIBCO/hawk/agent/mads/RepositoryMicroAgent.mad";
                InputStream is = RepositoryMicroAgent.class
                        .getResourceAsStream(descriptorFileName);
                if (is == null) {
                    throw new MicroAgentException("Unable to locate "
                            + descriptorFileName);
                }
    
                Reader r = new InputStreamReader(is);
                // Parsed into the static field first, then read back to build the renamed
                // descriptor that replaces it.
                microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
                MicroAgentDescriptor mad = new MicroAgentDescriptor(
                        microAgentDescriptor.getName(), "Repository:" + name,
                        microAgentDescriptor.getDescription(),
                        microAgentDescriptor.getMethodDescriptors());
                microAgentDescriptor = mad;
            } catch (IOException ioe) {
                throw new MicroAgentException(ioe.toString());
            }
        }
        return microAgentDescriptor;
    }

    /**
     * Returns a one-element composite holding the name given at construction.
     */
    private MicroAgentData getName() throws MicroAgentException {
        DataElement[] rets = new DataElement[1];
        rets[0] = new DataElement("Name", repositoryName);
        return new MicroAgentData(getMicroAgentID(), new CompositeData(rets));
    }

    /**
     * All schedules live inside one Schedules object stored under Schedules.SchedulesName, and its
     * entries become rows of a one-column table. With three schedules the table is 3 by 1; with
     * none, or no Schedules object at all, the result carries null data.
     */
    private MicroAgentData getScheduleNames() throws MicroAgentException {
        String[] scheduleNames = null;
        int i = 0;
        Schedules sl = (Schedules) schedules.get(Schedules.SchedulesName);
        if (sl != null) {
            Schedule[] schedules = sl.getSchedules();
            scheduleNames = new String[schedules.length];
            for (i = 0; i < schedules.length; i++) {
                scheduleNames[i] = schedules[i].getName();
            }
        }
        if (scheduleNames == null || scheduleNames.length == 0) {
            return new MicroAgentData(getMicroAgentID(), (Object) null);
        }
        Object[][] table = new Object[scheduleNames.length][1];
        for (i = 0; i < scheduleNames.length; i++) {
            table[i][0] = scheduleNames[i];
        }

        return new MicroAgentData(getMicroAgentID(), new TabularData(
                new String[] { "ScheduleName" }, new String[] { "ScheduleName" },
                table));
    }

    /**
     * Builds a one-column table of cached rulebase names in Hashtable enumeration order.
     * Hashtable's own methods lock the same object, so puts and removes from other threads wait
     * while the table is sized and copied. An empty table gives null data.
     */
    private MicroAgentData getRuleBaseNames() throws MicroAgentException {
        int i = 0;
        if (rulebases == null || rulebases.size()==0) {
            return new MicroAgentData(getMicroAgentID(), (Object) null);
        }
        Object[][] table;
        synchronized (rulebases) {
            Enumeration e = rulebases.keys();
            table = new Object[rulebases.size()][1];
            while (e.hasMoreElements()) {
                table[i++][0] = e.nextElement();
            }
        }

        return new MicroAgentData(getMicroAgentID(), new TabularData(
                new String[] { "RuleBaseName" }, new String[] { "RuleBaseName" },
                table));
    }

    /**
     * Falls back to an empty Schedules, so the caller always receives a SchedulesXML.
     */
    private MicroAgentData getSchedules() {
        Schedules sl = (Schedules) schedules.get(Schedules.SchedulesName);
        if (sl == null) {
            sl = new Schedules();
        }
        return new MicroAgentData(getMicroAgentID(), new SchedulesXML(sl));
    }

    /**
     * Parses the XML argument into a Schedules, writes it to the source, then caches it and
     * notifies subscribers. The event is ADD when no Schedules with that name was cached and
     * UPDATE otherwise. Because the source write comes first, a failed write throws before the
     * table or subscribers change.
     */
    private MicroAgentData setSchedules(MethodInvocation mi)
            throws MicroAgentException {
        Object slm = mi.getArgumentValue("SchedulesXML");
        if (!(slm instanceof SchedulesXML)) {
            throw new MicroAgentException(
                    "setSchedules() invoked without SchedulesXML parameter");
        }
        Schedules sl;
        try {
            sl = new Schedules(((SchedulesXML) slm)
                    .getXMLReader());
            String event = null;
            Object oldsl = schedules.get(sl.getName());
            if (oldsl == null) {
                event = "ADD";
            } else {
                event = "UPDATE";
            }
            repositorySource.set(sl.getName(),
                    2, 0, sl);
            schedules.put(sl.getName(), sl);

            DataElement[] tabledata = new DataElement[3];
            tabledata[0] = new DataElement("Event Type", event);
            tabledata[1] = new DataElement("Object Name", sl.getName());
            tabledata[2] = new DataElement("Object Type", "SCHEDULE");
            MicroAgentData data = new MicroAgentData(getMicroAgentID(),
                    new CompositeData(tabledata));

            // The event goes to the SCHEDULE subscription and separately to the <all>
            // subscription; each receives its own call.
            MethodSubscription schedule = (MethodSubscription) this.subscriptions
                    .get("SCHEDULE");
            MethodSubscription all = (MethodSubscription) this.subscriptions
                    .get("<all>");
            if (schedule != null) {
                onAsyncData(schedule, data);
            }
            if (all != null) {
                onAsyncData(all, data);
            }

        } catch (SourceException se) {
            // Source and parse failures are rethrown as MicroAgentException, which invokeMethod
            // turns into an error result.
            throw new MicroAgentException(se.toString());
        } catch (SourceTimeout st) {
            throw new MicroAgentException(st.toString());
        } catch (RBEConfigObjectException rbe) {
            throw new MicroAgentException(rbe.toString());
        }
        if (Log.isOn(Log.INFO)) {
            Log.info(CNAME, MsgId.MSG_ID_41, microAgentName + ": Schedule "
                    + sl.getName() + " saved.");
        }
        // Success carries null data; listeners learn of the change only through the event.
        return new MicroAgentData(getMicroAgentID(), (Object) null);
    }

    /**
     * get rulebase(s). If the rulebase name is null or "", return all the rulebases.
     * @param mi -- MethodInvocation: rulebase name
     * @return MicroAgentData
     * @throws MicroAgentException
     */
    private MicroAgentData getRuleBases(MethodInvocation mi) throws MicroAgentException {

        // A missing argument is allowed and means all rulebases; a non-String value is rejected.
        Object temp = mi.getArgumentValue("RuleBase");
        if (temp!=null && !(temp instanceof String)) {
            throw new MicroAgentException(
                    "getRuleBases() invoked with odd Rulebase parameter");
        }
        String rbName = (String) temp;

        Rulebase[] rbArray;
        RulebaseXML[] rlist;
        Vector rbVector = new Vector();

        if (rbName == null || rbName.equals("")) {
            // Every cached name is reread from the source while holding the table's lock. Each
            // read refreshes or removes that name's checksum, and names that cannot be read are
            // left out of the result.
            synchronized (rulebases) {
                Enumeration e = rulebases.keys();
                while (e.hasMoreElements()) {
                    String rb = (String) e.nextElement();
                    Rulebase hrb = null;
                    hrb = getRulebaseFromSource(rb); 
                    if (hrb != null) { 
                        rbVector.addElement(hrb);
                    }
                }
            }
        } else {
             Rulebase hrb = null;
             hrb = getRulebaseFromSource(rbName); 
             if (hrb != null) { 
                 rbVector.addElement(hrb);
             }
        }
        // One RulebaseXML is built for each rulebase that loaded, so a request for a missing name
        // returns an empty array rather than an error.
        rbArray = new Rulebase[rbVector.size()];
        rlist = new RulebaseXML[rbVector.size()];
        for (int i = 0; i < rlist.length; i++) {
            rlist[i] = new RulebaseXML((Rulebase) rbVector.elementAt(i));
        }

        return new MicroAgentData(getMicroAgentID(), rlist);
    }

    /**
     * if no rulebase with this name, add rulebase to the rulebase repository, 
     * otherwise, update rulebase to the repository.
     * @param mi -- MethodInvocation: rulebase
     * @return MicroAgentData
     * @throws MicroAgentException
     */
    private MicroAgentData addRuleBase(MethodInvocation mi)
            throws MicroAgentException {
        // A missing or wrongly typed argument is logged and rejected before anything is parsed.
        Object rb = mi.getArgumentValue("RulebaseXML");
        if (!(rb instanceof RulebaseXML)) {
            Log.error(CNAME, MsgId.MSG_ID_42,
                    "addRuleBase() invoked without RulebaseXML parameter");
            throw new MicroAgentException(
                    "addRuleBase() invoked without RulebaseXML parameter");
        }
        // Declared outside the try so the error message can name the rulebase; it stays null when
        // parsing fails.
        String hrbName=null;
        try
        {
            Rulebase hrb = new Rulebase(((RulebaseXML) rb)
                    .getXMLReader());
            hrbName = hrb.getName();
            if (DEBUG)
                Log.debug(CNAME, MsgId.MSG_ID_43, "addRuleBase(" + hrbName + ")");

            String event = null;
            // ADD or UPDATE is chosen from the checksum table, not the source. A rulebase on disk
            // that failed to load at startup is therefore reported as ADD.
            Object oldhrb = rulebases.get(hrbName);
            if (oldhrb == null) {
                event = "ADD";
            } else {
                event = "UPDATE";
            }
            // Written to the source before the table changes; a failure here skips both the table
            // update and the events.
            repositorySource.set(hrbName,
                    1, 0, hrb);
            rulebases.put(hrb.getName(), new Long(hrb.getChecksum()));

            //send rulebase add/update event  
            DataElement[] tabledata = new DataElement[3];
            tabledata[0] = new DataElement("Event Type", event);
            tabledata[1] = new DataElement("Object Name", hrb.getName());
            tabledata[2] = new DataElement("Object Type", "RULEBASE");
            MicroAgentData data = new MicroAgentData(getMicroAgentID(),
                    new CompositeData(tabledata));

            MethodSubscription rulebase = (MethodSubscription) this.subscriptions
                    .get("RULEBASE");
            MethodSubscription all = (MethodSubscription) this.subscriptions
                    .get("<all>");
            if (rulebase != null) {
                onAsyncData(rulebase, data);
            }
            if (all != null) {
                onAsyncData(all, data);
            }
            Log.info(CNAME, MsgId.MSG_ID_44, microAgentName
                    + ": Rulebase " + hrbName + " added.");
        }catch(Exception e)
        {
            // Every failure, a parse error included, becomes one MicroAgentException naming the
            // rulebase and repositoryDir.
            String errString = e.toString() + " \ntrying to save rulebase "
            + hrbName + " in " + repositoryDir
            + ". \nRulebase not installed";
            throw new MicroAgentException(errString);
        }

        return new MicroAgentData(getMicroAgentID(), (Object) null);
    }

    /**
     * delete rulebase from repository.
     */
    private MicroAgentData deleteRuleBase(MethodInvocation mi)
            throws MicroAgentException {

        // Cast without a type check, so a non-String argument raises ClassCastException, which
        // invokeMethod reports as a generic error.
        String rbname = (String) mi.getArgumentValue("RuleBaseName");

        if (rbname == null || rbname.equals("")) {
            throw new MicroAgentException(
                    "deleteRuleBase() invoked without rulebase name");
        } else {
            // A trailing ".hrb" is stripped so callers may pass a file name: "Orders.hrb" becomes
            // "Orders".
            if (rbname.endsWith(".hrb")) {
                rbname = rbname.substring(0, rbname.lastIndexOf(".hrb"));
            }
            // With no source, as after a failed startup, the call returns success with no event.
            if (repositorySource == null) {
                return new MicroAgentData(getMicroAgentID(), (Object) null);
            }
            try {
                repositorySource.delete(rbname,
                        1, 0);
                // The table entry is removed only after the source delete succeeds.
                rulebases.remove(rbname);

                DataElement[] tabledata = new DataElement[3];
                // DELETE events go to the RULEBASE and <all> subscriptions, like adds and updates.
                tabledata[0] = new DataElement("Event Type", "DELETE");
                tabledata[1] = new DataElement("Object Name", rbname);
                tabledata[2] = new DataElement("Object Type", "RULEBASE");
                MicroAgentData data = new MicroAgentData(getMicroAgentID(),
                        new CompositeData(tabledata));
                MethodSubscription rulebase = (MethodSubscription) this.subscriptions
                        .get("RULEBASE");
                MethodSubscription all = (MethodSubscription) this.subscriptions
                        .get("<all>");
                if (rulebase != null) {
                    onAsyncData(rulebase, data);
                }
                if (all != null) {
                    onAsyncData(all, data);
                }

            } catch (SourceException se) {
                String errString = "An error occurred while deleting rulebase "
                        + rbname
                        + " in "
                        + repositoryDir
                        + ". - "
                        + se.getMessage();
                if(DEBUG)
                    Log.debug(CNAME, MsgId.MSG_ID_45, errString);
                // The detailed message is logged only under DEBUG but is always returned to the
                // caller.
                throw new MicroAgentException(errString);
            } catch (SourceTimeout st) {
                throw new MicroAgentException(st.toString());
            }
            if (Log.isOn(Log.INFO)) {
                Log.info(CNAME, MsgId.MSG_ID_45, microAgentName
                        + ": Rulebase " + rbname + " deleted.");
            }

            return new MicroAgentData(getMicroAgentID(), (Object) null);
        }
    }

    /**
     * Replaces a rulebase only when the source already returns one under the parsed name. When it
     * does not, nothing is written and no event is sent, yet the method still logs the update and
     * returns success.
     */
    private MicroAgentData updateRuleBase(MethodInvocation mi)
            throws MicroAgentException {
        Object rb = mi.getArgumentValue("RulebaseXML");
        if (!(rb instanceof RulebaseXML)) {
            Log.error(CNAME, MsgId.MSG_ID_46,
                    "addRuleBase() invoked without RulebaseXML parameter");
            throw new MicroAgentException(
                    "addRuleBase() invoked without RulebaseXML parameter");
        }
        String hrbName=null;
        try
        {
            Rulebase hrb = new Rulebase(((RulebaseXML) rb)
                    .getXMLReader());
            hrbName = hrb.getName();
            // The existence check reads the whole rulebase from the source and does not consult
            // the checksum table.
            if (repositorySource.get(hrbName,
                    1, 0) != null)
            {
                // update rulebase
                repositorySource.set(hrbName,
                        1, 0, hrb);
                // Unlike addRuleBase, the event sent here is always UPDATE.
                rulebases.put(hrbName, new Long(hrb.getChecksum()));
                //send rulebase UPDATE event  
                DataElement[] tabledata = new DataElement[3];
                tabledata[0] = new DataElement("Event Type", "UPDATE");
                tabledata[1] = new DataElement("Object Name", hrbName);
                tabledata[2] = new DataElement("Object Type", "RULEBASE");
                MicroAgentData data = new MicroAgentData(getMicroAgentID(),
                        new CompositeData(tabledata));
    
                MethodSubscription rulebase = (MethodSubscription) this.subscriptions
                        .get("RULEBASE");
                MethodSubscription all = (MethodSubscription) this.subscriptions
                        .get("<all>");
                if (rulebase != null) {
                    onAsyncData(rulebase, data);
                }
                if (all != null) {
                    onAsyncData(all, data);
                }
            }
        }catch(Exception e)
        {
            String errString = e.toString() + " \ntrying to save rulebase "
            + hrbName + " in " + repositoryDir
            + ". \nRulebase not installed";
            throw new MicroAgentException(errString);
        }
        if (Log.isOn(Log.INFO)) {
            Log.info(CNAME, MsgId.MSG_ID_47, microAgentName
                    + ": Rulebase " + hrbName + " updated.");
        }

        return new MicroAgentData(getMicroAgentID(), (Object) null);
    }

    /**
     * Reads only the map stored under RBMap.ruleBaseMapName and falls back to an empty RBMap.
     */
    private MicroAgentData getRuleBaseMap() {

        RBMap rbmap = (RBMap) ruleBaseMaps.get(RBMap.ruleBaseMapName);
        if (rbmap == null) {
            rbmap = new RBMap();
        }
        return new MicroAgentData(getMicroAgentID(), new RBMapXML(rbmap));
    }

    /**
     * Parses the map, writes it to the source, caches it under its own name, then sends an ADD or
     * UPDATE event to the RULEBASEMAP and <all> subscriptions. A map saved under any name other
     * than RBMap.ruleBaseMapName is stored but not returned by getRuleBaseMap.
     */
    private MicroAgentData setRuleBaseMap(MethodInvocation mi)
            throws MicroAgentException {

        Object rbm = mi.getArgumentValue("RBMapXML");
        if (!(rbm != null && rbm instanceof RBMapXML)) {
            throw new MicroAgentException(
                    "setSchedules() invoked without SchedulesXML parameter");
        }
        String rbmapName=null;
        try
        {
            RBMap rbmap = new RBMap(((RBMapXML) rbm)
                    .getXMLReader());
            rbmapName = rbmap.getName();
            String event = null;
            Object oldrbmap = ruleBaseMaps.get(rbmapName);
            if (oldrbmap == null) {
                event = "ADD";
            } else {
                event = "UPDATE";
            }
    
            repositorySource.set(rbmapName, 3, 0, rbmap);
            ruleBaseMaps.put(rbmapName, rbmap);
    
            //send rulebase map event
            DataElement[] tabledata = new DataElement[3];
            tabledata[0] = new DataElement("Event Type", event);
            tabledata[1] = new DataElement("Object Name", rbmapName);
            tabledata[2] = new DataElement("Object Type", "RULEBASEMAP");
            MicroAgentData data = new MicroAgentData(getMicroAgentID(),
                    new CompositeData(tabledata));
    
            MethodSubscription map = (MethodSubscription) this.subscriptions
                    .get("RULEBASEMAP");
            MethodSubscription all = (MethodSubscription) this.subscriptions
                    .get("<all>");
            if (map != null) {
                onAsyncData(map, data);
            }
            if (all != null) {
                onAsyncData(all, data);
            }
    
        } catch (java.lang.Exception se) {
            // Any failure is logged with the map name, which is null if parsing failed, then
            // rethrown as MicroAgentException.
            Log.warning(CNAME, MsgId.MSG_ID_48, microAgentName
                    + ": Failed to save Rulebase Map " + rbmapName
                    + ". Exception: " + se.getMessage());
            throw new MicroAgentException(se.toString());
        }
        if (Log.isOn(Log.INFO)) {
            Log.info(CNAME, MsgId.MSG_ID_49, microAgentName
                    + ": Rulebase Map " + rbmapName + " saved.");
        }

        return new MicroAgentData(getMicroAgentID(), (Object) null);
    }

    /**
     * @return Returns the microAgentName.
     */
    public static String getMicroAgentName() {
        return microAgentName;
    }

    /**
     * @param microAgentName The microAgentName to set.
     */
    public static void setMicroAgentName(String microAgentName) {
        // Static, so the new prefix applies to log messages from every instance.
        RepositoryMicroAgent.microAgentName = microAgentName;
    }

    /**
     * @return Returns the address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The address to set.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @param rulebases The rulebases to set.
     */
    public void setRulebases(Hashtable rulebases) {
        // Replaces the shared checksum table outright. The new table must hold Long values keyed
        // by name, since getRulebaseChecksum casts them.
        this.rulebases = rulebases;
    }

    /**
     * @param ruleBaseMaps The ruleBaseMaps to set.
     */
    public void setRuleBaseMaps(Hashtable ruleBaseMaps) {
        // The replacement must hold RBMap values, since getRuleBaseMap casts what it finds.
        this.ruleBaseMaps = ruleBaseMaps;
    }

    /**
     * @return Returns the agent.
     */
    public Agent getAgent() {
        return agent;
    }

    /**
     * @param agent The agent to set.
     */
    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    /**
     * @return Returns the repositoryName.
     */
    public String getRepositoryName() {
        return repositoryName;
    }

    /**
     * @param repositoryName The repositoryName to set.
     */
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    /**
     * @return Returns the repositoryDir.
     */
    public String getRepositoryDir() {
        return repositoryDir;
    }

    /**
     * @param repositoryDir The repositoryDir to set.
     */
    public void setRepositoryDir(String repositoryDir) {
        this.repositoryDir = repositoryDir;
    }

    /**
     * @return Returns the repositorySource.
     */
    public Source getRepositorySource() {
        return repositorySource;
    }

    /**
     * @param repositorySource The repositorySource to set.
     */
    public void setRepositorySource(Source repositorySource) {
        // Redirects every later read, write and delete to the new source; the tables are not
        // reloaded.
        this.repositorySource = repositorySource;
    }

    /**
     * @return Returns the subscriptions.
     */
    public Hashtable getSubscriptions() {
        return subscriptions;
    }

    /**
     * @param subscriptions The subscriptions to set.
     */
    public void setSubscriptions(Hashtable subscriptions) {
        // Subscriptions held in the old table stop receiving events.
        this.subscriptions = subscriptions;
    }

    /**
     * @return Returns the microAgentDescriptor.
     */
    public MicroAgentDescriptor getMicroAgentDescriptor() {
        // Returns the static descriptor shared by all instances.
        return microAgentDescriptor;
    }

    /**
     * @param microAgentDescriptor The microAgentDescriptor to set.
     */
    public static void setMicroAgentDescriptor(
            MicroAgentDescriptor microAgentDescriptor) {
        // Overrides the cached descriptor for every instance. A later describeSelf returns this
        // value unless it is null, in which case the resource is read again.
        RepositoryMicroAgent.microAgentDescriptor = microAgentDescriptor;
    }

    /**
     * @param schedules The schedules to set.
     */
    public void setSchedules(Hashtable schedules) {
        // The replacement must hold Schedules values, since getScheduleNames and getSchedules cast
        // them.
        this.schedules = schedules;
    }

    /**
     * @return Returns the start.
     */
    public long getStart() {
        return start;
    }
    /**
     * @param start The start to set.
     */
    public void setStart(long start) {
        // Only changes what getStart reports.
        this.start = start;
    }
}
