package COM.TIBCO.hawk.display.rulebase;

/**
 * Interface implemented by rulebase editor children.
 *
 * @see RuleBaseEditor
 */
public interface RuleBaseEditorChild {

  /**
   * Returns false when validation fails, leaving the editor open.
   */
  public boolean ok();

  public void cancel();

  public void advanced();

  // focus related methods

  public void setDefaultFocus();
}
