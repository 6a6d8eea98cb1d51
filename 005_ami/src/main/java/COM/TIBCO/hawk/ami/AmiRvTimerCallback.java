/*
 * Ages asynchronous method contexts on each timer tick. Every tick subtracts asyncTimerInterval
 * from the remaining duration of each context in the session's async context list. A context whose
 * duration drops to zero or below has its method's onStop called and is removed from the list; a
 * duration of 0 marks a context that never expires. Any exception ends the current pass and is
 * logged rather than rethrown.
 */
package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;

import java.util.Enumeration;

class AmiRvTimerCallback implements TibrvTimerCallback
{
    private AmiSession m_ami;
    /**
     * Taken from the session at construction, so removals made here affect the list the session
     * holds.
     */
    private AmiMethodContextList     m_asyncContextList = null;

    protected AmiRvTimerCallback( AmiSession ami, int seconds )
	throws AmiException
    {
	if ( ami == null ) {
	    throw new AmiException( 3,
		"Invalid AmiSession object (null)" );
	}
        m_ami = ami;
        m_asyncContextList = ami.getAsyncContextList();
        // The number of seconds subtracted from each context on every tick.
        this.asyncTimerInterval = seconds;
    }

    public void onTimer( TibrvTimer timer ) {
	AmiMethodContext ctx = null;
        AmiAsyncMethodInterface mi = null;
        AmiTraceInterface trace = m_ami.getTrace();
        int duration;
        try {
            for ( Enumeration e = m_asyncContextList.elements(); 
			e.hasMoreElements(); ) {

		ctx = (AmiMethodContext)e.nextElement();
                // A duration of 0 is never decremented, so such contexts stay until something else
                // removes them.
                if ( ctx.getDuration().intValue() == 0 ) { 
                    continue;
                }
                else {
                    // For example, with a duration of 25 and an interval of 10 the stored value
                    // becomes 15, then 5, and on the third tick -5 triggers the stop.
                    if ((( duration = ctx.getDuration().intValue() - 
                            asyncTimerInterval) <= 0 ) ) {
                        trace.logDebug ( "Thread " +
                            Thread.currentThread().getName() +
                            " : duration" + " " + " - " + 
                            duration + " " + 
			    "context - " +  
			    ctx.getContext().intValue());
                        // Every context in this list must hold an AmiAsyncMethodInterface, or this
                        // cast throws and the pass ends.
                        mi = (AmiAsyncMethodInterface)ctx.getMethod();
                        try {
                            mi.onStop( ctx, ctx.getArguments() );
                        } finally {
                            // The finally block removes the context even when onStop throws; in
                            // that case the info log below is skipped and the exception reaches
                            // the catch blocks.
                            m_asyncContextList.removeElement( ctx );
                        }
			trace.logInfo( "Thread " + 
			    Thread.currentThread().getName() +
                            " : " + " removed context " +
			    ctx.getContext().intValue() );
                    } else {
                        ctx.setDuration( new Integer( duration ) );
                    }
		}
            }
        } catch ( AmiException e ) {
            trace.logError( "Caught AmiException : [" +
                ((HawkException)e).getMessage() + "]");
            trace.logDebug( e );
    	} catch ( TibrvException e ) {
	    trace.logError( "Caught TibrvException: [" +
		e.getMessage() + "]");
	    trace.logDebug( e );
	} catch ( Exception e ) {
	    trace.logError( "Caught Exception: [" +
                e.getMessage() + "]");
	    trace.logDebug( e );
	}
    }

    private static boolean asyncTimerIsOn = false;
    private TibrvTimer m_asyncTimer;
    private int asyncTimerInterval;

}
