package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

import java.io.Serializable;

/**
 * Decides how often a ConsequenceAction is performed while its Test
 * stays true.
 *
 * @see PerformAlways
 * @see PerformOnceOnly
 * @see PerformCountOnInterval
 */
public abstract class PerformActionPolicy implements Serializable {
}
