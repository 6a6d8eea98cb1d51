/*
 * Serves a repository microagent's configuration to other agents over a space-based RPC transport.
 * init casts the given transport to ASAgentTransports, gets a sync service from its resource
 * factory, registers this object as the repository request handler and an inner discovery handler,
 * starts the service, and then checks the cluster for a second repository with the same name,
 * exiting the process if one answers. handleRequest decodes an ASCommand carrying a REQUEST code
 * and answers pings, inventories of rulebases, schedules or rulebase maps with their checksums,
 * and single-object fetches that return either the matching checksum or the object's XML. Each
 * answer is wrapped in a tuple whose command field is reply or error.
 */
package COM.TIBCO.hawk.agent.repositoryma.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.repositoryma.RepoTransport;
import COM.TIBCO.hawk.agent.repositoryma.RepositoryMicroAgent;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.Member;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.AbstractServer;
import com.tibco.hawk.as.kit.InvocationHandler;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.TupleNames;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ASRepoTransport extends AbstractServer implements RepoTransport {
    /**
     * Log category for every message here; it is the microagent's class name, not this class's.
     */
    public static String CNAME = RepositoryMicroAgent.class.getName();

    /**
     * Static switch shared by all instances; when true, requests and replies are logged at info
     * level.
     */
    public static boolean DEBUG = false;

    /**
     * All five fields are set in init and read by dupsCheck, handleRequest and destroy, so init
     * must run before any of them.
     */
    private RepositoryMicroAgent repoAgent;
    private ASAgentTransports transport;
    private Agent agent;
    private SyncService syncService;
    private ASResourceFactory resourceFactory;


    /**
     * Order matters: both handlers are registered before syncService.init() starts the service,
     * and dupsCheck runs last so this member's own discovery handler is already live when the
     * cluster is queried. A transport that is not an ASAgentTransports makes the cast throw
     * ClassCastException.
     */
    @Override
    public void init(RepositoryMicroAgent repoAgent, AgentTransport trnsport) throws Exception {
        this.repoAgent = repoAgent;

        this.agent = repoAgent.getAgent();
        this.transport = (ASAgentTransports)trnsport;

        if (DEBUG) {
            Log.info(CNAME, MsgId.MSG_ID_18, RepositoryMicroAgent.getMicroAgentName() + ": Now listening for requests");
        }

        resourceFactory = transport.getAsResourceFactory();

        syncService = resourceFactory.getSyncService(ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL, true, true, true);
        resourceFactory.registerInvocationHandler(ServiceContext.AGENT_REPO_SERVER, this);

        resourceFactory.registerInvocationHandler(ServiceContext.AGENT_REPO_DISCOVERY, new DiscoverRepoService());
        syncService.init();

        dupsCheck();
    }


    /**
     * Send out a message to see if any other repos with the same name are in
     * the cluster
     */
    private void dupsCheck() throws Exception {
        // Asks every member for its repository name through the discovery handler, waiting up to
        // the factory timeout; each answer is keyed by the member that sent it.
        Map<Member, Object> results = syncService.invokeAllMembers(ServiceContext.AGENT_REPO_DISCOVERY, new ASCommand("getRepos", "repoName"),
                resourceFactory.getTimeout());

        Iterator<Map.Entry<Member, Object>> it = results.entrySet().iterator();

        while(it.hasNext()){
            Map.Entry<Member, Object> e = it.next();
            Member m = e.getKey();
            Object result = e.getValue();
            // Answers of any other type are skipped without a check.
            if(result instanceof ASCommand) {
                ASCommand cmd = (ASCommand) result;
                String repoName = (String)cmd.getData();

                if(repoName.equals(repoAgent.getRepositoryName())) {
                    // This member's own answer carries its own name, so a match from self is
                    // expected; a match from any other member stops the JVM through fatalError.
                    if(!m.equals(resourceFactory.getMetaspace().getSelfMember())) {
                        fatalError(new IllegalStateException("Duplicate Repository detected, startup failed: " + repoName));
                    }
                }


            }
        }
    }


    /**
     * Unpacks the ASCommand from the request's value field and reads its REQUEST code. The
     * returned wrapper has command reply with the serialized reply tuple in value, or command
     * error with the exception text. A REQUEST code other than 1, 2 or 3 yields an empty reply.
     * Example: a ping with replyTo R returns STARTTIME, ADDRESS and REPLYSUBJECT R.PING.
     */
    public Tuple handleRequest(Space space, String replyTo, long id, Tuple request) throws Exception {

        ASCommand cmd = (ASCommand)DefaultTupleCodec.getInstance().getFromTuple(request, "value", DataType.SerializedBlob);
        Tuple msg = cmd.getDataAsTuple();

        Tuple reply = Tuple.create();
        Tuple wrapper = Tuple.create();

        try {
            Integer Request = (Integer) msg.get("REQUEST");

            if (DEBUG) {
                Log.info(CNAME, MsgId.MSG_ID_25, RepositoryMicroAgent.getMicroAgentName() + " got request type " + Request);
            }

            // request types: 1 = ping, 3 = inventory, 2 = fetch a single object
            if (Request.intValue() == 1) {
                // Failures while filling the ping reply are logged and swallowed, so the caller
                // still gets a reply wrapper, possibly missing fields.
                try {
                    reply.put("STARTTIME", repoAgent.getStart());
                    reply.put("ADDRESS", repoAgent.getAddress());
                    reply.put("REPLYSUBJECT", replyTo + ".PING");
                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_26, "Sent reply on " + (replyTo + ".PING"));
                } catch (Exception rve) {
                    Log.error(CNAME, MsgId.MSG_ID_27, RepositoryMicroAgent.getMicroAgentName() + ": Failed to send ping reply.");
                }
            } else if (Request.intValue() == 3) {
                String type = (String) msg.get("TYPE");

                // itype: 1 = rulebase, 2 = schedule, 3 = rulebase map
                int itype = -1;
                Hashtable table = null;
                if (type.equals("RULEBASE")) {
                    table = repoAgent.getRuleBasesT();
                    itype = 1;
                } else if (type.equals("SCHEDULE")) {
                    table = repoAgent.getSchedulesT();
                    itype = 2;
                } else if (type.equals("RULEBASEMAP")) {
                    table = repoAgent.getRuleBaseMapsT();
                    itype = 3;
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_28, RepositoryMicroAgent.getMicroAgentName() + ": Configuration Type "
                            + type + " not a valid type.");
                    wrapper.putString("command", "error");
                }

                Vector v = new Vector();
                // Hashtable's own methods lock this same object, so holding it keeps writers out
                // for the whole enumeration.
                synchronized (table) {
                    Enumeration e = table.keys();
                    while (e.hasMoreElements()) {
                        // Rulebase entries map a name to a Long checksum; schedule and map entries
                        // are objects whose getName and getChecksum supply the field name and
                        // value.
                        if (itype == 1) {
                            String rb = (String) e.nextElement();
                            Long val = (Long) table.get(rb);
                            reply.put(rb, val.longValue());
                            v.add(rb);
                        } else if (itype == 2) {
                            String sname = (String) e.nextElement();
                            Schedules sl = (Schedules) table.get(sname);
                            reply.put(sl.getName(), sl.getChecksum());
                            v.add(sl.getName());

                        }

                    else if(itype == 3) {
                            String rbmapname = (String)e.nextElement();
                            RBMap rbm = (RBMap)table.get(rbmapname);
                            reply.put(rbm.getName(), rbm.getChecksum());
                            v.add(rbmapname);
                        }
                    }
                }

                try {
                    // Example: replyTo R and type SCHEDULE give R.INVENTORY.SCHEDULE.
                    reply.put("REPLYSUBJECT", replyTo + ".INVENTORY." + type);
                    // FIELDNAMES lists every checksum field name, each followed by a comma,
                    // including the last: names a and b give a,b, and an empty table gives an
                    // empty string.
                    StringBuilder sb = new StringBuilder();
                    for (int i=0; i < v.size(); i++) {
                        sb.append(v.get(i)+",");
                    }
                    reply.put("FIELDNAMES", sb.toString());


                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_29, "Sent reply on " + (replyTo + ".INVENTORY." + type));
                } catch (Exception rve) {
                    Log.error(CNAME, MsgId.MSG_ID_30, RepositoryMicroAgent.getMicroAgentName() + ": Failed to send " + type
                            + " inventory.");
                }

            } else if (Request.intValue() == 2) {

                // CHECKSUM may be absent; then the full XML is sent whenever the object exists.
                String name = (String) msg.get("NAME");
                String type = (String) msg.get("TYPE");
                Long checksum = (Long) msg.get("CHECKSUM");

                // Either the matching checksum or the XML of the requested object
                Object object = null;

                if (type.equals("RULEBASE")) {
                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_31, "Received request for rulebase " + name);

                    // A zero checksum is handled as no such rulebase, leaving object null so the
                    // reply carries no OBJECT field.
                    long base_checksum = repoAgent.getRulebaseChecksum(name);

                    if (base_checksum != 0) {
                        // When the requester's checksum matches, only that checksum is returned as
                        // a Long, signalling its copy is current; otherwise the rulebase is loaded
                        // from source and sent as XML.
                        if (checksum != null && base_checksum == checksum.longValue()) {
                            if (base_checksum == checksum.longValue()) {
                                object = new Long(base_checksum);
                            } else {
                                object = null;
                            }
                        }

                        else {
                            Rulebase rulebase = repoAgent.getRulebaseFromSource(name);
                            RulebaseXML rbXML = new RulebaseXML(rulebase);
                            object = rbXML.getXMLString();
                        }
                    }

                } else if (type.equals("SCHEDULE")) {
                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_32, "Received request for schedule " + name);
                    // Schedules are looked up by name in the shared table; an unknown name leaves
                    // object null.
                    Schedules schedule = (Schedules) repoAgent.getSchedulesT().get(name);

                    if (schedule != null) {

                        if (checksum != null && schedule.getChecksum() == checksum.longValue()) {
                            if (schedule.getChecksum() == checksum.longValue()) {
                                object = new Long(schedule.getChecksum());
                            } else {
                                object = null;
                            }
                        }

                        else {
                            SchedulesXML slXML = new SchedulesXML(schedule);
                            object = slXML.getXMLString();

                        }
                    }

                } else if (type.equals("RULEBASEMAP")) {
                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_33, "Received request for map " + name);
                    // The map is always looked up under RBMap.ruleBaseMapName whatever NAME was
                    // sent; NAME is only echoed in the reply and its subject.
                    RBMap map = (RBMap) repoAgent.getRuleBaseMapsT().get(RBMap.ruleBaseMapName);


                    if(map != null) {

                        if (checksum != null && map.getChecksum() == checksum.longValue()) {
                            if (map.getChecksum() == checksum.longValue()) {
                                object = new Long(map.getChecksum());
                            }
                             else {
                                object = null;
                            }
                        }

                        else {
                            RBMapXML mapXML = new RBMapXML(map);
                            object = mapXML.getXMLString();

                        }



                    }
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_34, RepositoryMicroAgent.getMicroAgentName() + ": Configuration Type "
                            + type + " not valid.");
                }

                try {
                    reply.put("NAME", name);
                    reply.put("TYPE", type);
                    // object stays null for a missing object or an unrecognized TYPE, so such
                    // replies have NAME and TYPE but no OBJECT.
                    if(object != null) {
                        DefaultTupleCodec.getInstance().putInTuple(reply, "OBJECT", object);
                    }
                    // Example: replyTo R and name rb1 give R.rb1.
                    reply.put("REPLYSUBJECT", replyTo + "." + name);

                    if (DEBUG)
                        Log.info(CNAME, MsgId.MSG_ID_35, "Sent reply on " + (replyTo + "." + name));
                } catch (Exception rve) {
                    Log.error(CNAME, MsgId.MSG_ID_36, RepositoryMicroAgent.getMicroAgentName() + ": Failed to send " + type
                            + " object " + name);
                }

            } 
        } catch (Exception e) {
            // Any exception outside the inner try blocks, such as a missing REQUEST or TYPE field,
            // returns an error wrapper with the exception text instead of a reply.
            Log.error(CNAME, MsgId.MSG_ID_37, "Exception in request handler: " + e);
            wrapper.putString("command", "error");
            wrapper.putString("value", e.toString());
            return wrapper;
        }

        wrapper.putString("command", "reply");
        // value holds the reply tuple serialized to bytes, which the caller must deserialize.
        wrapper.putBlob("value", reply.serialize());

        return wrapper;
    }

    /**
     * Releases the sync service created in init, so init must have run first.
     */
    @Override
    public void destroy() {
        syncService.destroy();
    }


    /**
     * Simple service to discover the Repo.
     */
    class DiscoverRepoService implements InvocationHandler {

        /**
         * Answers the discovery call sent by dupsCheck: builds a response tuple holding an
         * ASCommand named repoName with this agent's repository name, writes it into the incoming
         * tuple's PAYLOAD, and returns that same tuple. On any exception the PAYLOAD is set to a
         * null blob and the tuple is still returned, so the caller gets an answer with no name.
         */
        @Override
        public Tuple onInvoke(Space space, Tuple tuple) {

            try {
                System.out.println("onInvoke called.... " + tuple);
                Object requestId = tuple.getLong(TupleNames.ID);
                long l = -1;
                if(requestId != null) {
                    if(requestId instanceof Long) {
                        l = ((Long)requestId).longValue();
                    } else if(requestId instanceof Integer) {
                        l = ((Integer)requestId).longValue();
                    }
                }

                String source = tuple.getString(TupleNames.SOURCE);
                ASCommand asCmd = (ASCommand)DefaultTupleCodec.getInstance().getFromTuple(tuple, TupleNames.PAYLOAD, DataType.SerializedBlob);
                Tuple response = Tuple.create();
                // This name is what dupsCheck compares against its own repository name.
                DefaultTupleCodec.getInstance().putInTuple(response, "value", new ASCommand("repoName", repoAgent.getRepositoryName()));


                DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, response);


            }
            catch(Exception e) {
                e.printStackTrace();
                tuple.putBlob(TupleNames.PAYLOAD, null);
            }
            return tuple;
        }

    }


    /**
     * Prints and logs the error, then ends the whole JVM with status 1; it never returns, so
     * startup halts inside init.
     */
    private void fatalError(Throwable e) {
        e.printStackTrace();

        Log.error(CNAME, MsgId.MSG_ID_06, e + " " + e.getMessage());
        System.exit(1);
    }
}
