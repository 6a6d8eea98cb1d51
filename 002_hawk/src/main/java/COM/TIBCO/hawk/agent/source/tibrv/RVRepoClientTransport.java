package COM.TIBCO.hawk.agent.source.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.source.RepoClientTransport;
import COM.TIBCO.hawk.agent.source.Repository;
import COM.TIBCO.hawk.agent.source.SourceException;
import COM.TIBCO.hawk.agent.source.SourceTimeout;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

/**
 * This class implements the TIBCO Rendezvous repository transport.
 */

public class RVRepoClientTransport
    implements RepoClientTransport,
               TibrvMsgCallback,
               TibrvTimerCallback
{

    public static String CNAME = Repository.class.getName();


    /**
     * Seconds. This is the shortest total timeout allowed and also the base for the first-send
     * delay.
     */
    public static final double MIN_DELAY = 5.0;


    /**
     * Seconds between resends once the send timer is running.
     */
    public static final double MAX_DELAY = 10.0;


    public static boolean DEBUG = false;


    private Repository                      repo;


    private RVAgentTransports               trnsport;


    private TibrvTransport                  transport;


    private String                          requestSenderSubject;


    private String                          replyListenerSubject;


    private String                          advisoryListenerSubject;


    /**
     * This method is invoked when a RepoClientTransport instance
     * has been created.
     *
     * @param repo the repository that the RepoClientTransport instance is
     * associated with.
     *
     * @param trnsport the agent transport
     *
     * @exception Exception throws an exception if the initialization
     * process fails.
     */
    @Override
    public void init(Repository repo, AgentTransport trnsport)
 throws Exception
    {
        this.repo = repo;
        this.trnsport = (RVAgentTransports) trnsport;

        transport = this.trnsport.getPrimaryTibrvTransport();

        // The reply and request subjects are scoped by domain and repository name. doQuery appends
        // a per-query suffix to the reply and advisory subjects.
        replyListenerSubject = "_HAWK." + repo.getDomainName() + ".nl.repository.31.reply." + repo.getName();

        requestSenderSubject = "_HAWK." + repo.getDomainName() + ".nl.repository.31.request." + repo.getName();

        advisoryListenerSubject = "_HAWK." + repo.getDomainName() + ".local.repository.adv." + repo.getName();

        if (DEBUG)
        {
            Log.info(CNAME, MsgId.MSG_ID_01, "Reply Listener: " + replyListenerSubject);
            Log.info(CNAME, MsgId.MSG_ID_02, "Reply Sender: " + requestSenderSubject);
            Log.info(CNAME, MsgId.MSG_ID_03, "Local Listener: " + advisoryListenerSubject);
        }
    }


    /**
     * Timer callback method. A timer with a null closure is the timeout
     * timer; otherwise the timer sends the advisory and the query.
     *
     * @param timer The tibrv timer object
     */
    public void onTimer(TibrvTimer timer)
    {
        try
        {
            // The timeout timer is told apart by its null closure. Destroying the queue ends the
            // dispatch loop in doQuery.
            if (timer.getClosure() == null)
            {
                if (DEBUG)
                {
                    Log.info(CNAME, MsgId.MSG_ID_09, "Repository timeout timer");
                }
                timer.getQueue().destroy();
                return;
            } // if

            // reset this timer to the full interval
            if (timer.getInterval() != MAX_DELAY)
            {
              timer.resetInterval(MAX_DELAY);
            }

            QueryData thisQuery = (QueryData)timer.getClosure();

            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_10, "Repository sending advisory: " + thisQuery.advisory.getSendSubject());
            }


            // The advisory goes out before the query, so other local clients waiting on the same
            // subject push back their own sends.
            transport.send(thisQuery.advisory);

            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_11, "Repository sending query: " + thisQuery.queryMsg.getSendSubject());
            }
            transport.send(thisQuery.queryMsg);

        }
        catch (Exception e)
        {
            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_12, "Repository exception in callback: " + e.toString());
            }
        } // catch
    } // onTimer


    /**
     * message callback -- we'll either get a advisory (rearm retry timer),
     * or a reply (set query data).
     *
     * @param listener The listener for the message
     * @param msg the callback message
     */
    public void onMsg(TibrvListener listener,
		      TibrvMsg      msg)
    {
        try
        {
            // The advisory listener's closure is the send timer. Hearing another client's advisory
            // delays our own resend by a full MAX_DELAY.
            if (listener.getClosure() instanceof TibrvTimer)
            {
                if (DEBUG)
                {
                    Log.info(CNAME, MsgId.MSG_ID_06, "Repository got advisory");
                }

                // rearm the retry timer and continue
                ((TibrvTimer)listener.getClosure()).resetInterval(MAX_DELAY);
                return;
            } // if

            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_07, "Repository got reply");
            }
            ((QueryData)listener.getClosure()).reply = msg;
            listener.getQueue().destroy();
        }
        catch (Exception e)
        {
            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_08, "Repository exception in callback: " + e.toString());
            }
        } // catch
    } // onMsg


    /**
     * Blocks on a private queue until a reply arrives or the timeout passes. The timeout is in
     * seconds and must be at least MIN_DELAY.
     */
    private TibrvMsg doQuery(TibrvMsg query,
                                  String replySubjectSuffix,
                                  double timeout)
        throws SourceException, SourceTimeout
    {
        if (DEBUG)
        {
            Log.info(CNAME, MsgId.MSG_ID_04, "Repository in doQuery(\"" + replySubjectSuffix + "\")");
        }

        if (timeout < MIN_DELAY)
        {
            throw new SourceTimeout("Insufficient time for request");
        }

        QueryData thisQuery = new QueryData();
        thisQuery.queryMsg = query;

        TibrvQueue      myQ = null;
        TibrvListener   replyListener = null;
        TibrvListener   advListener = null;
        TibrvTimer      sendTimer = null;
        TibrvTimer      killTimer = null;

        try
        {
            // Set up the advisory message
            thisQuery.advisory = new TibrvMsg();
            thisQuery.advisory.setSendSubject(advisoryListenerSubject + replySubjectSuffix);

            // Add the send subject to the query
            thisQuery.queryMsg.setSendSubject(requestSenderSubject);

            // Create the queue
            myQ = new TibrvQueue();

            // Create the listener for the reply
            replyListener = new TibrvListener(myQ, this, transport,
                  replyListenerSubject + replySubjectSuffix, thisQuery);

            if (DEBUG)
            {
                Log.info(CNAME, MsgId.MSG_ID_05, "Repository listening on " +
                                                     replyListener.getSubject());
            }

            // first request after a random delay between MIN_DELAY and twice that,
            // but no later than MIN_DELAY before the timeout
            double firstRequestTime = MIN_DELAY * (1.0 + Math.random());
            if (firstRequestTime > timeout - MIN_DELAY ) {
                firstRequestTime = timeout - MIN_DELAY ;
            }

	    // Create the timer to send out requests
            sendTimer = new TibrvTimer( myQ, this, firstRequestTime, thisQuery);

            // Create the timeout timer
            // A null closure marks it as the timeout timer
            killTimer = new TibrvTimer( myQ, this, timeout, null);

            // Create the listener for the advisory
            advListener = new TibrvListener(myQ, this, transport,
                  thisQuery.advisory.getSendSubject(), sendTimer);

            try
            {
                // dispatch() blocks indefinitely. The loop ends only on the TibrvException thrown
                // once the queue has been destroyed, while an interrupt just resumes dispatching.
                while(true)
                {
                    try
                    {
                        while(true)
                        {
                        myQ.dispatch();
                        } // while
                    }
                    catch (InterruptedException ie)
                    {
                        // keep dispatching
                    }
                }
            }
   	    catch (TibrvException rve)
            {
                // any tibrv error just makes us exit the queue
            } // catch
        }
        catch (TibrvException rve)
        {
            throw new SourceException(rve.toString());
        }
        finally
        {
            // Every tibrv object is destroyed here whether or not it was created or is still
            // valid, so none outlive the query.
            if (killTimer != null && killTimer.isValid())
            {
                killTimer.destroy();
            }
            if (sendTimer != null && sendTimer.isValid())
            {
                sendTimer.destroy();
            }
            if (advListener != null && advListener.isValid())
            {
                advListener.destroy();
            }
            if (replyListener != null && replyListener.isValid())
            {
                replyListener.destroy();
            }
            if (myQ != null && myQ.isValid())
            {
                myQ.destroy();
            }
        } // finally


        // A null reply means the timeout timer ended the wait.
        if (thisQuery.reply == null)
        {
            throw new SourceTimeout("Insufficient time for request");
        }

        return thisQuery.reply;
    } // doQuery


    /**
     * Per-query state shared between doQuery and the callbacks through listener and timer
     * closures.
     */
    class QueryData
    {
        TibrvMsg reply = null;
        TibrvMsg queryMsg = null;
        TibrvMsg advisory = null;
    } // QueryData


    /**
     * This method is invoked to discover available repository items.
     *
     * @param stype the type of container being sent.
     * @param timeout the maximum time to wait for a reply (milliseconds)
     *
     * @return a list of repository item names
     */
    @Override
    public String[] getInventory(String stype, int timeout)
        throws SourceException
    {
        // Request code 3 asks for the inventory.
        TibrvMsg msg = new TibrvMsg();
        TibrvMsg reply = null;

        // Construct the query
        try
        {
            msg.add("REQUEST", 3);
            msg.add("TYPE", stype);

            // Send the query
            reply = doQuery(msg, ".INVENTORY." + stype, (double) timeout / 1000.0);

            // Get the fields
            if (reply == null)
            {
                return null;
            }

            // Build a return list
            String[] list = new String[reply.getNumFields()];

            for (int i = 0; i < list.length; i++)
            {
                list[i] = reply.getFieldByIndex(i).name;
            }

            return list;
        } // try
        catch (TibrvException rve)
        {
            throw new SourceException(rve.toString());
        } // catch
        catch (SourceTimeout nne)
        {
            throw new SourceException(nne.toString());
        } // catch
    } // getInventory


    /**
     * This method is invoked when the agent requests an rbe object from
     * the repository.
     *
     * @param name the publish name of the object.
     * @param stype the type of container being sent.
     * @param type the type of object being requested.
     * @param cacheObject the cached object, if any
     * @param timeout the maximum time to wait for a reply (milliseconds)
     *
     * @return the object contained in the repository reply.
     */
    @Override
    public Object getRBE(String name,
                         String stype,
                         int type,
                         RBEConfigObject cacheObject,
                         long timeout)
        throws SourceException,
               SourceTimeout
    {
        try
        {
            TibrvMsg msg = new TibrvMsg();
            // Request code 2 asks for one object. The checksum lets the repository compare against
            // the cached copy.
            msg.add("REQUEST", 2);
            msg.add("NAME", name);
            msg.add("TYPE", stype);
            if (cacheObject != null )
            {
                msg.add("CHECKSUM", cacheObject.getChecksum());
            }

            // Send the query
            TibrvMsg reply = doQuery(msg, "." + name, (double) timeout / 1000.0);
            // Get the fields
            String returnName = (String)reply.get("NAME");
            String returnType = (String)reply.get("TYPE");

            // The reply must echo the requested name and type, otherwise it is rejected.
            if (returnName == null
                || returnType == null
                || !returnName.equals(name)
                || !returnType.equals(stype))
            {
                // Invalid message
                throw new SourceException("Invalid repository reply");
            } // if

            return reply.get("OBJECT");
        } // try
        catch (TibrvException e)
        {
            throw new SourceException(e.getMessage());
        } // catch
        catch (SourceTimeout e )
        {
            throw e;
        }
        catch (SourceException e )
        {
            throw e;
        }
    } // getRBE
} // RVRepoClientTransport
