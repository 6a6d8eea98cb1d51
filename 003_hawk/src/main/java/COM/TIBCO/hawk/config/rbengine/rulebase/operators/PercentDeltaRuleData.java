/*
 * Computes the percentage change of a named rule data field between successive evaluations.
 * setRuleDataContext must be called before evaluate. evaluate reads the field from that context,
 * compares it with the value kept from the previous call, and then stores the current value for
 * the next call. The result type follows the current value: Double, Float and Long keep their
 * type, and anything else is handled with int arithmetic.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;

public class PercentDeltaRuleData extends RBOperator implements RDCDependant, java.io.Serializable{

  RuleDataContext rdc = null;
  /**
   * Holds the value seen on the last successful evaluation. It stays null until then, which makes
   * the first result zero.
   */
  private Number previous = null;

  public PercentDeltaRuleData(){}
    
  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    if(rdc  == null){
      throw new OperatorException("RuleDataContext not set");
    }

    Object num = rdc.getRuleData((String)operands[0]);

    // A null or non-numeric field value throws before previous is updated, so the last good value
    // stays for the next comparison.
    if(!(num instanceof Number)){
      throw new OperatorException(
        "Field value "+(String)operands[0]+" is not a Number");
    }
    
    Object ret;
    if(num instanceof Double){
      if(previous == null){
        ret = new Double(0.0);
      }
      else{
        // A zero previous value divides by 1 instead, giving currentValue*100: previous 0 and
        // current 7 gives 700.
        double div = previous.doubleValue() == 0.0 ? 1.0f:previous.doubleValue();
        ret = new Double(100.0*(((Number)num).doubleValue() - previous.doubleValue())/div);
      }
    }
    else if(num instanceof Float){
      if(previous == null){
        ret = new Float(0.0f);
      }
      else{
        float div = previous.floatValue() == 0.0f ? 1.0f:previous.floatValue();
        ret = new Float(100.0f*(((Number)num).floatValue() - previous.floatValue())/div);
      }
    }
    else if(num instanceof Long){
      if(previous == null){
        ret = new Long(0);
      }
      else{
        long div = previous.longValue() == 0 ? 1:previous.longValue();
        ret = new Long(100*(((Number)num).longValue() - previous.longValue())/div);
      }
    }
    else{
      if(previous == null){
        ret = new Integer(0);
      }
      else{
        int div = previous.intValue() == 0 ? 1:previous.intValue();
        // Integer division truncates. Previous 3 and current 4 gives 100*1/3 = 33, and previous 50
        // with current 75 gives 50.
        ret = new Integer(100*(((Number)num).intValue() - previous.intValue())/div);
      }
    }
    previous = (Number)num;
    return ret;
  }

  public void setRuleDataContext(RuleDataContext rdc){
    this.rdc = rdc;
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PercentDeltaRuleData",
      "getPercentDeltaRuleData",
      java.lang.Object.class.getName(),
      new String("Computes the % increase in the value of the named field from "
      + "the rule data context. Equivalent to (((currentValue-previousValue)/"
      + "previousValue)*100) or (currentValue*100) if previousValue is 0. "
      + "Returns zero when the previous value is not available. Applicable only "
      + "to numeric fields of the rule data context."),
      new OperandDescriptor[] {
        new OperandDescriptor("Field", java.lang.String.class.getName(),"Name of field")
      },
      null);
  }

}
