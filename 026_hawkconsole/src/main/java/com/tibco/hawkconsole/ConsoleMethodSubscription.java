/*
 * Wraps a microagent method subscription so results and status go to an attached viewer when one
 * is set, and to the base class otherwise. The subscription ends itself when idle. beingRefresh
 * stamps lastRefresh, and each incoming result checks whether more than idlePeriod has passed
 * since then. If so, it destroys the subscription and reports a Terminated status through
 * onSubscriptionStatus. The id is the creation time in milliseconds.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.plugin.HawkMethodSubscription;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * Extension of HawkMethodSubscription.
 */

class ConsoleMethodSubscription extends HawkMethodSubscription
{
    public ConsoleMethodSubscription(
            HawkConsoleBase console,
            String agentName, String microAgentName, String methodName,
            NamedArray params, int interval) throws HawkConsoleException, MicroAgentException
    {
        super(console, agentName, microAgentName, methodName, params, interval, null);

        // The message string is built only when tracing is on.
        if(PluginTrace.trace)
        {
            // Field initializers run after super returns, so id already holds its creation time
            // when this trace line is built.
            PluginTrace.trace(
                    "ConsoleMethodSubscription", "HawkMethodSubscription", 
                    "Subscription[" + id + "] agent[" + agentName +
                    "]  microAgent[" + microAgentName +
                    "]  method[" + methodName +
                    "]  params[" + params +
                    "]  interval[" + interval + "]");
        }
    }

    void setSubscriptionViewer(HawkMethodSubscriptionViewer sv)
    {
        subscriptionViewer = sv;
    }

    long getID()
    {
        return id;
    }

    /**
     * Callers must call this within each idle period to keep the subscription alive.
     */
    public void beingRefresh()
    {
        lastRefresh = System.currentTimeMillis();
    }

    
    
    
    HawkMethodSubscriptionViewer subscriptionViewer = null;
    long id = System.currentTimeMillis();
    /**
     * One minute, 60000 milliseconds.
     */
    long idlePeriod = 1000 * 60 * 1;
    long lastRefresh = System.currentTimeMillis();
    
    
    
    
    public void addResult(NamedTabularData data)
    {
        if(PluginTrace.trace)
        {
            PluginTrace.trace("ConsoleMethodSubscription", "addResult", "data: " + data);
        }
        
        if(subscriptionViewer != null)
            subscriptionViewer.addResult(data);
        else
            super.addResult(data);
        
        // Terminate the subscription when nobody has refreshed it within the idle period
        long resultTime = System.currentTimeMillis();
        // For example, a result arriving 61000 ms after the last refresh exceeds 60000 and ends
        // the subscription; that result is still delivered above first.
        if(resultTime - lastRefresh > idlePeriod)
        {
            super.destroy();
        	// Routed through this class's override so an attached viewer sees the termination.
        	onSubscriptionStatus("Terminated", new MicroAgentException("Subscription is idle."));
        }
    }
    
    
    public void onSubscriptionStatus(String status, MicroAgentException exception)
    {
        if(PluginTrace.trace)
        {
            PluginTrace.trace("ConsoleMethodSubscription", "onSubscriptionStatus", "exception: " + exception);
        }
        if(subscriptionViewer != null)
            subscriptionViewer.onSubscriptionStatus(status, exception);
        else
            super.onSubscriptionStatus(status, exception);
    }
}
