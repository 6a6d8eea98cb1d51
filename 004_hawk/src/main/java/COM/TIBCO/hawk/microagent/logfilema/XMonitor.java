/*
 * Runs lines of a monitored logfile through an XpathProcessor and reports each XPath result as
 * data for the original subscription. The constructor builds an onNewLine subscription on the
 * given file. start resets the processor and subscribes this handler to the agent's own MicroAgent
 * ID, so each new line reaches onData and is passed to the processor. Results come back through
 * onXpathEval and are reported under msubOrig. Errors and cleared errors go to the async handler,
 * and termination is reported as an error on the inner subscription.
 */
package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * A class that drives an Xpath processor when new data is
 * found by the LFMicroAgent.
 */
public class XMonitor implements SubscriptionHandler, XPListener {
    public static String CNAME =
	COM.TIBCO.hawk.microagent.logfilema.XMonitor.class.getName();

    public static boolean DEBUG = false;

    public static final String METH_NAME = "onNewLine";
    public static final String METH_ARG = "logfile";

    private Subscription lfsub;
    private MethodSubscription msub;
    private MethodSubscription msubOrig;
    private LFMicroAgent lfm;
    private XpathProcessor xproc;
    private AsyncDataHandler asyncDataHandler;

    public 
    XMonitor(LFMicroAgent lfm, 
	     MethodSubscription msubOrig, 
	     AsyncDataHandler h, String fileName, 
	     String elementTag, 
	     String xpath)
        throws XPathExpressionException, ParserConfigurationException
    {
	this.lfm = lfm;
	this.msubOrig = msubOrig;
	this.asyncDataHandler = h;
	this.xproc = new XpathProcessor(elementTag, xpath, this);
	this.msub = getLogfileSub(fileName);
    }

    void
    start() throws MicroAgentException {
	xproc.reset();
	// Cancelling an earlier subscription first keeps a repeated start from leaving two live
	// subscriptions that would each deliver every line.
	if (lfsub != null) {
	    lfsub.cancel();
	}
	Object closure = new Object();
	lfsub = lfm.subscribe(lfm.getMicroAgentID(), msub, this, closure);
    }

    void
    stop() {
	if (lfsub != null) {
	    lfsub.cancel();
	    lfsub = null;
	}
	lfm.stopSubscription(msub);
    }
	

    private static 
    MethodSubscription
    getLogfileSub(String fileName) {
	return
	    new MethodSubscription(METH_NAME,
				   new DataElement[]{
				       new DataElement(METH_ARG, fileName),
				   });
    }

    public 
    void 
    onData(Subscription sub, MicroAgentData data) 
    {
	CompositeData cd = (CompositeData)data.getData();
	Object val = cd.getValue("nextLine");
	// Data whose nextLine value is missing or not a String is ignored rather than cast.
	if (!(val instanceof String)) {
	    return;
	}
	String nextLine = (String)val;
	try {
	    xproc.onNextLine(nextLine);
	}
	catch (Exception e) {
	    // A processor failure is only logged, so the exception never escapes onData and later
	    // lines are still delivered.
	    Log.exception(CNAME, MsgId.MSG_ID_02, e);
	}
    }

    public void
    onError(Subscription sub, MicroAgentException e) {
	asyncDataHandler.onError(e);
    }

    public void
    onErrorCleared(Subscription sub) {
	asyncDataHandler.onErrorCleared();
    }

    /**
     * Propagate the +onTermination+ event.
     */
    public void
    onTermination(Subscription sub, MicroAgentException e) {
        // Termination of the inner subscription is reported as an error on msub, not on msubOrig.
        lfm.onError(msub, new LFMicroAgentException(e.getMessage()));
    }

    //
    // Implementation of XPListener interface
    //

    /*
     * This method is called by the XpathProcessor when its
     * Xpath expression evals to something. 
     */
    public 
    void 
    onXpathEval(String result) {
	Hashtable h = new Hashtable();
	h.put("nextResult", result);
	if (DEBUG) {
	    Log.debug(CNAME, MsgId.MSG_ID_42, 
		      "In onXpathEval(), result=" + result);
	}
	// Each result goes out under msubOrig as a table with the single key nextResult.
	lfm.onData(msubOrig, h);
    }
}
