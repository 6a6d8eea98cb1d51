/*
 * Counts down how long each async method context may still run, calling the method's onStop and
 * removing the context once its time is up. The constructor takes the session's async context list
 * and the timer interval, and each tick subtracts that interval from every non-zero duration. A
 * duration of zero never expires. Exceptions are caught and logged inside onTimer, so none escapes
 * to the Rendezvous dispatcher.
 */
package COM.TIBCO.hawk.ami.tibrv;

import COM.TIBCO.hawk.ami.AmiAsyncMethodInterface;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiMethodContextList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;

import java.util.Enumeration;

  /**
      Timer callback that counts down the durations of async method contexts
      and stops those whose duration has run out.
  */

public class AmiRvTimerCallback
    implements TibrvTimerCallback {
  private AmiSession m_ami;
  private AmiMethodContextList m_asyncContextList;

  /**
   * A null session is rejected with error code 3; timerInterval should match the timer's firing
   * interval, and startTimer passes 60 for both.
   */
  public AmiRvTimerCallback(AmiSession ami,int timerInterval) throws AmiException {
    if (ami == null) {
      throw new AmiException(3,
                             "Invalid AmiSession object (null)");
    }
    m_ami = ami;
    // The list is read once here, and the same object is walked on every tick.
    m_asyncContextList = ami.getAsyncContextList();
    asyncTimerInterval = timerInterval;
  }

  public void onTimer(TibrvTimer asyncTimer) {
    AmiTraceInterface trace = m_ami.getTrace();
    Enumeration iterator = null;
    AmiMethodContext currContext = null;
    AmiAsyncMethodInterface methodAsync = null;

    try
    {
           // Each context found in the list is either counted down or stopped.
           iterator = m_asyncContextList.elements();
           while (iterator.hasMoreElements())
           {
                       currContext = (AmiMethodContext) iterator.nextElement();
                       // skip infinite handlers
                       if(currContext.getDuration().intValue() == 0)
                         continue;
                       int duration;
                       // For example, a duration of 150 with interval 60 becomes 90, then 30, and
                       // on the third tick gives -30, so onStop runs on that tick.
                       if((duration= currContext.getDuration().intValue() - asyncTimerInterval) <=0)
                       {

                          trace.logDebug("Thread "+ Thread.currentThread().getName() +
                                                      " : duration  - " + duration +
                                                      " context - " + currContext.getContext().intValue());

                          // If onStop throws, the context is still removed and the rest of this
                          // tick is skipped; the other contexts are handled next tick.
                          methodAsync = (AmiAsyncMethodInterface) currContext.getMethod();
                          try {
                            methodAsync.onStop(currContext, currContext.getArguments());
                          } finally {
                            m_asyncContextList.removeElement(currContext);
                          }

                          trace.logInfo("Thread "+Thread.currentThread().getName() +" :  removed context " +
                                                      currContext.getContext().intValue());
                       }
                       else
                           currContext.setDuration(new Integer(duration));
           }//while
    }
    catch (AmiException ae)
    {
          // Errors go to the error log, and the full exception goes to the debug log.
          trace.logError("Caught AmiException : [" + ae.getMessage() + "]");
          trace.logDebug(ae);
    }
    catch (TibrvException re)
    {
          trace.logError("Caught TibrvException: [" + re.getMessage() + "]");
          trace.logDebug(re);

    }
    catch (Exception ee)
    {
          trace.logError("Caught Exception: [" + ee.getMessage() + "]");
          trace.logDebug(ee);

    }
  }//onTimer


  private static boolean asyncTimerIsOn = false;
  private TibrvTimer m_asyncTimer;
  private int asyncTimerInterval;
}
