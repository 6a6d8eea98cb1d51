package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameterList;

/**
 * <p>
 * Title: methodStartPublisher.java
 * </p>
 * 
 * <p>
 * Description: This AMI method starts the Hawk alert publisher. Which Hawk
 * events are published can be configured using the methods getAlertFilters() and
 * setAlertFilters(). The currently active Hawk alerts can be queried using the
 * method getActiveAlerts().
 * </p>
 */
final class methodStartPublisher extends AmiMethod {
    // Description of this method.
    private static final String sNameMethod = "startPublisher";
    private static final String sHelpMethod =
        "This method starts the Hawk alert publisher. Which Hawk events are published " +
        "can be configured using the methods getAlertFilters() and setAlertFilters(). " +
        "The currently active Hawk alerts can be queried using the method getActiveAlerts().";

    // Instance variables.
    private Publisher mPublisher = null;

    // Accessor methods.
    public AmiParameterList getArguments() {
        // Returning null declares that this method takes no arguments.
        return null;
    }

    /**
     * Returning null declares that this method returns no values.
     */
    public AmiParameterList getReturns() {
        return null;
    }

    // Constructors
    public methodStartPublisher(Publisher inPublisher,
                                int timeout)
    {
        // Registered as an action method because it changes the publisher state.
        super(sNameMethod, sHelpMethod, AmiConstants.METHOD_TYPE_ACTION, timeout);
        mPublisher = inPublisher;
    }

    // Overrided methods.

    // Starts the publisher, if there is one.
    public AmiParameterList onInvoke(AmiParameterList inParms) throws AmiException {
        // Any exception from starting is rethrown as AmiException 5003 with its message.
        try {
            // What if the publisher object hasn't been initialized yet?
            if (mPublisher != null) {
                // When no publisher was supplied, the call does nothing and still returns
                // normally, so the caller gets no sign that nothing started.
                mPublisher.startPublisher();
            }
        }
        catch (Exception caughtException) {
            // Didn't work, let's tell the world!
            throw new AmiException(5003, caughtException.getMessage());
        }

        // Output value of this method is void.
        return null;
    }
}
