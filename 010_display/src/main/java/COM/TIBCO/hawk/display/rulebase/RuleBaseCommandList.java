package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A list editor for managing the commands associated with a rulebase.
 * The Create, Edit, Derive, and Delete buttons beside the list label may be
 * used.  All names added in the list are checked against all items in the list
 * to ensure uniqueness.  The data pool used in this editor is a <b>copy</b> of
 * the rulebase's command list.  The original vector is not updated by this
 * editor; the edited list is obtained through getCommandRulebases.
 */
public class RuleBaseCommandList extends GenericListEditor {
  /** Class name */
  static final String CNAME = RuleBaseCommandList.class.getName();

  /** index into vect of selected item */
  private int _editedIndex = -1;
  /** object of containing rulebase editor */
  private AdvancedRuleBaseEditor _advancedRuleBaseEditor;
  /** vector containing Strings */
  private Vector _ruleBases;
  /** rulebase in the editor that has a command rulebase list */
  private HawkRuleBase _editedRuleBase;
  /** text field to edit command rulebase */
  private CommandRuleBaseEditBox _commandRuleBase;
  /** modal dialog for editing */
  private ModalDialog _dlg;

  /**
   * Construct a list editor for managing command names.
   * This class accepts a rulebase object for a rulebase that
   * has a command list.
   * @param ruleBase rulebase in the editor that has a vector of command names
   * called command rulebase list
   * @param parent container rulebase editor
   */
  public RuleBaseCommandList(HawkRuleBase ruleBase,
                             AdvancedRuleBaseEditor parent) {
    super("Command List", null);
    _advancedRuleBaseEditor = parent;
    _editedRuleBase = ruleBase;
    // use a copy of the vector
    _ruleBases = (Vector) _editedRuleBase.getCommandList().clone();
    populateListElements(_ruleBases);
    _commandRuleBase = new CommandRuleBaseEditBox();
    // dialogs of this list are shown over the parent's frame
    setParentFrame(parent.getFrame());
  }

  /**
   * Display the specified command rulebase name for editing.
   * @param commandRuleBaseName name of the command rulebase to edit
   */
  public void editCommandRuleBase(String commandRuleBaseName) {
    // text field
    _commandRuleBase.setText(commandRuleBaseName);

    // callbacks for the OK and Cancel buttons of the dialog
    ModalDialogListener dlgListener =
      new ModalDialogListener() {
        public boolean onOk() {
          return clickedOKInChildEditor();
        }
        public void onCancel() {
          clickedCancelInChildEditor();
        }
      };
    // this method displays the command rulebase editor
    showEditDialog(dlgListener);
  }

  /**
   * Edit a command rulebase in the list.
   * @param index index of the rulebase name to edit
   * @see #clickedOKInChildEditor
   */
  public void edit(int index) {
    // An index of -1 means no selection; an empty list is also refused so that elementAt cannot
    // fail.
    if(index != -1 && _ruleBases.size() != 0) {
      // only if a selection was made, would we edit this rulebase
      // index is not -1, rulebase cache is not empty
      // else no need to edit this index
      _editedIndex = index;
      String irbName = (String)_ruleBases.elementAt(index);
      _advancedRuleBaseEditor.setEnabled(false);
      // present a dialog with the selected name
      editCommandRuleBase(irbName);
    } else {
      showNothingSelected();
    }
  }

 /**
  * Derive a command rulebase from this list.
  * @param index index of the rulebase name to derive from
  * @see #clickedOKInChildEditor
  */
  public void derive(int index) {
    if(index != -1 && _ruleBases.size() != 0) {
      // Deriving resets the index to -1 so the name taken from the selected item is added as a new
      // entry rather than replacing it.
      _editedIndex = -1;
      String irbName = (String)_ruleBases.elementAt(index);
      _advancedRuleBaseEditor.setEnabled(false);
      editCommandRuleBase(irbName);
    } else {
      showNothingSelected();
    }
  }

  /**
   * Create a command rulebase in the list.
   * The name is added by clickedOKInChildEditor if user clicks OK.
   * @see #clickedOKInChildEditor
   */
  public void create() {
    _editedIndex = -1;
    _advancedRuleBaseEditor.setEnabled(false);
    // Starts from an empty name; OK with the field still empty is rejected by
    // checkCommandRuleBaseName.
    editCommandRuleBase("");
  }

  /**
   * Display the editor with the selected name to be edited.
   * @param dlgListener callback object for OK/Cancel button clicks
   * @return true if user clicked OK, false otherwise
   */
  public boolean showEditDialog(ModalDialogListener dlgListener) {
    HostMenuItemDetail menuItemDetail =
      new HostMenuItemDetail();

    // A new dialog is built on each call and kept in _dlg, which showError uses as its parent, so
    // showError needs a dialog shown first.
    _dlg =
      new ModalDialog(_advancedRuleBaseEditor.getFrame(), "Command", menuItemDetail,
                      dlgListener);
    _dlg.setBounds(0, 0, 310, 125);
    _dlg.center();
    _dlg.setVisible(true);
    return _dlg.isOk();
  }

  /**
   * Display an error message.
   * @param msg error message to display
   */
  private void showError(final String msg) {
    JOptionPane.showMessageDialog(_dlg.getFrame(),
                                  msg, // this message
                                  "Command", // dialog title
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Checks the command rulebase name entered by user.
   * @param name name to check
   * @return true if the name is non-empty and not already in list; false otherwise
   */
  public boolean checkCommandRuleBaseName(String name) {
    // name is checked against other names in the list
    // and is non null and non empty
    // return true if user entered name is not already in list
    // i.e. show error(dialog) and return false if an identical name found
    // standard name checking ... disallow identical names
    if(name.length() == 0) { // user did not enter a command rulebase name
      showError("Please enter command or script name!");
      return false;
    }
    if(_ruleBases != null) {
      for(int i=0; i < _ruleBases.size(); i++) {
        String hrbName = (String)_ruleBases.elementAt(i);
        // if another name found, display error and return false
        // if edit index equals found index
        // do not show error since this is the edited name
        if(hrbName.equals(name) && _editedIndex != i) {
          showError("Command - " + hrbName + " "
                    + "already in list.");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Add or replace the entered command name in the list and select it.
   * @return true if the name was accepted, false otherwise
   * @see #checkCommandRuleBaseName
   */
  public boolean clickedOKInChildEditor() {
    // Trimmed first, so a name made only of spaces counts as empty and names differing only in
    // outer spaces count as duplicates.
    String irbName = _commandRuleBase.getText().trim();
    // check for name conflicts and other error events
    if(!checkCommandRuleBaseName(irbName)) {
      return false;
    }
    if(_editedIndex == -1) {
      _ruleBases.addElement(irbName);
      // The new entry is appended last, so its index is size minus one; for example, with 3 items
      // it goes to index 3.
      _editedIndex = _ruleBases.size() - 1;
    } else {
      // if a modification was done
      _ruleBases.setElementAt(irbName,_editedIndex);
    }
    // update the list
    populateListElements(_ruleBases);
    // Runs before the reset below, because clickedCancelInChildEditor clears _editedIndex.
    _list.setSelectedIndex(_editedIndex);
    this.clickedCancelInChildEditor();
    _editedIndex = -1;
    return true;
  }

  /*************************
   ** editor button clicks
   *************************/
  /**
   * Reset the edited index and show the containing advanced editor window.
   * @see #enableSelf
   */
  public void clickedCancelInChildEditor() {
    _editedIndex = -1;
    enableSelf();
  }

  /**
   * Make the containing advanced editor visible again.
   */
  public void enableSelf() {
    _advancedRuleBaseEditor.setEnabled(true);
    _advancedRuleBaseEditor.setVisible(true);
  }

  /**
   * Returns the vector of command rulebase names for this list editor.
   * @return this vector of command rulebase names
   */
  public Vector getCommandRulebases() {
    return _ruleBases;
  }

  /**
   * Returns the <code>TopLevelFrame</code> that contains this list.
   * @return the <code>TopLevelFrame</code> that contains this list
   * @see COM.TIBCO.hawk.display.ui.TopLevelFrame
   */
  public TopLevelFrame getFrame() {
    return _advancedRuleBaseEditor.getFrame();
  }

  /**
   * Class that represents a text field for editing the command rulebase name.
   *
   * @see javax.swing.JTextField
   */
  private class CommandRuleBaseEditBox extends JTextField {
    CommandRuleBaseEditBox() {
      setEditable(true);
      setEnabled(true);
      setBackground(Color.white);
    }
  } // CommandRuleBaseEditBox

  /**
   * Panel holding the controls for editing the command name.
   *
   * @see DialogControlPanel#addControls
   */
  private class HostMenuItemDetail extends DialogControlPanel {
    public HostMenuItemDetail() {
      super(null,
            new Dimension(200,225));
      addControls();
    }

    /**
     * Add user interface elements to this panel.
     * @return true if successful, false otherwise
     */
    public boolean addControls() {
      add(new JLabel("Command:"), 10, 0, 90, 25);
      add(_commandRuleBase, 115, 0, 175, 25);

      return true;
    }
  } // HostMenuItemDetail

} // RuleBaseCommandList
