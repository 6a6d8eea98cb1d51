/*
 * Implements getPostedCondition. It looks up the posted condition named by operands[0] in the rule
 * data context and returns it as an Integer. setRuleDataContext must supply that context before
 * evaluate is called.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;

public class PostedCondition extends RBOperator implements RDCDependant, java.io.Serializable{

  RuleDataContext rdc = null;

  public PostedCondition(){}
    
  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Without a context there is nothing to query, so evaluation fails with an OperatorException.
    if(rdc == null){
      throw new OperatorException("RuleDataContext not set");
    }

    return new Integer(rdc.getPostedCondition((String)operands[0]));
  }

  public void setRuleDataContext(RuleDataContext rdc){
    this.rdc = rdc;
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition",
      "getPostedCondition",
      Number.class.getName(),
      "Retrieves the named posted condition value from the rule data context.",
      new OperandDescriptor[] {
        new OperandDescriptor("Field", String.class.getName(), "Name of posted condition to retrieve")
      },
      null);
  }

}
