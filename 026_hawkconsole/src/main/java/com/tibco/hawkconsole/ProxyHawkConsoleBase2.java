/*
 * Connects a console base object to subclasses: lookups and single invocations go straight to the
 * wrapped console base, and the object registers itself as publisher and microagent-list listener
 * so that agent, alert and microagent events reach the abstract process_ hooks.
 * synchronizeHawkDomain must finish its first pass before any event is forwarded; until then the
 * alert, agent and microagent callbacks drop what they receive. During that call it replays each
 * live agent's microagents and cached alerts, while per-agent lock objects in the in-processing
 * tables make concurrent events for that agent wait until its replay is done.
 * invokeHawkMethodOnNetwork builds one argument set from the method descriptors, sends it to a
 * group of microagents in one call, and turns each reply into a named table through convertValue
 * and extractData.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.plugin.PluginResources;
import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.publisher.PublisherAgent;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.publisher.PublisherListener;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class ProxyHawkConsoleBase2
implements PublisherListener, MicroAgentListMonitorListener {

	/**
	 * Wrapped console base that the getters and the sync logic delegate to; it stays null when the
	 * no-argument constructor is used.
	 */
	private HawkConsoleBase m_hawkConsoleBase = null;
	private String m_domain;

	/**
	 * Only its identity matters: synchronizeHawkDomain, publishAgentAlive and publishAgentDead
	 * synchronize on this object, so the first agent pass and live agent events never run at the
	 * same time.
	 */
	private String mAgentListCheck = new String( "" );
	/**
	 * Gate for the event callbacks; false until synchronizeHawkDomain finishes its first pass, and
	 * events arriving before then are dropped rather than queued.
	 */
	private boolean mAgentListSyncDone = false;
	/**
	 * Names of agents whose microagents still await replay by synchronizeHawkDomain; only the
	 * presence of a key is tested, the stored value is never read.
	 */
	private Hashtable mAgentToBeSyncTable = new Hashtable();
    /**
     * Maps an agent name to the lock object held while its microagents are replayed; a microagent
     * event for a pending agent is forwarded only if it finds a lock here, and then waits on it.
     */
    private Hashtable mAgentInProcessingSyncTable = new Hashtable();
	/**
	 * Names of agents whose cached alerts still await replay; used by the alert callbacks the same
	 * way mAgentToBeSyncTable is used by the microagent callbacks.
	 */
	private Hashtable mAgentAlertToBeSyncTable = new Hashtable();
    /**
     * Maps an agent name to the lock held while its alerts are replayed, so alert and clear events
     * for that agent wait until the replay ends.
     */
    private Hashtable mAgentAlertInProcessingSyncTable = new Hashtable();

	private static String TRACE_CATEGORY = "HawkConsoleBase";

	private AgentManager mMicroAgentServer = null;

	private Trace mTrace;

	/**
	 * When true, getInputDataElementAndColNames refuses any method whose descriptor impact is 1 or
	 * 2 by throwing a HawkConsoleException.
	 */
	private boolean mInfoMethodOnly = false;

	/**
	 * When true, the per-reply trace line in invokeHawkMethodOnNetwork also prints the reply data.
	 */
	private boolean mEnableMethodInvocationOutputTracing = true;

	/**
	 * Leaves the console base, domain, trace and agent manager null; only the other constructor
	 * sets them and registers the listeners.
	 */
	public ProxyHawkConsoleBase2() {
	}

	/**
	 * Rejects a null console base before anything is stored. The agent manager fetched here is
	 * kept in mMicroAgentServer and reused for every group invocation.
	 */
	public ProxyHawkConsoleBase2(HawkConsoleBase hawkConsoleBase)
	{
		if ( hawkConsoleBase == null ) {
			System.out.println( "****** Input parameter 'hawkConsoleBase' is null" );
			throw new IllegalArgumentException( "Input parameter 'hawkConsoleBase' is null" );
		}

		m_domain = hawkConsoleBase.getDomain();
		m_hawkConsoleBase = hawkConsoleBase;
		mTrace = ContextControl.getTrace();

		mMicroAgentServer = getAgentManager();

		// Registration comes last, after all fields are set; events may arrive at once, but they
		// are dropped until synchronizeHawkDomain has run.
		m_hawkConsoleBase.registerPublisherListener( this );
		m_hawkConsoleBase.registerMicroAgentListMonitorListener( this );
	}

	public HawkConsoleBase getHawkConsoleBase()
	{
		return( m_hawkConsoleBase );
	}

	public String getDomain()
	{
		return m_domain;
	}

	/**
	 * Fetched from the console base on each call, unlike the copy kept in mMicroAgentServer.
	 */
	public AgentManager getAgentManager()
	{
		return( m_hawkConsoleBase.getTIBHawkConsole().getAgentManager() );
	}

	public AgentInstance getAgentInstance( String agentName )
	{
		return( m_hawkConsoleBase.getAgentInstance( agentName ) );
	}

	public MicroAgentID getMicroAgentID( String agentName, String microAgentName )
	throws HawkConsoleException
	{
	return( m_hawkConsoleBase.getMicroAgentID( agentName, microAgentName ) );
	}

/**
 * Scans the agent's status microagents and keeps each one whose display name equals the argument
 * exactly, so several instances sharing a display name all come back and an unmatched name gives
 * an empty list.
 */
public List getMicroAgentIDList( String agentName, String microAgentDisplayName )
	throws HawkConsoleException
	{
	ArrayList midList=new ArrayList();
	AgentInstance agentInst = m_hawkConsoleBase.getAgentInstance( agentName );
	  MicroAgentID[] MicroAgentList = agentInst.getStatusMicroAgents();
	  for (int j=0; j< MicroAgentList.length; j++)
	 {
		if (MicroAgentList[j].getDisplayName().equals(microAgentDisplayName)){
			midList.add(MicroAgentList[j]);
			}
	 }
	  return(midList);
	}

	public MicroAgentDescriptor getMicroAgentDescriptor( String agentName, String maName )
	throws HawkConsoleException, MicroAgentException
	{
		return( m_hawkConsoleBase.getMicroAgentDescriptor( agentName, maName ) );
	}

	public MicroAgentDescriptor getMicroAgentDescriptor( MicroAgentID microAgentID )
	{
		return( m_hawkConsoleBase.getMicroAgentDescriptor( microAgentID ) );
	}


	public NamedTabularData invokeHawkMethod( String agentName, String microAgentName, String methodName, NamedArray inputParameters )
	throws MicroAgentException, HawkConsoleException
	{
		return( m_hawkConsoleBase.invokeHawkMethod( agentName, microAgentName, methodName, inputParameters ) );
	}

	public void synchronizeHawkDomain() {
		// Takes the current trace from the context on each call, so a trace swapped in after
		// construction is used from here on.
		Trace t = ContextControl.getTrace();
		if (t != mTrace) {
			if (mTrace.isLevelOn(8)) {
				mTrace.log(8, "*** reset trace to " + t);
			}
			mTrace = t;
		}
		if (mTrace.isLevelOn(8)) {
			mTrace.log(8, "*** synchronizeHawkDomain " + getDomain());
		}

		// Holding the agent-list lock keeps publishAgentAlive and publishAgentDead out while every
		// known agent is marked pending in both tables and announced through
		// process_publishAgentAlive; a failure for one agent is logged and the loop goes on.
		synchronized (mAgentListCheck) {
			AgentInstance[] agents = m_hawkConsoleBase.getAllAgentInstances();
			if (mTrace.isLevelOn(8)) {
				mTrace.log(8, "Number of agents to sync = " + (agents != null ? agents.length : 0));
			}
			if (agents != null && agents.length > 0) {
				for (int i = 0; i < agents.length; i++) {
					AgentInstance ai = agents[i];
					AgentID agentID = ai.getAgentID();
					String agentName = agentID.getName();

					mAgentToBeSyncTable.put(agentName, "");
					mAgentAlertToBeSyncTable.put(agentName, "");

					try {
						process_publishAgentAlive(ai);
					} catch (Exception err) {
						mTrace.log( 8, "process_publishAgentAlive failed because of " + ai );
					}
				}
			}
			// Opening the gate inside the lock means a live agent event that was waiting on it is
			// forwarded after this pass, not during it; microagent and alert events for pending
			// agents are now gated by the pending tables instead.
			mAgentListSyncDone = true;
		}

		// Second pass, outside the list lock, replays state agent by agent. An agent that has died
		// since the first pass is dropped from both pending tables without any replay.
		Enumeration e = mAgentToBeSyncTable.keys();
		while (e.hasMoreElements()) {
			String agentName = (String) e.nextElement();

			if( !m_hawkConsoleBase.isAgentAlive( agentName ) ) {
				if (mTrace.isLevelOn(8)) {
					mTrace.log(8, "*** dead agent " + agentName);
				}
				mAgentToBeSyncTable.remove(agentName);
				mAgentAlertToBeSyncTable.remove(agentName);
				continue;
			}

			if (mTrace.isLevelOn(8)) {
				mTrace.log(8, "*** sync agent " + agentName);
			}

            // new String creates a distinct object for each agent, so each agent gets its own
            // lock; putting it in the table lets onMicroAgentAdded and onMicroAgentRemoved find it
            // and wait until this agent's microagents are replayed.
            Object lock = new String("");
            mAgentInProcessingSyncTable.put( agentName, lock);
			synchronized (lock) {
				AgentInstance agentInst = m_hawkConsoleBase.getAgentInstance( agentName );
				  MicroAgentID[] MicroAgentList = agentInst.getStatusMicroAgents();
				  for (int j=0; j< MicroAgentList.length; j++)
				  {
					process_microagentAdded(agentName, MicroAgentList[j] );
				}

				// Both entries are removed while the lock is still held, so when a waiting event
				// gets the lock the agent is no longer pending, and later events for it are
				// forwarded without any lock.
				mAgentInProcessingSyncTable.remove(agentName);
				mAgentToBeSyncTable.remove(agentName);
			}

			// A fresh lock for the alert phase, so alert callbacks wait on this phase only and not
			// on the microagent one.
			lock = new String("");
			if (mTrace.isLevelOn(8)) {
				mTrace.log(8, "*** sync alerts on agent " + agentName);
			}
            mAgentAlertInProcessingSyncTable.put(agentName, lock);
			synchronized (lock) {
                // The active alert cache is keyed by agent name and holds a Vector of
                // PublisherAlert; an agent with no entry has no alerts to replay.
                Vector alerts = (Vector)m_hawkConsoleBase.getActiveAlertCache().get(agentName);
				if (alerts != null) {
					Enumeration e2 = alerts.elements();
					while( e2.hasMoreElements() ) {
						PublisherAlert a = (PublisherAlert)e2.nextElement();
                        process_publishAlert(agentName, a);
					}
				}

				mAgentAlertInProcessingSyncTable.remove(agentName);
				mAgentAlertToBeSyncTable.remove(agentName);
			}
		}

		if (mTrace.isLevelOn(8)) {
			mTrace.log(8, "*** synchronizeHawkDomain " + getDomain() + " DONE");
		}
	}

	public void publisherStartup()
	{
		/* Not supported */
		return;
	}


	public void publisherShutdown()
	{
		/* Not supported */
		return;
	}

	/**
	 * Before the first sync pass the alert is dropped. For an agent still pending alert replay,
	 * the alert is forwarded only once the replay lock is found, after waiting for the replay to
	 * finish; if the replay has not started yet it is not forwarded here, and the replay later
	 * reads the active alert cache instead.
	 */
	public void publishAlert( PublisherAlert inPublisherAlert )
	{
        if (mAgentListSyncDone) {
			AgentInstance agentInst = inPublisherAlert.mAgentInstance;
			String agentName = agentInst.getAgentID().getName();
			Object lock = null;
			if( mAgentAlertToBeSyncTable.get(agentName) != null ) {
				if( (lock=mAgentAlertInProcessingSyncTable.get(agentName)) != null ) {
					synchronized (lock) {
                        process_publishAlert(agentName, inPublisherAlert);
					}
				}
			}
			else {
                process_publishAlert(agentName, inPublisherAlert);
			}
        }
		return;
	}
	protected abstract void process_publishAlert( String agentName, PublisherAlert alert );


	/**
	 * Same gating as publishAlert, using the alert tables, applied to alert clears.
	 */
	public void publishAlertClear( AgentID inAgentID, PublisherAlert inPublisherAlert, String inReason)
	{
        if (mAgentListSyncDone) {
			String agentName = inAgentID.getName();
			Object lock = null;
			if( mAgentAlertToBeSyncTable.get(agentName) != null ) {
				if( (lock=mAgentAlertInProcessingSyncTable.get(agentName)) != null ) {
					synchronized (lock) {
                        process_publishAlertClear(agentName, inPublisherAlert, inReason);
					}
				}
			}
			else {
                process_publishAlertClear(agentName, inPublisherAlert, inReason);
			}
        }
		return;
	}
	protected abstract void process_publishAlertClear( String agentName, PublisherAlert alert, String reason );


	/**
	 * Runs under the agent-list lock so it cannot overlap the first pass of synchronizeHawkDomain;
	 * the event is dropped if that pass has not completed.
	 */
	public void publishAgentAlive( PublisherAgent inPublisherAgent )
	{
		synchronized (mAgentListCheck) {
			AgentInstance agentInst = inPublisherAgent.mAgentInstance;
			if (mAgentListSyncDone) {
				process_publishAgentAlive(agentInst);
			}
		}
		return;
	}
	protected abstract void process_publishAgentAlive( AgentInstance agentInstance );


	/**
	 * Same locking and gating as publishAgentAlive, applied to dead agents.
	 */
	public void publishAgentDead( PublisherAgent inPublisherAgent )
	{
		synchronized (mAgentListCheck) {
			if (mAgentListSyncDone) {
				process_publishAgentDead(inPublisherAgent.mAgentInstance);
			}
		}
		return;
	}
	protected abstract void process_publishAgentDead( AgentInstance agentInstance );


	/**
	 * Microagent events use the microagent tables: forwarded at once for an agent that is not
	 * pending, after the replay lock for one being replayed, and not at all for one still pending
	 * whose replay has not begun, since that replay will list its microagents from
	 * getStatusMicroAgents.
	 */
	public void onMicroAgentAdded (MicroAgentListMonitorEvent ev)
	{
		MicroAgentID maID = ev.getMicroAgentID();
		String agentName = ev.getAgentInstance().getAgentID().getName();

        if (mAgentListSyncDone) {
			Object lock = null;
			if( mAgentToBeSyncTable.get(agentName) != null ) {
				if( (lock=mAgentInProcessingSyncTable.get(agentName)) != null ) {
					synchronized (lock) {
						process_microagentAdded(agentName, maID);
					}
				}
			}
			else {
				process_microagentAdded(agentName, maID);
			}
        }

		return;
	}
	protected abstract void process_microagentAdded( String agentName, MicroAgentID microAgentID );


	/**
	 * Same gating as onMicroAgentAdded, applied to removals.
	 */
	public void onMicroAgentRemoved (MicroAgentListMonitorEvent ev)
	{
		MicroAgentID maID = ev.getMicroAgentID();
		String agentName = ev.getAgentInstance().getAgentID().getName();

        if (mAgentListSyncDone) {
			Object lock = null;
			if( mAgentToBeSyncTable.get(agentName) != null ) {
				if( (lock=mAgentInProcessingSyncTable.get(agentName)) != null ) {
					synchronized (lock) {
						process_microagentRemoved(agentName, maID);
					}
				}
			}
			else {
				process_microagentRemoved(agentName, maID);
			}
        }

		return;
	}
	protected abstract void process_microagentRemoved( String agentName, MicroAgentID microAgentID );

	public NamedTabularData getClusterInfo()
	{
		return( m_hawkConsoleBase.getClusterInfo() );
	}

	public NamedTabularData getAgentsInACluster( String cluster )
	{
		return( m_hawkConsoleBase.getAgentsInACluster(cluster) );
	}

	public AgentInstance[] getAllAgentInstances()
	{
		return( m_hawkConsoleBase.getAllAgentInstances() );
	}

	public Hashtable getActiveAlertCache()
	{
		return( m_hawkConsoleBase.getActiveAlertCache() );
	}


	/**
	 * Finds the method by name in the microagent's descriptor and returns a two-element array:
	 * result column names at index 0 and argument DataElements at index 1, null when the method
	 * takes no arguments. Returns null when there is no descriptor, and throws
	 * HawkConsoleException when the method is absent or refused under mInfoMethodOnly.
	 */
	private Object[] getInputDataElementAndColNames( MicroAgentID microAgentID, String inMethodName, Object inParameters )
	throws MicroAgentException, HawkConsoleException
	{
		// Before MethodInvocation ,need to deal with inMethodName and inParameters
	DataDescriptor[] argDataDesc=null;
	DataDescriptor retDataDesc=null;

	int TotalArg=0;
	int n=0;
	Class cObject;
	String[] colNames=null;
	String[] argNames=null;

        MicroAgentDescriptor microAgentDesc = getMicroAgentDescriptor( microAgentID );
        if (microAgentDesc == null) {
            if (mTrace.isLevelOn(8)) {
                mTrace.log(8, "MicroAgentDescriptor is null for " + microAgentID);
            }
            return null;
        }
	MethodDescriptor[] methodDesc = microAgentDesc.getMethodDescriptors();
	boolean found = false;
	for (n = 0; n < methodDesc.length; n++)
	{
	  String mName = methodDesc[n].getName();
	  if (mName.equals(inMethodName))
	  {
            found = true;
			if (mInfoMethodOnly) {
				int impact = methodDesc[n].getImpact();
				if (impact == 1 || impact == 2) {
					throw new HawkConsoleException( PluginResources.getResources().getFormattedString
								( 352, new String[] { microAgentID.getName(), inMethodName } ) );
				}
			}

	    // Argument names are kept in descriptor order; that order later decides how values are
	    // pulled out of a NamedArray.
	    argDataDesc = methodDesc[n].getArgumentDescriptors();
            TotalArg = (argDataDesc == null ? 0 : argDataDesc.length);
       	    if (TotalArg > 0) {
	    	            argNames = new String[argDataDesc.length];
	    	            for (int m = 0; m < argDataDesc.length; m++) {
	    	              argNames[m] = argDataDesc[m].getName();
	    	            }
	             }
	    retDataDesc = methodDesc[n].getReturnDescriptor();
	    // Column names come from the return descriptor: a tabular one gives its columns, a
	    // composite one gives one column per element, any other descriptor gives one column under
	    // its own name, and a missing return descriptor leaves colNames null.
	    if (retDataDesc instanceof TabularDataDescriptor) {
	        colNames = ((TabularDataDescriptor) retDataDesc).getColumnNames();
	    	if (colNames == null) {
	    		mTrace.log(8, "colNames is NULL, retDataDesc=" + retDataDesc);
	    	}
	    } else if (retDataDesc instanceof CompositeDataDescriptor) {
	        DataDescriptor dd[] =
	                ( (CompositeDataDescriptor) retDataDesc).
	                getElementDescriptors();
	            colNames = new String[dd.length];
	      for (int i=0; i<dd.length; i++) {
	        colNames[i] = dd[i].getName();
	      }
	    } else if (retDataDesc instanceof DataDescriptor) {
	        colNames = new String[1];
	    	colNames[0] = retDataDesc.getName();
	    }
	    break;
	   }
	}
        if (!found) {
            throw new HawkConsoleException(PluginResources.getResources().getFormattedString
		(346, new String[]{microAgentID.getName(), inMethodName}));
        }

        Object[] Value=null;
	    // Supplied values are used only when the method takes arguments. An Object[] is taken by
	    // position, a NamedArray is reordered by argNames, and any other type is logged and
	    // treated as no values, so each argument is then built from a null value.
	    if ((TotalArg > 0) && (inParameters != null))
	    {
	      if (inParameters instanceof Object[])
	        Value = (Object[])inParameters;
	      else if (inParameters instanceof NamedArray)
	      {
	        Value = ((NamedArray)inParameters).extractOrderedArray(argNames);
	      }
	      else
	      {
              mTrace.log(8, "inParameters class=" + inParameters.getClass().getName());
	      }
        }

    DataElement[] Darray=null;
    if (TotalArg != 0)
    {

          Darray= new DataElement[TotalArg];
          for (int m=0;m < argDataDesc.length;m++)
          {
            String ArgName=argNames[m];
            String ArgType=argDataDesc[m].getType();
            Object ArgVal=(Value == null? null:Value[m]);

            if (mTrace.isLevelOn(8)) {
            	mTrace.log(8, "Arg: " + ArgName + "=" + ArgVal + " (" + ArgType + ")");
            }
            try
	    {
	      // Each argument's type name is loaded as a class and the value converted to it; if the
	      // class cannot be loaded the error is logged and that slot of Darray stays null.
	      cObject=Class.forName(ArgType);
	      Object mobject=convertValue(cObject,ArgVal);
	      Darray[m]=new DataElement( argDataDesc[m].getName(), mobject );
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
	      mTrace.log(4, TRACE_CATEGORY, 347,
	    		  PluginResources.getResources().getFormattedString
	                                        (347,
	                                         new String[] { ArgType }), e);
	    }
	  } //end for
   }

   return(new Object[] {colNames, Darray} );
	}


		/**
		 * Turns one reply payload into a named table with the given columns. A
		 * MicroAgentException, either as the payload or inside MicroAgentData, is rethrown so the
		 * caller can mark that reply as failed. Returns null for a null payload, null column
		 * names, an error while filling cells, or a payload shape it cannot map.
		 */
		private NamedTabularData extractData(Object mobj, String[] colNames)
		    throws MicroAgentException {

			if (mobj == null) {
				mTrace.log(8, "extractData mobj == null");
				return null;
			}
		    if (mobj instanceof MicroAgentException) {
		      throw (MicroAgentException) mobj;
		    }

		    if (mobj instanceof MicroAgentData) {
		      Object val = ( (MicroAgentData)mobj).getData();
		      if (val instanceof MicroAgentException) {
	            throw (MicroAgentException) val;
		      }
			}

		    if (colNames == null) {
		      mTrace.log(4, 341,
		          PluginResources.getResources().getString(341))
		          ;
		      return null;
		    }

		    int n = colNames.length;
		    // idx maps each position in the reply to its column; every entry starts at -1, meaning
		    // not yet resolved.
		    int[] idx = new int[n];
		    for (int i = 0; i < n; i++) {
		      idx[i] = -1;
		    }

		    // A composite reply becomes one row, with each element placed in the column whose name
		    // matches its own, so element order does not matter. With columns {A, B} and elements
		    // named B then A, idx becomes {1, 0} and the row is {valueA, valueB}. An element
		    // matching no column is logged and skipped, leaving nulls.
		    if (mobj instanceof CompositeData) {
		      DataElement[] retval = ( (CompositeData) mobj).getDataElements();
		      int rn = retval.length;
		      Object[] row = new Object[n];
		      if (retval != null) {
		        try {
		          for (int i = 0; i < n && i < rn; i++) {
		            if (idx[i] < 0) {
		              String name = retval[i].getName();
		              //have to locate the index for i before put the val in the row
		              idx[i] = findColIndex(name, colNames);
		              if (idx[i] < 0) {
		                mTrace.log(8, 342,
		                           PluginResources.getResources().getFormattedString
		                           (342,
		                            new String[] {name }));
		                continue;
		              }
		            }
		            row[idx[i]] = retval[i].getValue();
		          }
		          return new NamedTabularData(colNames, new Object[][] {row}
		              );
		        }
		        catch (Exception e) {
		          mTrace.log(4, TRACE_CATEGORY,
		                     343,
		                     PluginResources.getResources().getFormattedString
		                     (343,
		                      new String[] {e.toString()}), e);
		          return null;
		        }
		      }
		    }
		    else if (mobj instanceof TabularData) {
		      // A tabular reply becomes one output row per input row. Positions are resolved by
		      // name on the first row and reused for later rows, so every row is expected to list
		      // its elements in the same order; a position whose name matched no column is looked
		      // up again on each row, and positions beyond the column count are ignored.
		      DataElement[][] d = ( (TabularData) mobj).getAllDataElements();
		      Object[][] table = d == null ? new Object[0][n] : new Object[d.
		          length][n];
		      if (d != null) {
		        try {
		          for (int k = 0; k < d.length; k++) {
		            for (int p = 0; p < d[k].length && p < idx.length; p++) {
		              if (idx[p] < 0) {
		                // column not resolved yet
		                String name = d[k][p].getName();
		                idx[p] = findColIndex(name, colNames);
		                if (idx[p] < 0) {
		                  mTrace.log(8, 342,
		                             PluginResources.getResources().
		                             getFormattedString(342,
		                               new String[] {name}));
		                  continue;
		                }
		              }
		              table[k][idx[p]] = d[k][p].getValue();
		            }
		          }
		          return new NamedTabularData(colNames, table);

		        }
		        catch (Exception e) {
		          mTrace.log(4, TRACE_CATEGORY,
		                     343,
		                     PluginResources.getResources().getFormattedString
		                     (343,
		                      new String[] {e.toString()}), e);
		          return null;
		        }
		      }
		    }
		    else {
		    	// Any other payload is accepted only against a single column: it becomes a
		    	// one-cell table, unwrapped from MicroAgentData when needed; with more columns it
		    	// is logged and null is returned.
		    	if (n == 1) {	// only one column in table
		    		Object val = mobj;
		    		if (mobj instanceof MicroAgentData) {
		    			val = ((MicroAgentData)mobj).getData();
		    			mTrace.log(8, "MOBJ is MicroAgentData val=" + val);
		    		}
		        	return new NamedTabularData(colNames, new Object[][] {{val}});
		        }
		    	else {
		    		mTrace.log(8, "Unaccetable result class " + mobj.getClass().getName() + " mobj=" + mobj);
		    	}
		    }
		    return null;
		  }

		/**
		 * Coerces a value to the argument class. A value already of that class passes through and
		 * String targets use toString. For Boolean, Integer, Long, Double and BigInteger, strings
		 * are parsed with unparsable text giving false or zero, numbers are converted, booleans
		 * give 1 or 0, and characters give their decimal digit. For Integer, "42" gives 42, "abc"
		 * gives 0, TRUE gives 1, '7' gives 7 and 'x' gives -1. Other target classes or source
		 * types yield null.
		 */
		private Object convertValue(Class inType, Object inValue)
		  {
		    Object Result=null;

		    // A missing value becomes an empty string, so numeric targets end up as zero, Boolean
		    // as false and String as an empty string.
		    if (inValue == null) {
		      inValue = new String("");
		    }

		    if (inType.isInstance(inValue))
		    {
		      Result = inValue;
		    }
		    else
		    if (inType.equals(String.class))
		    {
		      Result = inValue.toString();
		    }
		    else
		    if (inType.equals(Boolean.class))
		    {
		      if (inValue instanceof String)
		        Result = new Boolean( (String) inValue);
		      else
		        Result = Boolean.FALSE;
		    }
		    else
		    if (inType.equals(Integer.class))
		    {
		      if (inValue instanceof String)
		      {
		        try { Result= Integer.valueOf( (String) inValue); }
		        catch (NumberFormatException e) { Result = new Integer(0); }
		      }
		      else
		      if (inValue instanceof Number)
		        Result= new Integer(((Number)inValue).intValue());
		      else
		      if (inValue instanceof Boolean)
		        Result= ( (Boolean) inValue).booleanValue() ? new Integer(1) : new Integer(0);
		      else
		      if (inValue instanceof Character)
		        Result= new Integer(Character.digit(((Character)inValue).charValue(),10));
		    }
		    else
		    if (inType.equals(Long.class))
		    {
		      if (inValue instanceof String)
		      {
		        try { Result= Long.valueOf( (String) inValue); }
		        catch (NumberFormatException e) { Result = new Long(0L); }
		      }
		      else
		      if (inValue instanceof Number)
		        Result= new Long(((Number)inValue).longValue());
		      else
		      if (inValue instanceof Boolean)
		        Result= ( (Boolean) inValue).booleanValue() ? new Long(1L) : new Long(0L);
		      else
		      if (inValue instanceof Character)
		        Result= new Long(Character.digit(((Character)inValue).charValue(),10));
		    }
		    else
		    if (inType.equals(Double.class))
		    {
		      if (inValue instanceof String)
		      {
		        try { Result= new Double((String)inValue); }
		        catch (NumberFormatException e) { Result = new Double(0.0); }
		      }
		      else
		      if (inValue instanceof Number)
		        Result= new Double(((Number)inValue).doubleValue());
		      else
		      if (inValue instanceof Boolean)
		        Result= ( (Boolean) inValue).booleanValue() ? new Double(1.0) : new Double(0.0);
		      else
		      if (inValue instanceof Character)
		        Result= new Double(Character.digit(((Character)inValue).charValue(),10));
		    }
		    else
		    if (inType.equals(BigInteger.class))
		    {
		      if (inValue instanceof String)
		      {
		        try {
		          Result= new BigInteger((String) inValue);
		        }
		        catch (NumberFormatException e) {
		          Result = BigInteger.valueOf(0L);
		        }
		      }
		      else
		      if (inValue instanceof Number)
		        Result= BigInteger.valueOf(((Number)inValue).longValue());
		      else
		      if (inValue instanceof Boolean)
		        Result= ( (Boolean) inValue).booleanValue() ? BigInteger.valueOf(1L) :
		            BigInteger.valueOf(0L);
		      else
		      if (inValue instanceof Character)
		        Result= BigInteger.valueOf(Character.digit(((Character)inValue).
		            charValue(),
		            10));
		    }
		    return( Result );
		  }


	/**
	 * Linear, case-sensitive search; -1 when no column matches, which both callers in extractData
	 * treat as a cue to skip that element.
	 */
	private int findColIndex(String name, String[] colNames) {
		for (int i = 0; i < colNames.length; i++) {
			if (name.equals(colNames[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Invoke Hawk Method on Network (a group of microAgents support same Method)
	 * @throws MicroAgentException if the MicroAgent failed to invoke request
	 * @throws HawkConsoleException
	 */

	public NamedTabularData[] invokeHawkMethodOnNetwork( final MicroAgentID[] microAgentIDs,
                                              String methodName,
					                          NamedArray inputParameters
					                          )
	throws MicroAgentException, HawkConsoleException {
		// A null or empty id array returns null, not an empty array.
		if (microAgentIDs == null || microAgentIDs.length == 0) {
			return null;
		}

		if (mTrace.isLevelOn(8)) {
			mTrace.log(8, "invokeHawkMethodOnNetwork: method=" + methodName +
				" inputs=" + inputParameters + " on mid count=" + microAgentIDs.length);
		}

		DataElement[] Darray=null;
		String[] colNames=null;

		// Use the first MID that yields the colnames and input parameter DataElement array
		try {
			// Argument elements and column names come from the first id whose lookup returns a
			// result and are reused for all ids, so the group is assumed to share one method
			// signature. Lookup exceptions are swallowed and the next id is tried; if none
			// succeeds, the call goes out with no arguments and null column names.
			for (int i = 0; i < microAgentIDs.length; i++) {
				Object[] tmp = null;
				try {
					tmp = getInputDataElementAndColNames( microAgentIDs[i], methodName, inputParameters );
				} catch (Exception ignore) {
				}
				if (tmp != null) {
					colNames = (String[])tmp[0];
					if (colNames == null) {
						if (mTrace.isLevelOn(8)) {
							mTrace.log(8, "colNames is null on: " + microAgentIDs[i]);
						}
					}
					Darray = (DataElement[])tmp[1];
					break;
				}
			}
		} catch (Exception ignore) {
		}

		// Used only to name the source in the failure trace message further down.
		MicroAgentID microAgentID=microAgentIDs[0];
		MethodInvocation mInv=new MethodInvocation(methodName,Darray);
		MicroAgentData[] reply= null;

    	// create return array
    	NamedTabularData[] rr = null;
    	ArrayList retMidList = new ArrayList();

		// One group call sends the same invocation to every id; the reply array may be shorter
		// than the id array.
		reply = mMicroAgentServer.groupOp( microAgentIDs, mInv );
		if (mTrace.isLevelOn(8)) {
			mTrace.log(8, "reply: len=" + reply.length + " colNames =" + colNames);
		}

	    rr = new NamedTabularData[reply.length];

	    for (int ii = 0; ii < reply.length; ii++) {
	    	MicroAgentData mData = reply[ii];
	    	MicroAgentID mid = mData.getSource();

        	// Replying ids are recorded only when the columns are unknown, because that is the
        	// only case in which the padding step below uses them.
        	if (colNames == null) { // sometimes colNames is null, so keep the ones returned in retMidList
        		retMidList.add(mid);
        	}

        	if (mTrace.isLevelOn(8)) {
        		mTrace.log(8, "Received sync data from Agent: " + mid.getAgent().getName()
            		+ " MicroAgent: " + mid.getName() + " Method: " + methodName +
            		(mEnableMethodInvocationOutputTracing ? " Data:" + mData.getData() : ""));
        	}
	        Object mobj = mData.getData();
			try {
				NamedTabularData d = extractData(mobj, colNames);
				// A null table from extractData becomes an empty table, so each reply still
				// carries its agent and microagent attributes.
				if (d == null) { // HAWK returned nothing
					// create an empty hawk table for the UI
					d = new NamedTabularData(colNames, new Object[0][0]);
				}
				// MicroAgentName joins display name and instance with a colon, so display name
				// Process with instance 2 gives "Process:2".
				d.setTableAttr("AgentName", mid.getAgent().getName());
				d.setTableAttr("MicroAgentName", mid.getDisplayName() + ":" + mid.getInstance() );
				d.setTableAttr("hasError", new Boolean(false));
				rr[ii] = d;
			} catch (MicroAgentException e) {
				// A MicroAgentException for one reply is captured as a one-column "Exception"
				// table with hasError true, so the other replies are still returned; any other
				// exception aborts the whole call as a HawkConsoleException.
				NamedTabularData d = new NamedTabularData(new String[] {new String( "Exception" )}, new Object[][] { { e } });
				d.setTableAttr("AgentName", mid.getAgent().getName());
				d.setTableAttr("MicroAgentName", mid.getDisplayName() + ":" + mid.getInstance() );
				d.setTableAttr("hasError", new Boolean(true));
				rr[ii] = d;

				if (mTrace.isLevelOn(8)) {
					mTrace.log(8,
						   PluginResources.getResources().getFormattedString
						   (302,
							new String[] {microAgentID.getName(), methodName,
							e.toString()}));
				}
			}
			catch (Exception e) {
				mTrace.log(8, "extractData() returned exception:" + e, e);
				throw new HawkConsoleException("extractData() failed because of " + e, e);
			}
		}

	    // When the columns are unknown and fewer replies than ids came back, the result is padded
	    // to one entry per id: replies keep their order at the front and an empty table follows
	    // for each id that did not reply. Ids {m0, m1, m2} with replies from m0 and m2 give {reply
	    // m0, reply m2, empty for m1}. With known columns a short reply array is returned as it
	    // is.
	    if ((colNames == null) && (rr.length != microAgentIDs.length)) {
	    	if (mTrace.isLevelOn(8)) {
	    		mTrace.log(8, "colNames is NULL, reply is short");
	    	}

	    	// reply length is different from input while colNames is null:
	    	// pad the result with empty tables for the MIDs that did not reply
	    	NamedTabularData[] r = new NamedTabularData[microAgentIDs.length];
	    	for (int k = 0; k < rr.length; k++) {
				r[k] = rr[k];
			}
	    	int n = rr.length;
	    	for (int k = 0; k < microAgentIDs.length; k++) {
	    		MicroAgentID mid = microAgentIDs[k];
	    		if (!retMidList.contains(microAgentIDs[k])) {
					// create an empty hawk table for the UI
					NamedTabularData d = new NamedTabularData();
					d.setTableAttr("AgentName", mid.getAgent().getName());
				    d.setTableAttr("MicroAgentName", mid.getDisplayName() + ":" + mid.getInstance() );
				    d.setTableAttr("hasError", new Boolean(false));
	    			r[n++] = d;
				}
			}
			rr = r;
	    }

		return rr;
	}
}
