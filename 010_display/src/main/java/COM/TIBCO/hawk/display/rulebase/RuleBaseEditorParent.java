package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

/**
 * The RuleBaseEditorParent interface retrieves parent needed info.
 */
public interface RuleBaseEditorParent {
  /**
   * Gets a TopLevelFrame providing support for window mananger 
   * functions.
   * @return a TopLevelFrame
   */
  public TopLevelFrame getFrame();

  /**
   * Event handler for cancel button pressed in a child rulebase 
   * editor.
   */
  public void clickedCancelInChildEditor();

  /**
   * Event handler for OK button pressed in a child rulebase editor.
   * @param rulebase the rulebase returned from the child rulebase
   *        editor
   */
  public void clickedOKInChildEditor(HawkRuleBase rulebase);

  /**
   * Gets an array of microagent descriptors.
   * @return an array of MicroAgentDescriptor's
   */
  public MicroAgentDescriptor[] getMicroAgentDescriptor();

  /**
   * Gets an array of schedule names.
   * @return an array of schedule names.
   */
  public String[] getScheduleNames();
}
