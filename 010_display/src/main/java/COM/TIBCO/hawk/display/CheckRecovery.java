package COM.TIBCO.hawk.display;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class used for checking periodically whether a recovering host has
 * passed its recovery interval, and if so to inform the view providers
 * of its state change.
 */
public class CheckRecovery implements Runnable
{
	static final String CNAME = CheckRecovery.class.getName();

	/** The update interval */
	private static final long SLEEP_INTERVAL = 60L * 1000L * 5L;
	/** The normal recovery interval  */
	private static final long RECOVERY_PERIOD = 60L * 1000L * 30L;
	/** The Hawk event manager which the view providers will request */
	private HawkEventManager _hEventManager;
	/** The Hawk agent collection */
	private HostContainerCollection _hCollection;

	/**
	 * Creates a recovery checker for the given host collection and event manager.
	 */
	CheckRecovery(HostContainerCollection hcc, HawkEventManager mgr)
	{
		_hCollection = hcc;
		_hEventManager = mgr;
	}

	/**
	 * Checks the recovering hosts once per recovery interval. When a host's
	 * recovery interval has passed, it informs the view providers of its state change.
	 */
	public void run()
	{
		Hashtable ht = null;
		while (true)
		{
			// A recovery interval of zero or less ends the loop for good, after handing off to the
			// terminating check.
			if (StateDefines.getRecoveryInterval() > 0)
			{
				try
				{
					// The interval is in minutes: 5 sleeps 5*60*1000 = 300000 ms. An interrupt
					// only cuts the sleep short and the scan still runs.
					Thread.sleep(StateDefines.getRecoveryInterval()*60l*1000l);
				}
				catch (InterruptedException ie)
				{
				}
			}
			else
			{
				// Execute the Terminating State Engine
				_hEventManager.checkRecoveryTerminating();
				break;
			}
			
			// interrogate local host topology information
			ht = _hCollection.getCollection();
			Enumeration e = ht.keys();
			while (e.hasMoreElements())
			{
				AgentIdentifier aId = (AgentIdentifier) e.nextElement();
				HawkHostNode hhn = (HawkHostNode) ht.get(aId);
				if (hhn != null)
				{
					// host state 4: recovering
					if (hhn.getHostState() == StateDefines.RECOVERED)
					{
						// calculate current time
						long now = System.currentTimeMillis();
						// The interval is read again here, so a change during the sleep applies to
						// this scan.
						long recoveryPeriod = StateDefines.getRecoveryInterval() * 60L * 1000L;
						// Example: recovery started at t and interval 30 gives recovered once now
						// >= t + 1800000 ms.
						if (now >= recoveryPeriod + hhn.whenRecoveryStarted())
						{
							_hEventManager.hostRecovered(hhn);
						}
					}
				}
			}
			ht = null;
		}
	}
}
