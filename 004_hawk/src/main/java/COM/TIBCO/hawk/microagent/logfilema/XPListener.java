package COM.TIBCO.hawk.microagent.logfilema;

/**
 * A Listener for an XPathProcessor
 */
public interface XPListener {

    /**
     * Called when an Xpath expression evals to something
     * 
     * @param result The result of the eval
     */
    public
    void
    onXpathEval(String result);
}
