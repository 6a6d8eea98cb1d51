/*
 * Builds and holds the Rendezvous transports an agent uses: one main RVD transport, a list of
 * plain AMI transports and a list of secure AMI transports. initTransports must run first. It
 * copies settings from AgentArgs and, only when no JMS transport arguments are given, opens
 * TibrvProxy, sets the message string encoding, builds the transports through initRVTransports,
 * starts the protocol adapter on its own thread and registers this object as the fatal-error
 * callback. Later, send, sendReply and createInbox go through a primary transport that is chosen
 * once, preferring the JMS transport when it is set. A TibrvException from those calls is
 * rethrown, unless it matches a terminated JMS connection, in which case fatalError ends the
 * process.
 */
package COM.TIBCO.hawk.agent.transport.tibrv;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentRefreshHandler;
import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.HawkTransport;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////
//   MODULE:       RVAgentTransports.java                                 //
//                                                                         //
//   COMPONENT:    Agent			                                         //
//                                                                         //
//   DESCRIPTION:  supply tibrv transports			                                      //
//                                                                         //
///////////////////////////////////////////////////////////////////////////

public class RVAgentTransports implements AgentTransport, TransportFatalCallBack {
	
	public static String CNAME = RVAgentTransports.class.getName();
	/**
	 * The service, network and daemon triple used when the console transport arguments are missing
	 * or are not exactly three entries long.
	 */
	private static final String[] DEFAULT_RVD_SESSION = { "7474", ";", "tcp:7474" };

	/**
	 * Cached by getPrimaryTibrvTransport; once it is non-null, it is never chosen again.
	 */
	protected TibrvTransport primaryTransport;
	TibrvRvdTransport rvrvdTransport;
	protected TibrvTransport rvjmsTransport;
	/**
	 * Holds plain AMI transports, built from entries whose slot 0 is null. amiDsTransports holds
	 * those whose slot 0 is non-null. Both vectors are created in initRVTransports, and only when
	 * AMI arguments are present.
	 */
	Vector                   amiTransports;
	Vector                   amiDsTransports;
	protected Hashtable environment;

	protected String[] rvrvdTransportArgs = null;
	protected String[] rvjmsTransportArgs = null;
	protected Vector amiTransportArgs = null;
	protected String character_encoding = null;
	private HawkTransport hawkTransport = new HawkTransport();
	//for agent refresh ---start---
	protected AgentRefreshHandler agentRefreshHandler;
	//for agent refresh ---end---

	/**
	 * Get parameters from args
	 *
	 */
	
	private void init(AgentArgs aa) {
		// References are copied as they are, so null stays null. rvjmsTransportArgs being null is
		// what lets initTransports build anything.
		String[] rvTransportArgs = aa.getRvTransportArgs();
		String[] emsTransportArgs = aa.getRvjmsTransportArgs();
		Hashtable environment = aa.getRvjmsEnvironment();
		Vector amiTransportArgs = aa.getAmiTransportArgs();
		String encoding = aa.getCharacterEncoding();

		this.rvrvdTransportArgs = rvTransportArgs;
		this.rvjmsTransportArgs = emsTransportArgs;
		this.amiTransportArgs = amiTransportArgs;
		this.environment = environment;
		this.character_encoding = encoding;
	}

	/**
	 * Init the transport if the configuration is TibRv.
	 * assuming Tibco Rv is used.
	 *
	 * @param engine 	the agent engine
	 * @exception TibrvException, UnsupportedEncodingException
	 */
	@Override
	public void initTransports(AgentRefreshHandler agentRefreshHandler,AgentArgs aa, Agent engine)
	throws TibrvException, UnsupportedEncodingException{

		// Must come before the branch below, which reads rvjmsTransportArgs set here.
		init(aa);
		//for agent refresh ---start---
		this.agentRefreshHandler=agentRefreshHandler;
		Runnable runner = null;
		//for agent refresh ---end---

		if (rvjmsTransportArgs == null) {

			//create TibProxy
			TibrvProxy.open(); //just tibrv transport

			//set the string encoding
			if (character_encoding != null) // without -character_encoding the default encoding stays
				TibrvMsg.setStringEncoding(character_encoding);

			// The default session chosen inside initRVTransports replaces only its parameter. The
			// rvrvdTransportArgs field, and so getTibrvRvdTransportArgs, keeps the configured
			// value.
			initRVTransports(rvrvdTransportArgs, amiTransportArgs);
			
			//for agent refresh ---start---
			runner = new Runnable()	{
				@Override
				public void run(){		
					// Uses the method parameter captured by the closure, not the field. It runs on
					// a separate thread after the transports exist, so initTransports returns
					// without waiting for the adapter.
					agentRefreshHandler.startProtocolAdapter();				
				}
			};

			String threadName = "ProtocolHandlerStarter";
			Thread transportStartupThread = new Thread(runner, threadName);
			transportStartupThread.start();
		//for agent refresh ---end---

			TibrvProxy.setFatalErrorCallBack(this);
		}
	}

	//
	// Handle when Tibrv Fails
	//
	public void fatalError(Exception e) {
		// Logs the exception, then ends the JVM with status 1, so no caller's code runs after
		// this. TibrvProxy, onUnrecoverableConnection and checkTransportException all end up here.
		Log.exception(CNAME, MsgId.MSG_ID_12, e);

		Log.error(CNAME,MsgId.MSG_ID_06,"Fatal Error: "+e.toString());

		System.exit(1);
	}

	/**
	 * Returns true only when JMS arguments are set. The test is indexOf > 0, so a phrase at the
	 * very start of the message, such as "Connection reset" at index 0, does not count.
	 */
	private boolean isConnectionTerminated(Exception e) {
		String emsg = e.getMessage();

		if (this.rvjmsTransportArgs != null) {
			if (emsg.indexOf("Connection has been terminated") > 0) {
				return true;
			}
			else if (emsg.indexOf("Session is closed") > 0) {
				return true;
			}
			else if (emsg.indexOf("Producer is closed") > 0) {
				return true;
			}
			else if (emsg.indexOf("Connection reset") > 0) {
				return true;
			}
		}
		return false;
	}

	public String[] getTibrvRvdTransportArgs() {
		return rvrvdTransportArgs;
	}

	String[] getTibrvJmsTransportArgs() {
		return rvjmsTransportArgs;
	}

	protected void initRVTransports(String[] rvrvdTransportArgs,
                                    Vector amiTransportArgs)throws TibrvException {
		int         amiTransportArraySize = 0;
		String[][]  amiTransportArray     = null;

		//
		// Print out the parameters configured by user.
		//
		if (rvrvdTransportArgs != null) {
		    Log.info(CNAME, MsgId.MSG_ID_11,
			"Configured Console RV Transport =[" + objectToStringRepresentation(rvrvdTransportArgs) + "]");
		}
		Log.info(CNAME, MsgId.MSG_ID_11,
			"Configured AMI RV Transport =[" + objectToStringRepresentation(amiTransportArgs) + "]");

		// With no JMS arguments, a missing or malformed console setting always falls back to the
		// default. With JMS arguments, the fallback happens only when the AMI list is empty.
		if (rvrvdTransportArgs == null || rvrvdTransportArgs.length != 3) {
			//
			// Without a valid console transport, use the DEFAULT_RVD_SESSION
			// if there is no JMS transport, or if no ami_transport(s) is specified.
			//
			if (rvjmsTransportArgs == null) {
				rvrvdTransportArgs = DEFAULT_RVD_SESSION;
			}
			else if (amiTransportArgs.size() == 0) {
				rvrvdTransportArgs = DEFAULT_RVD_SESSION;
			}
        }

		// Entries are read as service, network and daemon, in that order.
		if (rvrvdTransportArgs != null && rvrvdTransportArgs.length == 3) {
			rvrvdTransport = hawkTransport.getTibrvRvdTransport(rvrvdTransportArgs[0],
                                                         rvrvdTransportArgs[1],
                                                         rvrvdTransportArgs[2]);
			rvrvdTransport.setDescription("TIB/Hawk Main");

			Log.info(CNAME, MsgId.MSG_ID_01,
				"Initialized Agent RVD Transport with service="+ rvrvdTransportArgs[0]
				+ ", network=" + rvrvdTransportArgs[1]
				+ ", daemon=" + rvrvdTransportArgs[2]);
		}//if

		if (amiTransportArgs != null) {
			if (amiTransports == null) {
				amiTransports = new Vector();
			}
			if (amiDsTransports == null) {
				amiDsTransports = new Vector();
			}

			//
			// Use the copy of the ami_rvd(s)_transport(s) list.
			// In certain cases, you need to remove them from the vector.
			//
			amiTransportArraySize = amiTransportArgs.size();

			// Pairs are compared through this fixed copy, so removing entries from the vector does
			// not shift the indexes being scanned.
			amiTransportArray = new String[amiTransportArraySize][];
			amiTransportArgs.copyInto(amiTransportArray);

			//
			// Compare all ami_rvd(s)_transport(s) and drop the duplicates.
			//
			for (int i = 0; i < (amiTransportArraySize - 1); i++) {
				for (int j = i + 1; j < amiTransportArraySize; j++) {
					// Vector.removeElement matches by equals, which for arrays means the same
					// array. With three identical entries A, B and C, i=0 removes B and C; then
					// i=1 compares B with C again, logs another warning and removes nothing.
					if (duplicateTransport(amiTransportArray[i], amiTransportArray[j])) {
						Log.warning(CNAME, MsgId.MSG_ID_02,
							"Duplicate ami_rvd_transport parameters. Ignoring ami_rvd_transport "
							+ amiTransportArray[j][1] + " "
							+ amiTransportArray[j][2] + " "
							+ amiTransportArray[j][3]);
						amiTransportArgs.removeElement(amiTransportArray[j]);
					}
				}
			}
		} // if amiTransportArgs != null

		// The count was taken before duplicates were dropped, so three entries with one duplicate
		// still log "Initializing 3".
		if (amiTransportArraySize > 0) {
			Log.info(CNAME, MsgId.MSG_ID_01,
				"Initializing " + amiTransportArraySize + " AMI RVD transport...");
		}
		if (amiTransportArgs != null) {
			Enumeration e = amiTransportArgs.elements ();
			while (e.hasMoreElements ()) {
				String[] rvTransportArgs = null;
				String[] amiTransport = (String[])e.nextElement();

				// Only four-entry AMI arrays are used: slot 0 marks a secure transport when
				// non-null, and slots 1 to 3 hold service, network and daemon. Arrays of any other
				// length are skipped without a message.
				if (amiTransport.length == 4) {
					if (rvrvdTransportArgs != null && rvrvdTransportArgs.length == 3) {
						// The main triple is shifted into slots 1 to 3 of a four-entry array, so
						// duplicateTransport compares the same positions it reads from an AMI
						// entry.
						rvTransportArgs = new String[4];
						rvTransportArgs[1] = rvrvdTransportArgs[0];
						rvTransportArgs[2] = rvrvdTransportArgs[1];
						rvTransportArgs[3] = rvrvdTransportArgs[2];
					}
					else {
						rvTransportArgs = rvrvdTransportArgs;
					}
					if (rvTransportArgs != null && duplicateTransport(rvTransportArgs, amiTransport)) {
						Log.warning(CNAME, MsgId.MSG_ID_03,
							"The rvd_transport and ami_rvd(s)_transport parameters match. "
							+ "Ignoring ami_rvd(s)_transport "
							+ amiTransport[1] + " "
							+ amiTransport[2] + " "
							+ amiTransport[3]);
					}
					else {
						if (amiTransport[0] == null) {
							TibrvRvdTransport temp =
								hawkTransport.getTibrvRvdTransport(amiTransport[1],
									amiTransport[2], amiTransport[3]);
							temp.setDescription("TIB/Hawk AMI");
							amiTransports.addElement(temp);
							Log.info(CNAME, MsgId.MSG_ID_04,
								"Created AMI RVD transport with service=" +amiTransport[1]
								+ ", network=" + amiTransport[2]
								+ ", daemon=" + amiTransport[3]);
						}
						else {
							TibrvRvdTransport temp =
								hawkTransport.getTibrvRvdTransport(amiTransport[1],
									amiTransport[2], amiTransport[3]);
							temp.setDescription("TIB/Hawk AMI Secure");
							amiDsTransports.addElement(temp);
							Log.info(CNAME, MsgId.MSG_ID_05,
								"Created secure AMI RVD transport with service="+amiTransport[1]
								+ ", network=" + amiTransport[2] + ", daemon=" + amiTransport[3]);
						}
					}
				} // if (amiTransport.length == 4)
			}
		}
		
		// With no main transport, the first plain AMI transport becomes the main one. Secure AMI
		// transports are never used here.
		if (rvrvdTransport == null && amiTransports.size() > 0) {
			//
			// If we don't have a normal RVD transport yet,
			//  use the first from the amiTransports vector
			//
			rvrvdTransport = (TibrvRvdTransport) amiTransports.elementAt(0);
		}
	}

	/**
	 * Check Configured TIBCO/Rendezvous transports for duplicates.
	 *
	 * @param s1 the first transport String[] element
	 * @param s2 the second transport String[] element
	 * @return true if duplicate entry exist, otherwise false
	 */
	public boolean duplicateTransport(String[] s1, String[] s2) {
		String primary_service = null;
		String primary_network = null;
		String primary_daemon = null;
		String ami_service = null;
		String ami_network = null;
		String ami_daemon = null;
		String primary_host = null;
		String primary_port = null;
		String ami_host = null;
		String ami_port = null;
		int    count = 0;
		int    index = 0;

		// The rules look at s1's length first, so a two-entry s1 matches any s2 whatever its
		// length. Slot 0 is never compared.
		if (s1.length == 1) {
			// A single argument is never treated as a duplicate
			return false;
		}
		else if (s1.length == 2) {
			// Two arguments are always treated as a duplicate
			return true;
		}
		else if (s1.length != s2.length) {
			// Dissimilar Args are never a duplicate
			return false;
		}
		else if (s1.length == 3) {
			// Compare host and port
			primary_host = s1[1];
			// Three-entry arrays compare slots 1 and 2 as host and port.
			primary_port = s1[2];
			ami_host = s2[1];
			ami_port = s2[2];

			if (checkForEquality(primary_host, ami_host) &&
				checkForEquality(primary_port, ami_port)) {
				return true;
			}
		}
		else if (s1.length == 4) {
			// Compare service and daemon
			primary_service = s1[1];
			primary_network = s1[2];
			primary_daemon = s1[3];
			ami_service = s2[1];
			ami_network = s2[2];
			ami_daemon = s2[3];

			// Four-entry arrays need the same service; the network slots are read but not
			// compared. When the daemons differ, an AMI daemon with fewer than two colons still
			// counts as a duplicate: "tcp:7474" has one colon and gives true, while
			// "tcp:host:7474" has two and gives false.
			if (checkForEquality(primary_service, ami_service)) {
				if (checkForEquality(primary_daemon, ami_daemon)) {
					return true;
				}
				else if (ami_daemon == null) {
					return false;
				}
				else {
					// A daemon with fewer than two ':' counts as the same daemon
					count = 0;
					index = 0;
					while ((index = ami_daemon.indexOf(":", index)) >= 0) {
						index++;
						count++;
					}
					if (count < 2) {
						return true;
					}
				}
			}
		}
		else {
			// this option does not exist
			return false;
		}
		return false;
	}

	/**
	 * Two nulls count as equal, one null as unequal; otherwise String.equals decides.
	 */
	public boolean checkForEquality(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		else if (str1 == null && str2 != null) {
			return false;
		}
		else if (str1 != null && str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}

	/**
	 * Default method for Unrecoverable Connection Exception.
	 */

	public void onUnrecoverableConnection(Exception e) {
		fatalError(e);
	}

	/**
	 * Either ends the process through fatalError or rethrows the original exception, so callers
	 * never see this method return normally.
	 */
	protected void checkTransportException(TibrvException e) throws TibrvException {
		if (isConnectionTerminated(e)) {
			fatalError(e);
		}
		throw e;
	}

	public TibrvRvdTransport getTibrvRvdTransport() {
		return rvrvdTransport;
	}

	public TibrvTransport getTibrvJmsTransport() {
		return rvjmsTransport;
	}

	public Vector getAmiTibrvTransports() {
		return amiTransports;
	}

	public Vector getAmiTibrvDsTransports() {
		return amiDsTransports;
	}

	/**
	 * JMS wins over RVD. The choice is cached in primaryTransport, so setting a transport later
	 * does not change it.
	 */
	public TibrvTransport getPrimaryTibrvTransport() {
		if (primaryTransport != null) {
			return primaryTransport;
		}
		if (getTibrvJmsTransport() != null) {
			primaryTransport = getTibrvJmsTransport();
		}
		else {
			primaryTransport = getTibrvRvdTransport();
		}
		return primaryTransport;
	}

	public String createInbox() throws TibrvException {
		try {
			if (primaryTransport == null) {
				primaryTransport = getPrimaryTibrvTransport();
			}
			return primaryTransport.createInbox();
		}
		catch (TibrvException e) {
			checkTransportException(e);
			// Not reached, since checkTransportException always throws or exits; the statement is
			// there to satisfy Java's rule that every path returns a value.
			return null;
		}
	}

	public void send(TibrvMsg msg) throws TibrvException {
		try {
			if (primaryTransport == null) {
				primaryTransport = getPrimaryTibrvTransport();
			}
			// When no transport could be chosen, the message is dropped without any error.
			if (primaryTransport != null) {
				primaryTransport.send(msg);
			}
		}
		catch (TibrvException e) {
			checkTransportException(e);
		}
	}

	public void sendReply(TibrvMsg msg, TibrvMsg reply) throws TibrvException {
		try {
			if (primaryTransport == null) {
				primaryTransport = getPrimaryTibrvTransport();
			}
			if (primaryTransport != null) {
				primaryTransport.sendReply(msg, reply);
			}
		}
		catch (TibrvException e) {
			checkTransportException(e);
		}
	}
	
	/**
	 * A String[] is formatted directly; for a Vector, each String[] element is formatted in turn
	 * and any other element is prefixed with a space. Null or any other type gives "". For
	 * example, a vector holding {null, "7500", ";", "tcp:7500"} gives " 7500 ; tcp:7500".
	 */
	private String objectToStringRepresentation(Object obj) {
		StringBuilder strBldr = new StringBuilder(); 
		
		if (obj != null) {
			String prefix = " ";
		
			if ( obj instanceof String [] ) {
				return(arrayToString((String []) obj));
			}
			else if (obj instanceof Vector ) {					
				Vector vector = (Vector) obj;

			    for( Object value : vector ) {
			        if (value instanceof String[]) {
			        	strBldr.append(arrayToString((String[])value));
			        }
			        else {
						strBldr.append(prefix + value);
			        }
			    }
			}
		}
		return strBldr.toString();
	}
	
	/**
	 * Null entries are skipped, and each remaining entry is prefixed with a single space.
	 */
	private String arrayToString(String [] strArray) {
	
		StringBuilder strBldr = new StringBuilder(); 
		if (strArray != null) {
			String prefix = " ";
		
			for (int i = 0; i < strArray.length; ++i) {
				if (strArray[i] != null) { 
					strBldr.append(prefix + strArray[i]);
				}
			}
		}
		return strBldr.toString();
	}


}
