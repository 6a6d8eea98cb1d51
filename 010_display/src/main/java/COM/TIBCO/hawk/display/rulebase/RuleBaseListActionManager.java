/*
 * Binds the rulebase list window's menu and toolbar commands to that window, with each action
 * class forwarding to a single window method. Commands that work on the selected rulebase share
 * ActionThatNeedRB. It checks the selection first. If the window has not cached that rulebase yet,
 * it fetches it on a new thread before running the command. The allowEditing flag controls
 * enabling: once it is false, the editing actions report themselves disabled and the re-enable
 * calls return early.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.display.ui.BaseActionManager;
import COM.TIBCO.hawk.display.ui.CommandAction;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * The RuleBaseListActionManager class interprets actions from the RuleBaseListWindow
 * menus and toolbars for maintaining a set of HawkRuleBase's.
 */
public class RuleBaseListActionManager extends BaseActionManager {

  static final String CNAME = RuleBaseListActionManager.class.getName();

  private RuleBaseListWindow      _rulebaseListWindow;
  /**
   * Read by the isEnabled overrides of the add, load and selection-based actions, and checked by
   * enableEditing and enableApplyChanges before they do anything.
   */
  private boolean allowEditing = true;

  /**
   *  Constructor for the object.
   *
   * @param window  the RuleBaseListAction window
   */
  public RuleBaseListActionManager(RuleBaseListWindow window) {
    super();
    _rulebaseListWindow = window;
    initialize();
  }

  protected void createActions() {
    newAction(new ApplyAction());
    newAction(new SendSelectedTo());
    newAction(new DeleteFromAction());
    newAction(new LoadFromFileAction());
    newAction(new SaveToFileAction());
    newAction(new AddAction());
    newAction(new EditAction());
    newAction(new CopyAction());
    newAction(new DeleteAction());
    newAction(new CloseAction());
  }

  protected String getMenuBarKey() {
    return "RulebaseListMenuBar";
  }

  public void allowEditing(boolean editing) {
    allowEditing = editing;
    // Passing true only records the flag and re-enables nothing; actions come back only through a
    // later enableEditing call.
    if (!allowEditing) disableEditing();
  }

  public void disableEditing() {
    super.disableEditing();
    // The send-to and delete-from actions are switched off here, on top of whatever the base class
    // disables.
    disableAction(sendSelectedToAction);
    disableAction(deleteFromAction);
  }

  public void enableEditing() {
    // The guard keeps a read-only window from being turned back to editable by an ordinary enable
    // request.
    if (!allowEditing) return;
    super.enableEditing();
    enableAction(sendSelectedToAction);
    enableAction(deleteFromAction);
  }

  protected void disableSuspendedActions() {
    disableAction(loadFromFileAction);
    disableAction(saveToFileAction);
    disableAction(closeAction);
  }

  protected void enableSuspendedActions() {
    enableAction(loadFromFileAction);
    enableAction(saveToFileAction);
    enableAction(closeAction);
  }

  public void enableApplyChanges() {
    // When editing is disallowed, Apply stays off whatever the base class would do.
    if (!allowEditing) return;
    super.enableApplyChanges();
  }

  private class CloseAction extends CommandAction {
    CloseAction() {
      super(closeAction);
    }

    public void actionPerformed(ActionEvent unused) {
      _rulebaseListWindow.close();
    }

    /**
     * The enable flag sets the Swing state, but isEnabled below still reports true, so Close is
     * reported available even while suspended.
     */
    public void updateState(boolean enable)  {
      setEnabled(enable);
    }

    public boolean isEnabled() {
      return true;
    }
  }

  private class AddAction extends CommandAction {

    AddAction() {
      super(addAction);
    }

    public void actionPerformed(ActionEvent unused) {
      if (_rulebaseListWindow == null) {
        return;
      }

      _rulebaseListWindow.create();
    }

    public void updateState(boolean enable)  {
      setEnabled(enable);
    }

    public boolean isEnabled() {
      return allowEditing;
    }
  }

  private class EditAction extends ActionThatNeedRB {

    EditAction() {
      super(editAction);
    }

    void executeAction(int index) {
      _rulebaseListWindow.edit(index);
    }
  }

  private class CopyAction extends ActionThatNeedRB {

    CopyAction() {
      super(copyAction);
    }

    void executeAction(int index) {
      _rulebaseListWindow.derive(index);
    }
  }

  private class DeleteAction extends ActionThatNeedRB {

    DeleteAction() {
      super(deleteAction);
    }

    /**
     * This subclass overrides addToRuleBases to return false, so retrieveRuleBase gets false as
     * its second argument when a delete has to fetch the rulebase first.
     */
    void executeAction(int index) {
      _rulebaseListWindow.delete(index);
    }

    // DO NOT NEED THE RULEBASE TO BE CACHED
    protected boolean addToRuleBases() { return false; }
  }

  private class SendSelectedTo extends ActionThatNeedRB {

    SendSelectedTo() {
      super(sendSelectedToAction);
    }

    void executeAction(int index) {
      _rulebaseListWindow.sendRuleBase(index);
    }
  }

  private class DeleteFromAction extends ActionThatNeedRB {

    DeleteFromAction() {
      super(deleteFromAction);
    }

    void executeAction(int index) {
      _rulebaseListWindow.deleteRuleBase(index);
    }
  }

  private class LoadFromFileAction extends CommandAction {

    LoadFromFileAction() {
      super(loadFromFileAction);
    }

    public void actionPerformed(ActionEvent unused) {
      _rulebaseListWindow.loadRuleBaseFromFile();
    }

    public boolean isEnabled() {
      return allowEditing;
    }
  }

  private class SaveToFileAction extends ActionThatNeedRB {

    SaveToFileAction() {
      super(saveToFileAction);
    }

    void executeAction(int index) {
      _rulebaseListWindow.saveRuleBaseToFile(index);
    }
  }

  /**
   * Base for commands that need a selected rulebase. Subclasses supply only executeAction, and may
   * override addToRuleBases to change how the fetch is requested.
   */
  private abstract class ActionThatNeedRB extends CommandAction
              implements Runnable {

    int actionIndex;

    public ActionThatNeedRB(String key) {
      super(key);
    }

    public void actionPerformed(ActionEvent unused) {
      if (_rulebaseListWindow == null) {
        return;
      }
      
      int selectedIndex = _rulebaseListWindow.getSelectedIndex();
      Vector ruleBaseNames = _rulebaseListWindow.getRuleBaseNames();
      
      // Either no selection or an empty name list ends in the window's nothing-selected message,
      // and no action runs.
      if (selectedIndex == -1 || ruleBaseNames.size() == 0) {
        _rulebaseListWindow.showNothingSelected();
      } else {
        processAction(selectedIndex);
      }
    }

    public boolean isEnabled() {
      return allowEditing;
    }

    public void processAction(int index) {
      // The index is kept in a field because run, on the background thread, has no other way to
      // receive it.
      actionIndex = index;
      Vector ruleBaseNames = _rulebaseListWindow.getRuleBaseNames();
      // A result of -1 from findRuleBase means the named rulebase is not loaded, so fetching and
      // executing move to a new thread; otherwise the action runs at once on the calling thread.
      int rbIndex = _rulebaseListWindow.findRuleBase(
        (String)ruleBaseNames.elementAt(index));

      /* Retrieve the rulebase in a separate thread if it is not loaded yet */
      if (rbIndex != -1) executeAction(actionIndex);
      else
        new Thread(this, "RuleBaseListActionManager").start();
    }

    /**
     * The rulebase is fetched by its name at actionIndex, then executeAction runs on this
     * background thread, and actionIndex is reset to -1.
     */
    public void run() {
      Vector ruleBaseNames = _rulebaseListWindow.getRuleBaseNames();
      if (actionIndex >= 0 && actionIndex <= ruleBaseNames.size()) {
        String ruleBaseName = (String)ruleBaseNames.elementAt(actionIndex);
        _rulebaseListWindow.retrieveRuleBase(ruleBaseName, addToRuleBases());
        executeAction(actionIndex);
        actionIndex = -1;
      } else
                executeAction(actionIndex);
    }

    abstract void executeAction(int index);

    // SHOULD WE ADD TO USER RULEBASES
    protected boolean addToRuleBases() { return true; }

    public void updateState(boolean enable)  {
      if (_rulebaseListWindow == null) {
        return;
      }

      // With no selection the action is disabled whatever enable is; for example, selected index 2
      // with enable true leaves it enabled.
      if ( _rulebaseListWindow.getSelectedIndex() == -1) {
        setEnabled(false);
      } else {
        setEnabled(enable);
      }
    }
  }

  private class ApplyAction extends CommandAction {
    ApplyAction() {
      super(applyAction);
    }

    public void actionPerformed(ActionEvent unused) {
      // Apply has no isEnabled override, so unlike the editing actions it does not consult
      // allowEditing here.
      _rulebaseListWindow.applyChanges();
    }

    public void updateState(boolean enable)  {
      setEnabled(enable);
    }
  }
}
