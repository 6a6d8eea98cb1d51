/*
 * Makes a serializable Operator subclass, built either from an existing operator's name and
 * operands or from a function name and operand array.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;

import java.io.Serializable;

class HawkTestOperator extends Operator
                          implements Serializable {

  public HawkTestOperator (Operator op) {
    // The given operator must be non-null; its operands are passed on as returned, not copied
    // here.
    super (op.getName(), op.getOperands());
  }


  public HawkTestOperator (String functionName, Object[] operandList) {
    super (functionName, operandList);
  }
}

/* vim:set ts=2 sw=2: */
