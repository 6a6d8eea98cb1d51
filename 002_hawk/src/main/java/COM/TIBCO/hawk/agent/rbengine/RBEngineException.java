/*
 * Checked exception raised by the rulebase engine, carrying only a message.
 */
package COM.TIBCO.hawk.agent.rbengine;

public class RBEngineException extends Exception
{
    public RBEngineException(String s){super(s);}
}
