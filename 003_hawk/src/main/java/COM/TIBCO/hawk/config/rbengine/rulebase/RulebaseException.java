package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;

/*
 * Class to package an rulebase exception.
 */
public class RulebaseException extends RBEConfigObjectException {
    /**
     * Class name for logging
     */
    public static String CNAME = RulebaseException.class.getName();

    /**
     * Create a new Rulebase exception with a message
     * @param s message
     */
    public RulebaseException(String s) {
        super(s);
    }

    /**
     * Create a new Rulebase exception with an enclosed exception
     * @param e the enclosed exception
     */
    RulebaseException(Exception e) {
        // Package-private, so only code in this package can wrap an exception directly.
        super(e);
    }
}
