package COM.TIBCO.hawk.agent.source.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.source.RepoClientTransport;
import COM.TIBCO.hawk.agent.source.Repository;
import COM.TIBCO.hawk.agent.source.SourceException;
import COM.TIBCO.hawk.agent.source.SourceTimeout;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.Map;

/**
 * Repository client transport that sends queries over an ActiveSpaces sync service to the one
 * member found at init time to host this repository.
 */
public class ASRepoClientTransport
    implements RepoClientTransport
{


    public static String CNAME = Repository.class.getName();


    public static boolean DEBUG = false;


    private Repository                      repo;


    private ASAgentTransports               transport;


    String                                  repoName;
    Member                                  member;


    private SyncService syncService;

    private ASResourceFactory               resourceFactory;



    /**
     * This method is invoked when a RepoClientTransport instance
     * has been created.
     *
     * @param repo the repository that the RepoClientTransport instance is
     * associated with.
     *
     * @param trnsport the agent transport
     *
     * @exception Exception throws an exception if the initialization
     * process fails.
     */
    @Override
    public void init(Repository repo, AgentTransport trnsport)
 throws Exception
    {
        this.repo = repo;
        this.repoName = repo.getName();
        this.transport = (ASAgentTransports) trnsport;

        resourceFactory = transport.getAsResourceFactory();
        // A sync service on the agent-to-agent RPC channel; init() has to run before any invoke or
        // request on it.
        syncService = resourceFactory.getSyncService( ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL,
                false, true, true );
        syncService.init();


        // Asks every member for its repository name. The first member whose reply is an ASCommand
        // carrying this repository's name becomes the query target.
        Map<Member, Object> results =syncService.invokeAllMembers( ServiceContext.AGENT_REPO_DISCOVERY,
                             new ASCommand ( "getRepos", "repoName" ),
                             resourceFactory.getTimeout()
         );

        for ( Map.Entry<Member, Object> e: results.entrySet() )
        {
          Member m = e.getKey();
          Object result = e.getValue();
          // Replies that are not ASCommand are skipped, so a member that fails to answer does not
          // stop the search.
          if ( !(result instanceof ASCommand) )
          {
            continue;
          }
          ASCommand cmd = (ASCommand) result;
          String repoName = (String) cmd.getData();
          // Only the first match is kept. If nothing matches, member stays null and every query
          // returns null.
          if ( repoName.equals(this.repoName ) )
          {
              member = m;
              break;
          }
        }

    }


    /**
     * Sends a query to the chosen member and unwraps the "value" tuple from the reply. The suffix
     * is used only for logging, and the wait is the factory timeout, not the timeout argument.
     */
    private Tuple doQuery(Tuple query,
                                  String replySubjectSuffix,
                                  double timeout)
        throws SourceException, SourceTimeout
    {

        if (DEBUG)
        {
            Log.info(CNAME, MsgId.MSG_ID_04, "Repository in doQuery(\"" + replySubjectSuffix + "\")");
        }


        // If discovery found no member, the call returns null instead of throwing, and callers
        // must handle that.
        if ( member == null )
            return null;

        try
        {
            ASCommand cmd = new ASCommand( "query", query );
            Tuple request = Tuple.create();
            // The query is wrapped in an ASCommand named "query" under the "value" field.
            DefaultTupleCodec.getInstance().putInTuple(request, "value", cmd);

            Tuple responseT = syncService.request(member,
                                          ServiceContext.AGENT_REPO_SERVER,
                                          request,
                                          resourceFactory.getTimeout());
            return DefaultTupleCodec.getInstance().getAsTupleFromTuple(responseT, "value");
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            // Any send or decode failure comes back as a SourceException.
            throw new SourceException( "Cant invoke: " + e.getMessage());
        }

    }


    /**
     * This method is invoked to discover available repository items.
     *
     * @param stype the type of container being sent.
     * @param timeout the maximum time to wait for a reply (milliseconds)
     *
     * @return a list of repository item names
     */
    @Override
    public String[] getInventory(String stype, int timeout)
        throws SourceException
    {
        Tuple msg = Tuple.create();
        Tuple reply = null;

        // Construct the query
        try
        {
            // Request code 3 marks an inventory query; getRBE sends 2.
            msg.put("REQUEST", 3);
            msg.put("TYPE", stype);

            // Send the query
            reply = doQuery(msg, ".INVENTORY." + stype, (double) timeout / 1000.0);

            // Get the fields
            if (reply == null)
            {
                return null;
            }


            String fieldNames = reply.getString( "FIELDNAMES" );
            // An empty name list gives an empty array, not the one-element array that split
            // returns for "".
            if ( fieldNames.equals("" ))
            {
                return new String[0];
            }

            // Item names come back as one comma-separated string, e.g. "a,b" gives {"a","b"}.
            return fieldNames.split( "," );
        } // try
        catch (Exception rve)
        {
            throw new SourceException(rve.toString());
        }
    } // getInventory


    /**
     * This method is invoked when the agent requests an rbe object from
     * the repository.
     *
     * @param name the publish name of the object.
     * @param stype the type of container being sent.
     * @param type the type of object being requested.
     * @param cacheObject the cached object, if any
     * @param timeout the maximum time to wait for a reply (milliseconds)
     *
     * @return the object contained in the repository reply.
     */
    @Override
    public Object getRBE(String name,
                         String stype,
                         int type,
                         RBEConfigObject cacheObject,
                         long timeout)
        throws SourceException,
               SourceTimeout
    {

        try
        {
            Tuple msg = Tuple.create();
            msg.put("REQUEST", 2);
            msg.put("NAME", name);
            msg.put("TYPE", stype);
            if (cacheObject != null )
            {
                msg.put("CHECKSUM", cacheObject.getChecksum());
            }

            // Send the query
            Tuple reply = doQuery(msg, "." + name, (double) timeout / 1000.0);
            if (reply == null)
            {
                throw new SourceException("No repository reply");
            }
            // Get the fields
            String returnName = (String)reply.get("NAME");
            String returnType = (String)reply.get("TYPE");

            // A reply is accepted only if it echoes the requested name and type.
            if (returnName == null
                || returnType == null
                || !returnName.equals(name)
                || !returnType.equals(stype))
            {
                // Invalid message
                throw new SourceException("Invalid repository reply");
            } // if

            return reply.get("OBJECT");
        }
        catch (SourceTimeout e )
        {
            throw e;
        }
        catch (SourceException e )
        {
            throw e;
        }

    } // getRBE

    /**
     * Prints what String.split returns on an empty string: a single empty element.
     */
    public static void main(String[] args)
    {


        String x = "";

        String splits[] = x.split(",");

        for (int i = 0; i < splits.length; i++) {
            System.out.println("** " + splits[i]);
        }

    }
}
