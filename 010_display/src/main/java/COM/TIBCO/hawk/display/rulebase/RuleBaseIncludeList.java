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
 * The RuleBaseIncludeList class manages a list of include rulebases.
 */
public class RuleBaseIncludeList extends GenericListEditor {
  static final String CNAME = RuleBaseIncludeList.class.getName();
  private AdvancedRuleBaseEditor _advancedRuleBaseEditor;
                                        // advanced rulebase editor
  private int _editedIndex = -1;        // RuleBase being edited.
  /**
   * This is a working copy. The rulebase's own include list is not changed by editing here;
   * callers read the result through getIncludeRulebases().
   */
  private Vector _ruleBases;            // Vector of String containing 
                                        // the  approved include rulebases.
  private HawkRuleBase _editedRuleBase; // HawkRuleBase being edited.
  private IncludeRuleBaseEditBox _includeRuleBase;
  private ModalDialog _dlg;             // Modal dialog.

  /**
   * Constructs a rulebase include list.
   * @param ruleBase the hawk rulebase
   * @param parent the parent of this rulebase include list
   */
  public RuleBaseIncludeList(HawkRuleBase ruleBase, AdvancedRuleBaseEditor parent) {
    super("Include List", /* no new button */ null);
    
    _advancedRuleBaseEditor = parent;
    _editedRuleBase = ruleBase; 

    /* Copy current list of include rulebases */
    _ruleBases = (Vector)_editedRuleBase.getIncludeList().clone();

    populateListElements(_ruleBases);
    _includeRuleBase = new IncludeRuleBaseEditBox();
    
    setParentFrame(parent.getFrame());
  }

  /**
   * Edits an include rulebase.
   * @param includeRuleBaseName the include rulebase name
   */
  public void editIncludeRuleBase(String includeRuleBaseName) {
    // The single text field is reused by every dialog, so it is refilled before each prompt.
    _includeRuleBase.setText(includeRuleBaseName);

    ModalDialogListener dlgListener = new ModalDialogListener() {
      public boolean onOk() {
        return clickedOKInChildEditor();
      }
      public void onCancel() {
        clickedCancelInChildEditor();
      }
    };

    /* Prompt user for remote include rulebase name */
    showEditDialog(dlgListener);
  }
  
  /**
   * Edit item at the given index.
   * @param index the index of the element in the list box to edit.
   */
  public void edit(int index) { /* Implement Edit toolbar button */
    // Index -1 or an empty list shows the nothing-selected message and opens no dialog.
    if (index == -1 || _ruleBases.size() == 0) {
        showNothingSelected();
        return;
      }

      // The index is kept so that OK overwrites this entry, and an unchanged name is not reported
      // as a duplicate of itself.
      _editedIndex = index;      

      String irbName = (String)_ruleBases.elementAt(index);

      // The advanced editor is disabled while the name dialog is open.
      _advancedRuleBaseEditor.setEnabled(false);
      editIncludeRuleBase(irbName);
  }

  /**
   * Copy item(derive) at the given index.
   * @param index the index of the element in the list box to edit.
   */
  public void derive(int index) { /* Implement Derive toolbar button */
    if (index == -1 || _ruleBases.size() == 0) {
        showNothingSelected();
        return;
      }

      // Derive appends a new entry. An unchanged name therefore matches the source entry and is
      // rejected as a duplicate.
      _editedIndex = -1;

      String irbName = (String)_ruleBases.elementAt(index);

      _advancedRuleBaseEditor.setEnabled(false);
      editIncludeRuleBase(irbName);      
  }

  /**
   * Create a new item.
   */
  public void create() { /* Implement Add toolbar button */
    _editedIndex = -1;

    _advancedRuleBaseEditor.setEnabled(false);
    editIncludeRuleBase("");
  }

  /**
   * Shows modal dialog, if OK, sets new include rulebase name.
   * @param dlgListener the dialog listener
   * @return true if ok was pressed, false otherwise
   */
  public boolean showEditDialog(ModalDialogListener dlgListener) {
    HostCmdMenuItemDetail menuItemDetail = new HostCmdMenuItemDetail();
    // A new dialog is built on every prompt. showError() depends on _dlg, so it works only after
    // the first prompt.
    _dlg = new ModalDialog(_advancedRuleBaseEditor.getFrame(), "Include Rulebase Name", menuItemDetail,
			   dlgListener);
    _dlg.setBounds(0, 0, 310, 125);
    _dlg.center();
    _dlg.setVisible(true);
    return _dlg.isOk();
  }
  
  /**
   * Checks if include rulebase name is ok.
   * @param irbName the include rulebase name
   * @return true if the name is legal, e.g., does not contain 
   *         illegal characters, e.g., white space, and the 
   *         given name is not in use yet, false otherwise.
   */
  public boolean checkIncludeRuleBaseName(String irbName) {
    /* Must not be empty */
    if (irbName.length() == 0 ) {
      showError("Please enter a rulebase name!");
      return false;
    }
    /* Must not contain illegal charater */
    char ch;
    // Allowed characters are letters, digits (as Character.isLetterOrDigit defines them), '_' and
    // '-'. For example, "rb_2-x" passes and "rb.2" fails on '.'. A space gets its own message.
    for (int i = 0; i < irbName.length(); i++) {
      ch = irbName.charAt(i);
      if (ch == ' ') {
        showError("Rulebase name cannot contain space");
        return false;
      }
      if (!Character.isLetterOrDigit(ch) &&
          ch != '_' && ch != '-') {
        showError("Rulebase name cannot contain character '" +
                                       ch + "'");
        return false;
      }
    }
    /* Must not already in use */
    if (_ruleBases != null) {
      // Names are compared case-sensitively, so "Rb" and "rb" may both be listed.
      for (int i = 0; i < _ruleBases.size(); i++) {
        String hrbName = (String)_ruleBases.elementAt(i);
        if (hrbName.equals(irbName) && _editedIndex != i) {
          showError ("Rulebase - " + hrbName + " already in list.");
          return false;
        }
      } 
    }
    /* OK */
    return true;
  }

  /**
   * Event handler for OK button pressed in a child rulebase editor.
   * @return a boolean value indicating whether the user should be
   *         stopped from exitting out
   */
  public boolean clickedOKInChildEditor() { 
    /* Checks new include rulebase name */
    String irbName = _includeRuleBase.getText().trim();

    if (checkIncludeRuleBaseName(irbName)) {
      /* If successful, add to list box */
      if (_editedIndex == -1) {
        /* It is a new HawkRuleBase */
        _ruleBases.addElement(irbName);
        // A new name goes at the end, and the index is set to it so the list selects it.
        _editedIndex = _ruleBases.size() - 1;
      } else {
        _ruleBases.setElementAt(irbName, _editedIndex);
      }
      populateListElements(_ruleBases);
      // The list box is rebuilt from the working copy and then reselects the affected entry.
      _list.setSelectedIndex(_editedIndex);

      // Shares the cancel path to restore the editor and reset the edit index.
      clickedCancelInChildEditor();
      _editedIndex = -1;
      return true;
    } else {
      /* Not OK */
      return false;
    }
  }

  /**
   * Event handler for cancel button pressed in a child rulebase editor.
   */
  public void clickedCancelInChildEditor() { 
    _editedIndex = -1;
    enableSelf();
  }

  /**
   * Shows an error message.
   * @param msg the message
   */
  private void showError(String msg) {
    JOptionPane.showMessageDialog(_dlg.getFrame(), msg, "Include Rulebase Name", 
				  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Enables this include list.
   */
  public void enableSelf() {
    _advancedRuleBaseEditor.setEnabled(true);
    _advancedRuleBaseEditor.setVisible(true);
  }

  /**
   * Retrieves the include rulebases.
   * @return a Vector of include rulebase names
   */
  public Vector getIncludeRulebases() {
    // Returns the working Vector itself, so later edits are visible to the caller.
    return _ruleBases;
  }

  /**
   * Gets a TopLevelFrame providing support for window mananger 
   * functions.
   * @return a TopLevelFrame
   */
  public TopLevelFrame getFrame() {
    return _advancedRuleBaseEditor.getFrame();
  }
  
  /**
   * An inner class used for representing the new include 
   * rulebase name.
   */
  private class IncludeRuleBaseEditBox extends JTextField {
    IncludeRuleBaseEditBox() {
      setEditable(true);
      setEnabled(true);
      setBackground(Color.white);
    }
  }

  /**
   * An inner class used for representing a new host command menu item.
   */
  private class HostCmdMenuItemDetail extends DialogControlPanel {
    public HostCmdMenuItemDetail() {
      super(null, new Dimension(200, 225));
      addControls();
    }
    
    public boolean addControls() {
      add(new JLabel("Rulebase:"), 10, 0, 90, 25);
      add(_includeRuleBase, 115, 0, 175, 25);
      return true;
    }
  }
}
