package COM.TIBCO.hawk.jshma.util;

import COM.TIBCO.hawk.utilities.trace.Trace;
import COM.TIBCO.hawk.utilities.trace.TraceException;

/**
 * The trace shared by the console classes of this process.
 */
public class ContextControl
{
    private static Trace sTrace = new Trace("HawkConsole");

    public static synchronized Trace getTrace()
    {
        return sTrace;
    }

    /**
     * Sets the level of the shared trace; -1 turns every level on.
     */
    public static synchronized void setTraceLevel(int level)
    {
        try {
            // A level the trace refuses is logged at level 4 instead of being thrown to the
            // caller.
            sTrace.setLevel(level);
        } catch (TraceException e) {
            sTrace.log(4, e);
        }
    }
}
