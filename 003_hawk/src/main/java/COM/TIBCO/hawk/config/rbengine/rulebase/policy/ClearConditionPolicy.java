package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

import java.io.Serializable;

/**
 * Decides when a Test that became true is cleared again, so that
 * its clear actions are performed.
 *
 * @see ClearOnFirstFalse
 * @see ClearTest
 * @see ClearTimer
 */
public abstract class ClearConditionPolicy implements Serializable {
}
