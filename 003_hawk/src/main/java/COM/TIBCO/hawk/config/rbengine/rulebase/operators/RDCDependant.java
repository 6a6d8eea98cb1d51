package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;

/**
 * Implemented by operators that read from the RuleDataContext of the
 * rule they run in. Operator.setRuleDataContext hands the context to
 * every such operator of an expression.
 */
public interface RDCDependant {

  /**
   * Sets the RuleDataContext the operator reads from.
   * @param rdc a RuleDataContext.
   */
  public void setRuleDataContext(RuleDataContext rdc);
}
