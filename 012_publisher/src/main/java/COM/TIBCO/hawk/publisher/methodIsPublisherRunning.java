package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

/**
 * <p>
 * Title: methodIsPublisherRunning.java
 * </p>
 * 
 * <p>
 * Description: This AMI method returns a boolean value indicating whether the
 * Hawk alert publisher is currently running or not. Which Hawk events are
 * published can be configured using the methods getAlertFilters() and
 * setAlertFilters(). The currently active Hawk alerts can be queried using the
 * method getActiveAlerts().
 * </p>
 */
final class methodIsPublisherRunning extends AmiMethod {
    // Description of this method.
    private static final String sNameMethod = "isPublisherRunning";
    /**
     * The same name is declared in getReturns and used for the value built in onInvoke, so both
     * places must change together or callers will not find the result.
     */
    private static final String sNameIsRunning = "isRunning";
    private static final String sHelpMethod =
        "This method returns a boolean value indicating whether the Hawk alert publisher " +
        "is currently running or not. Which Hawk events are published can be configured using " +
        "the methods getAlertFilters() and setAlertFilters(). The currently active Hawk alerts " +
        "can be queried using the method getActiveAlerts().";
    private static final String sHelpIsRunning =
        "This return value is true if the Hawk alert publisher is currently " +
        "running and false if it is not currently running.";

    // Instance variables.
    private Publisher mPublisher = null;

    // Accessor methods.
    public AmiParameterList getArguments() {
        // Returning null declares that this method takes no arguments.
        return null;
    }

    // Constructors
    public methodIsPublisherRunning(Publisher inPublisher,
                                    int timeout)
    {
        // Registered as an information method because it only reads the publisher state and
        // changes nothing.
        super(sNameMethod, sHelpMethod, AmiConstants.METHOD_TYPE_INFO, timeout);
        mPublisher = inPublisher;
    }

    // Overrided methods.
    public AmiParameterList getReturns() {
        AmiParameterList theReturns = new AmiParameterList();
        // Declared with a boolean value so the declared return matches the boolean that onInvoke
        // reports.
        theReturns.addElement(new AmiParameter(sNameIsRunning, sHelpIsRunning, true));
        return theReturns;
    }

    // Reports whether the publisher is currently running.
    public AmiParameterList onInvoke(AmiParameterList inParms) throws AmiException {
        // Prepare the parameters as a holder for returned values.
        AmiParameterList theValues = null;

        // Any failure is rethrown as AmiException 5003 carrying the original message, so callers
        // see one error code for every failure.
        try {
            // What if the publisher object hasn't been initialized yet?
            boolean bIsRunning = false;
            // A publisher that was never supplied is reported as not running (false) rather than
            // raising an error.
            if (mPublisher != null) {
                bIsRunning = mPublisher.publisherIsRunning();
            }

            // Populate the return values.
            theValues = new AmiParameterList();
            theValues.addElement(new AmiParameter(sNameIsRunning, bIsRunning));

            return theValues;
        }
        catch (Exception caughtException) {
            // Didn't work, let's tell the world!
            throw new AmiException(5003, caughtException.getMessage());
        }
    }
}
