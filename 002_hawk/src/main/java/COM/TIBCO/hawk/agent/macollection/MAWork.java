/*
 * Contract for a periodic job run by MAThreads: validity, last-serviced time and interval decide
 * scheduling, the running flag prevents overlapping runs, and work performs one run.
 */
package COM.TIBCO.hawk.agent.macollection;

public interface MAWork {
    public static final int TIMER_INTERVAL = 1000;

    public boolean isValid();
    
    public long getLastServicedTime();
    public void setLastServicedTime(long t);

    public long getServiceInterval();
    public boolean isRunning();            // Not serviced if already running.
    public void setRunning(boolean running);

    public boolean requiresService();
    public long maxTimeRequired();
    public void work();
}
