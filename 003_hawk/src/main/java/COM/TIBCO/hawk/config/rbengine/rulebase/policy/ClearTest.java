package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;

/**
 * The test clears when a second expression, the clear test, evaluates
 * to true.
 */
public class ClearTest extends ClearConditionPolicy {

  private Operator testExpressionOperator;

  /**
   * @param op the clear test expression, an Operator returning Boolean
   */
  public ClearTest(Operator op) {
    // null is accepted and kept as given.
    testExpressionOperator = op;
  }

  public Operator getTestExpressionOperator() {
    return testExpressionOperator;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ClearTest)) {
      return false;
    }
    ClearTest ct = (ClearTest)obj;
    // Two ClearTests without an expression are equal. Otherwise equality is decided by the
    // Operator's equals.
    if (testExpressionOperator == null) {
      return ct.testExpressionOperator == null;
    }
    return testExpressionOperator.equals(ct.testExpressionOperator);
  }

  public String toString() {
    return "ClearTest(" + testExpressionOperator + ")";
  }
}
