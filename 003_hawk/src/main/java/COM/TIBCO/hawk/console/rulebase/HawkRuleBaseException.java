/*
 * Checked exception, carrying only a message, for rulebase read and validation failures.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.console.configuration.HawkConfigObjectException;

public class HawkRuleBaseException extends HawkConfigObjectException
{
	public HawkRuleBaseException(String s)
	{
		super(s);
	}
}
