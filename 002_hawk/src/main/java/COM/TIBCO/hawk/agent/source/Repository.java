package COM.TIBCO.hawk.agent.source;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactoryProvider;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.StringReader;
import java.util.Hashtable;

/**
 * The Repository class represents a remote repository for the Agent
 *
 */
public class Repository extends Source {
    
    /* class information */
    public static String CNAME = Repository.class.getName(); 

    public static final int TIMEOUT = 5000;

    public static final double MIN_DELAY = 5.;
    public static final double MAX_DELAY = 10.;
    
    /* repository PING/OBJECT/INVENTORY type */
    public static final int PING = 1;
    public static final int OBJECT = 2;
    public static final int INVENTORY = 3;
    
    /* DEBUG flag */
    public static boolean DEBUG = false;

    private String name;
    
    private Auto cache;
    private Hashtable checksums;

    private String domainName;

	RepoClientTransport t;

    /**
     * Constructor
     *
     * @param transport   the agent transport
     * @param domainName  the domain name of the repository
     * @param name        the name of the repository
     * @exception Exception
     *                    if the repository client transport cannot be initialized
     */
    public Repository(AgentTransport transport, 
		      String domainName, String name) throws Exception {
	this.domainName = domainName;
        this.name = name;
	checksums = new Hashtable();
        // The transport comes from the factory and is bound to this repository before the
        // constructor returns.
        t = AgentTransportFactoryProvider.getInstance(null).
            getAgentTransportFactory().getRepoClientTransport();
	t.init( this, transport);
    }

    /**
     * Constructor
     *
     * @param transport   the agent transport
     * @param domainName  the domain name of the repository
     * @param name        the name of the repository
     * @param cache       the local cache for received configuration objects
     * @exception Exception
     *                    if the repository client transport cannot be initialized
     */
    public Repository(AgentTransport transport, 
		      String domainName, String name, Auto cache) throws Exception {
	this(transport, domainName, name);
	// With a cache, fetched objects are also written to disk through the Auto source.
	this.cache = cache;
    }

    /**
     * Return the repository inventory of the enumerated type
     */
    public String[] inventory(int type, int timeout)
	throws SourceException, SourceTimeout {

	String cmd;

	if (DEBUG) {
	    Log.info(CNAME, MsgId.MSG_ID_13, "Repository.inventory() invoked");
	}

	if (type == RULEBASE) { cmd = "RULEBASE";
        } else if (type == SCHEDULE) { cmd = "SCHEDULE";
	} else if (type == RULEBASEMAP) { cmd = "RULEBASEMAP"; 
	} else  throw new SourceException("Invalid object type");

	return t.getInventory(cmd, timeout);
    }

     /**
     * Return the configuration object of the name and enumerated type
     * from the repository
     */
    public synchronized RBEConfigObject get(String name, int type, int timeout)
	throws SourceException, SourceTimeout {

	if (DEBUG) {
            Log.info( CNAME, MsgId.MSG_ID_14, "Repository.get(" + timeout + ") invoked");
	}
	
	String cmd;

	if (type == RULEBASE) { cmd = "RULEBASE";
        } else if (type == SCHEDULE){ cmd = "SCHEDULE";
	} else if (type == RULEBASEMAP) { cmd = "RULEBASEMAP"; 
	} else  throw new SourceException("Invalid object type");

	RBEConfigObject cacheObject = null;
	// The key joins name and type command, e.g. "cpu.RULEBASE", so equal names of different types
	// do not clash.
	String key = name+"."+cmd;

	// checksums is always set by the constructor, so the disk cache is never read here.
	if (checksums != null) {
	    cacheObject = (RBEConfigObject)checksums.get(key);
	} else if (cache != null) {
	    cacheObject = cache.get(name, type, 0);
	}

  	// The cached object is sent so the transport can answer with only a checksum when it is
  	// unchanged.
  	Object returnObject =  t.getRBE(name, cmd, type, cacheObject, timeout);

	// A null reply is passed on to the caller as null rather than raised as an error.
	if (returnObject == null) return null;

	Object results = null;

	/* results can be an XML String or a Long checksum
	 */
	if (returnObject instanceof String) {
	    try {
		StringReader xmlReader = new StringReader((String)returnObject);
		if (type == RULEBASE)
		    results = (Object)new Rulebase(xmlReader);
		else if (type == SCHEDULE)
		    results = (Object)new Schedules(xmlReader);
		else if (type == RULEBASEMAP)
		    results = (Object)new RBMap(xmlReader);
	    } catch (Exception e) {
		throw new SourceException(e.toString());
	    }
	    /* cache the object */
	    RBEConfigObject rbeObject = (RBEConfigObject)results;
	    // Both the memory table and the disk cache are refreshed with every full object received.
	    if (rbeObject != null && checksums != null)
		checksums.put(key, rbeObject);
	    if (rbeObject != null && cache != null)
		cache.set(rbeObject.getName(), type, 0, rbeObject);
	    return rbeObject;

	} else if (returnObject instanceof Long) {
	    Long checksum = (Long)returnObject;
	    // A checksum reply is valid only if it matches what was sent; otherwise there is nothing
	    // to return.
	    if (cacheObject != null && cacheObject.getChecksum() == checksum.longValue())
		return cacheObject;
	    else
		throw new SourceException("Checksum mismatch on short query result");

	} else { 
	    throw new SourceException("Strange query result of type " + returnObject.getClass().toString());
	}
    }	

    public String getDomainName() {
	return domainName;
    }

    public String getName() {
	return name;
    }

    public Auto getCache() {
	return cache;
    }
    public Hashtable getChecksums() {
	return checksums;
    }

}

/* end of file */
