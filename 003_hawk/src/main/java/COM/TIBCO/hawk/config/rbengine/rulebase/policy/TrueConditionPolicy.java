package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

import java.io.Serializable;

/**
 * Decides when the test expression of a Test counts as true, so that
 * the consequence actions of the test are performed.
 *
 * @see TrueCountThreshold
 */
public abstract class TrueConditionPolicy implements Serializable {
}
