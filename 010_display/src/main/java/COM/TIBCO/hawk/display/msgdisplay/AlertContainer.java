package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RuleBaseID;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Defines the container for Alerts sent from the Remote Agent
*/

public final class AlertContainer
{
	static final String		CNAME = AlertContainer.class.getName();
	/**
	 * Total number of alerts in the container.
	*/
	int	_totalAlerts = 0;

	public static long		_alertClearCount = 0L;

	/**
	 * Vector that holds all the alerts (AlertDisplayData).
	*/
	Vector		_alertData;

	/**
 	 * Keeps the Vector of Alerts for each Agent, hashed by AgentIdentifier.
	*/
	Hashtable	_agentAlerts;

	/**
 	 * No of milliseconds in a minute.
	*/	
	private  static int		SECONDS_IN_MINUTE = 60000;

	/**
 	 * Interval in minutes to check if any Messages to be purged, default is set to 15.
	*/	
	private  static	int		SLEEP_INTERVAL = 15;

	/**
 	 * Purge interval in minutes as requested by the ForceGC property, default is set to 15.
	*/	
	private  static	int		GC_IN_MINUTE = 15;


	/**
 	 * Messages cnt should be checked before attempting to purge Messages.
	*/	
	private	static int 		MAX_MESSAGES = 250;

	/**
	 * MessageDisplayHandler instance used for classes to gain access to other classes.
	*/
	private MessageDisplayHandler	_msgDisplayHandler;

	private	Thread			_msgPurger;

	private int				_unReadActiveCount = 0;

	/**
 	 * Instantiates a new Container and starts the thread that purges Messages.
	 * @param mdh MessageDisplayHandler used to access the other display classes.
	 */
  	public AlertContainer( MessageDisplayHandler mdh )
  	{
		_alertData = new Vector( 250 );
		_agentAlerts = new Hashtable( 300 );

		_msgDisplayHandler = mdh;
		_msgPurger = new Thread(new MsgPurger(mdh), "MsgPurger");

		// ForceGC property overrides the purge interval in minutes
		String soGC = System.getProperty("ForceGC");
		if (soGC != null) {
			try {
				GC_IN_MINUTE = Integer.parseInt(soGC);
			}
			catch (NumberFormatException nfe) {
				// ignore
			}
		}
		// Because these fields are static and shared by every instance, the bounds are checked
		// against the current SLEEP_INTERVAL. A ForceGC of 5 gives a 5-minute purge cycle, while
		// 0, 40 or a non-number falls back to SLEEP_INTERVAL (15 by default).
		if (GC_IN_MINUTE < 1 || GC_IN_MINUTE > SLEEP_INTERVAL) {
			GC_IN_MINUTE = SLEEP_INTERVAL;
		}
		// The purge thread sleeps for SLEEP_INTERVAL, so this makes the ForceGC value the real
		// wake-up period.
		SLEEP_INTERVAL = GC_IN_MINUTE;

		// The purger starts only after the interval is settled, so its first sleep already uses
		// the final value.
		_msgPurger.start();
	}

	private static AlertGeneratedComparator		comparator = new AlertGeneratedComparator( 0 );
	private static QuickSorter					sorter = new QuickSorter( comparator );
	private static BinarySearcher				searcher = new BinarySearcher( comparator );

	/**
 	 * Returns all Alerts received for this Agent.
	 * @param agentID Identifer of the Agent in question.
	 * @return Vector containing the Alerts, if Agent has no alerts, an empty Vector.
	*/
	public Vector getAgentAlerts( AgentIdentifier agentID )
	{
		Vector			agAlerts = null;

		// A lookup for an unknown agent stores a new empty list, so that agent then has an entry
		// in the table.
		if( (agAlerts = (Vector)_agentAlerts.get( agentID )) == null )
		{
			agAlerts = new Vector();
			_agentAlerts.put( agentID, agAlerts );
		}

		return agAlerts;
	}
	
	/**
 	 * Adds an Alert into the container.
	 * Uses a sort/search technique to keep vectors sorted for binary search.
	 * @param agentID AgentIdentifier defining the Agent.
	 * @param alert Alert to add.
	*/
	public synchronized void add( AgentIdentifier agentID, AlertDisplayData alert )
	{
		AlertDisplayData	aData;
		Vector				agAlerts = null; 

		// check if same alert coming from the same agent
		if( (agAlerts = (Vector)_agentAlerts.get( agentID )) != null )
		{
			int			size = agAlerts.size();

			for( int i = 0; i < size; i++ )
			{
				aData = (AlertDisplayData)agAlerts.elementAt( i );
				// A resend of an existing alert ID marks the earlier copy as purged and duplicate,
				// but the new alert is still inserted below. This leaves both copies until the
				// purger drops the duplicate.
				if( aData.getAlertID().equals(alert.getAlertID()) )
				{
					// purge the old one and mark it as duplicate
					aData.purge();
					aData.markAsDuplicate();
					break;
				}
			}
		}
		else
		{
			agAlerts = new Vector();
			_agentAlerts.put( agentID, agAlerts );
		}

 		// Retransmitted alerts go to their sorted position by the generated comparator. New alerts
 		// go to the front, so the list stays newest first.
 		if( agAlerts.size() > 0 && alert.isRetransmittedAlert() )
		{
			int			indx = searcher.locateIndex( agAlerts, alert );

			agAlerts.insertElementAt( alert, indx );
		}
		else
		{
			agAlerts.insertElementAt( alert, 0 );
		}

		// also add to the global list, sorted if retransmitted, else at the front
		if( _alertData.size() > 0 && alert.isRetransmittedAlert() )
		{
			int			idx = searcher.locateIndex( _alertData, alert );

			_alertData.insertElementAt( alert, idx );
		}
		else
		{
			_alertData.insertElementAt( alert, 0 );
		}

		_totalAlerts++;

		// _alertClearCount rises on every add and on each single-alert clear. clearAll() never
		// resets it.
		_alertClearCount++;
	}

	/**
 	 * Replaces the Alerts of the Agent with the given Alerts, sorted.
	 * @param agentID AgentIdentifier defining the Agent.
	 * @param alerts Array of Alerts to add.
	*/
	public synchronized void add( AgentIdentifier agentID, AlertDisplayData[] alerts )
	{
		// remove all old instances from the global vector
		// and old Agent list setting alert counts
		removeAllFromGlobal( agentID );
		Vector			agAlerts = null;
		if( (agAlerts = (Vector)_agentAlerts.get( agentID )) != null )
			agAlerts.removeAllElements();

		Vector		v = sorter.sortAsVector( alerts );
		_totalAlerts += v.size();

		// The sorted copy replaces the agent's list; the emptied old Vector is no longer
		// referenced from the table.
		_agentAlerts.put( agentID, v );

		insertGlobal( v, agentID );
	}

	/**
 	 * Adds a list of Alerts to the global list from the Agent list
	 * Assumes that the Agent list is cleared of the alerts and adds the entire list,
	 * to the global list, for the sake of binary search. This call does not go through the
	 * clear() method, and does not set counts, alerts are assumed to be in correct state.
	 * @param v Vector of AlertDisplayData objects.
	 * @param agentID AgentIdentifier defining the Agent.
 	 * @see #removeAllFromGlobal
	*/
	public synchronized void insertGlobal( Vector v, AgentIdentifier agentID )
	{
		AlertDisplayData	alert;

		// When the global list is empty, each element is appended. The result keeps v in
		// order, e.g. [a,b,c] stays [a,b,c].
		if( _alertData.size() == 0 )
		{
			for( int i = 0; i < v.size(); i++ )
				_alertData.addElement( v.elementAt(i) );
		}
		else
		{
			for( int i = 0; i < v.size(); i++ )
			{
				alert = (AlertDisplayData)v.elementAt( i );
				// Otherwise each alert is placed by binary search, which relies on _alertData
				// already being in comparator order.
				int			idx = searcher.locateIndex( _alertData, alert );
				_alertData.insertElementAt( alert, idx );
			}
		}
	}

	/**
 	 * Removes all Alerts from the global list for the specified Agent.
	 * @param agentID AgentIdentifier defining the Agent whose alerts are removed.
	 * @see #insertGlobal
	 *
	*/
	public synchronized void removeAllFromGlobal( AgentIdentifier agentID )
	{
		int			size = _alertData.size();
		Vector		aliveAlerts = new Vector( size );
		AlertDisplayData	alert;

		for( int i = 0; i < size ; i++ )
		{
			alert = (AlertDisplayData)_alertData.elementAt(i);

			// Each matching alert lowers _totalAlerts here, so callers must not decrement it
			// again.
			if( alert.getAgentID().equals(agentID) )
				_totalAlerts--;
			else
				aliveAlerts.addElement( alert );
   		}

		// The global list is rebuilt without the agent's alerts instead of being edited in place.
		_alertData = aliveAlerts;
	}

	/**
 	 * Clears one/all outstanding alerts for this Agent.
	 * @param alertID Identifer of the Alert in question, if null, all old alerts are cleared.
	 * @param agentID Identifer of the Agent in question.
	 * @param clrReason Reason string used to clear, if agent initiated, unless application initiated, can be empty string.
	 * @return A Vector of alerts cleared, can be empty.
	 * @see #clearAll
	*/
	public synchronized Vector clear( AgentIdentifier agentID, Long alertID, String clrReason )
	{
		// A clear-all call (null alertID) does not count toward _alertClearCount.
		if( alertID != null ) _alertClearCount++;

		AlertDisplayData	aData = null;
		Vector				agAlerts = null;
		Vector				clearVec = new Vector( 10 );

		if( (agAlerts = (Vector)_agentAlerts.get( agentID )) != null )
		{
			int				total = agAlerts.size();

			for( int i = 0; i < total; i++ )
			{
				aData = (AlertDisplayData)agAlerts.elementAt( i );

				if( alertID == null )
				{	
					// clear ALL alerts
					if( aData.isActive() )
					{
						aData.clear( clrReason );
						clearVec.addElement( aData );
					}
				}
				else 
				if( aData.getAlertID().equals(alertID) )
				{
					// If the matching alert is already inactive, the method returns at once with
					// no alert cleared, and any later entries with that ID are not examined.
					if (!aData.isActive()) {
						return clearVec;
					}
					aData.clear( clrReason );
					clearVec.addElement( aData );
				}
			}
		}

		return clearVec;
	}

	/**
 	 * Clears all outstanding alerts for this Agent.
	 * @param aId Identifer of the Agent in question.
	 * @param clrReason Reason string used to clear, if agent initiated, else can be empty string.
	 * @return A Vector of alerts cleared, can be empty.
	 * @see #clear
	*/
	public synchronized Vector clearAll( AgentIdentifier aId, String clrReason )
	{
		return clear( aId, null, clrReason );
	}
	
	/**
 	 * Returns all Alerts received for the specified RuleBase.
	 * @param rID Identifer of the RuleBase in question.
	 * @param filterType Type of alerts to get, ALL (0), Active (1) or Cleared (2).
	 * @return Vector containing the Alerts per filter.
	*/
	public synchronized Vector getAlertsForRuleBase( RuleBaseID rID, int filterType )
	{
		Vector				rtnVec = new Vector( 100 );
		AlertDisplayData	aData;

		// The unread-active count is reset before the null check, so a call delegated to
		// getAllAlerts also starts from zero.
		_unReadActiveCount = 0;

		if( rID == null ) return getAllAlerts( filterType );

		// The loop is bounded by _totalAlerts rather than _alertData.size(), so every add and
		// remove must keep _totalAlerts equal to the global Vector's size.
		for( int i = 0; i < _totalAlerts; i++ )
		{
			aData = (AlertDisplayData)_alertData.elementAt(i);
			if( aData.getRuleBaseID().equals(rID) )
			{
				if( filterType == 0 )
				{
					rtnVec.addElement( aData );
					if( !aData.isRead() && aData.isActive() )
						_unReadActiveCount++;
				}
				else
				if( filterType == 1 )
				{
					if( aData.isActive() )
					{
						rtnVec.addElement( aData );
						if( !aData.isRead() )
							_unReadActiveCount++;
					}
				}
				else
				if( filterType == 2 )
				{
					if( aData.isCleared() )
						rtnVec.addElement( aData );
				}
			}
		}

		return rtnVec;
	}

	/**
 	 * Returns all Alerts received for the specified Agent.
	 * @param agentID Identifer of the Agent in question.
	 * @param filterType Type of alerts to get, ALL (0), Active (1) or Cleared (2).
	 * @return Vector containing the Alerts per filter.
	*/
	public synchronized Vector getAlertsForAgent( AgentIdentifier agentID, int filterType)
	{
		Vector			agAlerts = null;
		Vector			rtnVec = new Vector( 100 );

		_unReadActiveCount = 0;

		if( agentID == null ) return getAllAlerts( filterType );

		if( (agAlerts = (Vector)_agentAlerts.get( agentID )) != null )
		{
			int				total = agAlerts.size();

			for( int i = 0; i < total; i++ )
			{
				AlertDisplayData	aData;
				aData = (AlertDisplayData)agAlerts.elementAt( i );

				if( aData.getAgentID().equals(agentID) )
				{
					if( filterType == 0 )
					{
						rtnVec.addElement( aData );
						if( !aData.isRead() && aData.isActive() )
							_unReadActiveCount++;
					}
					else
					if( filterType == 1 )
					{
						if( aData.isActive() )
						{
							rtnVec.addElement( aData );
							if( !aData.isRead() )
								_unReadActiveCount++;
						}
					}
					else
					if( filterType == 2 )
					{
						if( aData.isCleared() )
							rtnVec.addElement( aData );
					}
				}
			}
		}

		return rtnVec;
	}

	/**
 	 * Returns all Alerts received for the all Agents.
	 * @param filterType Type of alerts to get, ALL (0), Active (1) or Cleared (2).
	 * @return Vector containing the Alerts per filter.
	*/
	public synchronized Vector getAllAlerts( int filterType )
	{
		Vector		rtnVec = new Vector( 250 );

		AlertDisplayData	aData;

		_unReadActiveCount = 0;

		// The same rule applies here: _totalAlerts must match the number of elements in
		// _alertData.
		for( int i = 0; i < _totalAlerts; i++ )
		{
			aData = (AlertDisplayData)_alertData.elementAt(i);

			if( filterType == 0 )
			{
				rtnVec.addElement( aData );
				if( !aData.isRead() && aData.isActive() )
					_unReadActiveCount++;
			}
			else
			if( filterType == 1 )
			{
				if( aData.isActive() )
				{
					rtnVec.addElement( aData );
					if( !aData.isRead() )
						_unReadActiveCount++;
				}
			}
			else
			if( filterType == 2 )
			{
				if( aData.isCleared() )
					rtnVec.addElement( aData );
			}
			
		}
		
		return rtnVec;
	}

	/**
	 * Returns the count of UnRead and Active Alerts in a container
	 * that were obtained for the latest getXXXX() call.
	 * @return int count.
	*/
	public int getUnReadActiveCount( )
	{
		return _unReadActiveCount;
	}

	class MsgPurger implements Runnable
	{
		MessageDisplayHandler mdh;

		MsgPurger(MessageDisplayHandler mdh)
		{
			this.mdh = mdh;
		}

		public void run()
		{
			int purgeCount;

			while (true) {
				try {
					// The interval is in minutes, and SECONDS_IN_MINUTE holds milliseconds; the
					// default is 15 * 60000 = 900000 ms.
					Thread.sleep( SLEEP_INTERVAL * SECONDS_IN_MINUTE);
				}
				catch (InterruptedException ie) {
					// ignored
				}

				purgeCount = 0;

				synchronized (AlertContainer.this)
				{
					// Purging is skipped until at least MAX_MESSAGES alerts exist, so a small
					// container keeps its cleared and duplicate alerts.
					if (_totalAlerts >= MAX_MESSAGES)
					{
						purgeCount = removePurgedAlerts();
					}
					if( purgeCount > 0 )
					{
						Log.info( CNAME, MsgId.MSG_ID_03, "Purged " + purgeCount + 
					 	 " cleared/duplicate messages");
						Log.info( CNAME, MsgId.MSG_ID_04,
					 	"Number of remaining outstanding alerts - " + _totalAlerts);

						// The handler is told only when something was actually removed.
						mdh.messagesPurged();
					}
				}
			}
		}
	}

	/**
 	 * Removes cleared and duplicate Messages, and those of Agents no longer in the collection, from memory.
	 * @return number of Messages purged.
	*/
	public synchronized int removePurgedAlerts()
	{		
		int 				purgeCount = 0; // this keeps track of no of Messages purged.

		AlertDisplayData	aData = null;
		AgentIdentifier		aID = null; // current Agent.
		Vector				agAlerts;
		HawkHostNode		hhn = null;
		Enumeration			e = _agentAlerts.keys();

		while( e.hasMoreElements() ) 
		{
			// Get current agent and it's collection of Messages.
			aID = (AgentIdentifier)e.nextElement();
			// A null host node means the agent is no longer in the collection, and all of its
			// alerts are dropped below.
			hhn = _msgDisplayHandler.getHawkEvent().getCollection().lookUpHostInCollection( aID );
			agAlerts = (Vector)_agentAlerts.get( aID );
			int total = agAlerts.size();
			if( total > 0 )
			{
				// get the agent alerts here and eliminate all cleared and duplicate
				Vector activeAlerts = new Vector(total);
				for( int k = 0; k < total; k++ )
				{	
					aData = (AlertDisplayData)agAlerts.elementAt( k );
					if (hhn == null) {
						// collection does not contain the agent anymore
						// purge the alert
						_totalAlerts--;
						// Each removal here keeps _totalAlerts equal to the size of _alertData.
						_alertData.removeElement( aData );
					}
					else
					if (hhn.getHostState() == StateDefines.RECOVERED) {
						// in host state 4 cleared alerts are kept,
						// only duplicates are purged
						if (!aData.isDuplicate())
							activeAlerts.addElement( aData );
						else {
							_totalAlerts--;
							_alertData.removeElement( aData );
						}
					}
					else
					if( !aData.isDuplicate() && !aData.isCleared() )
					{
						activeAlerts.addElement( aData );
					}
					else {
						_totalAlerts--;
						_alertData.removeElement( aData );
					 }
				}

				// current Agent's total Msgs purged.
				int		count=total-activeAlerts.size();
				if( count > 0 )
				{
					agAlerts.removeAllElements();
					agAlerts = null;
					// keep the remaining Messages for this Agent,
					// or drop the Agent entry if none are left.
					if( activeAlerts.size() > 0 )
						_agentAlerts.put( aID, activeAlerts );
					else
						_agentAlerts.remove( aID );
					purgeCount += count;
				}
			}
		}

		return purgeCount;
	}

	public synchronized void clearAll()
	{
		// The purge thread is left running, and _alertClearCount is not reset.
		_agentAlerts.clear();
		_alertData.removeAllElements();
		_alertData = null;
		_alertData = new Vector( 250 );
		_totalAlerts = 0;
		_unReadActiveCount = 0;
	}
	
	public long getCount()
	{
		return _alertClearCount;
	}
}
