package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * RBMTablePanel extends TableListPanel to provide the basic GUI
 * controlling functions for rulebase map editing.
 * Rulebase member item editor is added to the panel to let user
 * edit items of the mapping list the panel manages.
 *
 */
public abstract class RBMTablePanel extends TableListPanel implements TableListModel, TableListListener, ModalDialogListener
{
	static final String CNAME = RBMTablePanel.class.getName();
	
	protected TopLevelFrame				_parentFrame;
	private JPanel 						_buttonPanel;
	protected RBMapUiModel	 			_rbmDataModel;
	protected Object					_editingItem;
	protected RBMItemEditor				_rbmItemEditor;
	protected RBMActionManager			_actionManager;
	/**
	 * Sorts rows by column 0, which is the rulebase name for the member panel.
	 */
	QuickSorter sorter = new QuickSorter(new MappingComparator(0));
	
	/**
	 * constructor
	 */
	public RBMTablePanel(RBMapUiModel rbmDataModel, RBMActionManager actionManager, Vector list)
	{
		// This runs before the subclass's own field initializers, so resetDataModel must not rely
		// on subclass fields. It also runs before _actionManager is set.
		updateDataModel(rbmDataModel);
		
		_actionManager = actionManager;
		// The false flag is passed as given to RBMActionManager, with no further meaning visible
		// in this class.
		_actionManager.setDataModel(_rbmDataModel, false);
		_parentFrame = actionManager.getRuleBaseMapWindow().getFrame();
		_rbmItemEditor = null;
		
		// Always null at this point, because addExtraButtons can only be called after
		// construction.
		if (_buttonPanel != null) {
			_actionManager.addExtraButtons(_buttonPanel, "RulebaseMapToolBar");
		}
	}
	
	public void updateDataModel(RBMapUiModel rbmDataModel)
	{
		_rbmDataModel = rbmDataModel;
		_rbmDataModel.verifyModel(true);
		resetDataModel(rbmDataModel);
	}
	
	/**
	 * build the panel with tool bar added
	 */
	public void buildTable()
	{
		setTableModel(this);
		ToolBarButton [] buttons = null;
		if (_actionManager != null) {
			buttons = _actionManager.getExtraButtons("RulebaseMapToolBar");
		}
		setPanels(constructHeaderWithButtons(getHeaderComponent(), true, false, buttons), constructListPanel());
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		addButtonListListener(this);
	}
	
	public void addExtraButtons(JPanel buttonPanel)	{
		_buttonPanel = buttonPanel;
	}
	
	public void setParentFrame(TopLevelFrame pf)
	{
		_parentFrame = pf;
	}
	
	protected JComponent getHeaderComponent() {
		return _actionManager.getHeaderComponent();
	}
	
	public abstract String getPanelTitle();
	public abstract String[] getColumnHeadings();
	public abstract int[] getColumnSizes();
	public abstract Object getValueAt(int row, int column, Object obj);
	public abstract void resetDataModel(RBMapUiModel rbmDataModel);
	public abstract String checkItem(Object o, boolean isNew, Vector listElements);
	
	
	/*
	////////////////////////////////////////////////////////////////////
	// implementing TableListModel methods
	*/
	public Class getColumnClass(int col)
	{
		return String.class;
	}

	public Object getValueAt(int row, int column)
	{
		// A null row shows as an empty string rather than calling the subclass.
		Object item = elementAt(row);
		if (item != null) {
			return getValueAt(row, column, item);
		} else {
			return "";
		}
	}

	public int getRowCount() 
	{
		if (this.getListElements() == null) {
			return 0;
		} else {
			return getListElements().size();
		}
	}
	
	/**
	 * Finds a row by matching column 0 against name. Returns null if no row matches.
	 */
	public Object getItem(Object name) {
		for (int i = 0; i < getRowCount(); i++) {
			Object item = elementAt(i);
			if (item != null) {
				Object o = getValueAt(i, 0, item);
				if (o.equals(name)) {
					return item;
				}
			}
		}

		return null;
	}
	
	/**
	 * Fixed at two columns, in step with the column headings and column sizes.
	 */
	public int getColumnCount()	{
		return 2;
	}

	public Vector getDataVector()
	{
		return _listElements;
	}
	
	public void setListData(Vector listElements) {
		// The sorted result is what gets stored, so row indexes follow sort order and not the
		// caller's order.
		listElements = sorter.sort(listElements);
		super.setListElements(listElements);
	}


	/*
	////////////////////////////////////////////////////////////////////
	// RBMTablePanel common item editing functions
	/////////////////////////////////////////////////////////////////////
	 */
	public abstract RBMItemEditor getItemEditor(Object rbmItem);

	public void showEditDialog(Object rbmItem)
	{
		_rbmItemEditor = getItemEditor(rbmItem);
		_rbmItemEditor.setRulebasesAvailable(_actionManager.getRuleBaseMapWindow().getRulebasesAvailable());
		_rbmItemEditor.setTablePanel(this);
		_rbmItemEditor.display(_parentFrame,getPanelTitle(), this);
	}

	/**
	 * called by BaseList
	 */
	public Object onNew()
	{
		setEditItem(null);
		showEditDialog(null);
		return null;
	}

	/**
	 * called by BaseList
	 */
	public boolean onEdit(Object obj)
	{
		setEditItem(obj);
		showEditDialog(obj);
		return true;
	}

	/**
	 * called by BaseList
	 */
	public boolean onRemove(Object obj)
	{
		removeItem(obj);
		_actionManager.updateApplyStatus();
		return true;
	}
	
	public void onCopy(int selectedIndex)
	{
		if (selectedIndex != -1) {
			Object obj = elementAt(selectedIndex);
			if (_listListener != null) {
				// The copy goes through the listener, which may be this panel; a null result means
				// the item could not be cloned, and then nothing opens.
				obj = _listListener.onCopy(obj);
				if (obj != null) {
					// Clearing the edit item and the selection makes onUpdateData treat the copy
					// as a new item.
					setEditItem(null);
					setSelectedIndex(-1);
					showEditDialog(obj);
				}
			}
		}
	}

	/**
	 * This method remembers the current edited item  for further 
	 * action of add, remove and replace in model.
	 * @param obj
	 */
	public void setEditItem(Object obj)
	{
		if (obj == null) {
			_editingItem = null;
			setSelectedIndex(-1);
		} else {
			_editingItem = obj;
			// If obj is not in the list, the selection becomes -1 and the edit is then treated as
			// new.
			setSelectedIndex(getListElements().indexOf(obj));
		}
	}
	
	boolean hasEditItem(Object obj)
	{
		if (obj == null) {
			return false;
		}
		
		return (getListElements().indexOf(obj) != -1);
	}

	/**
	 * This method updates  the rbm model.
	 * It is called when the user confirms the item editor dialog.
	 */
	public boolean onUpdateData()
	{
		Object editedItem = _rbmItemEditor.getItem();
		if (editedItem == null) {
			String itemLabel = _rbmItemEditor.getItemLabel().replace(':', ' ');
			showError(itemLabel + "cannot be empty!");
			return false;
		}
		
		// Whether an item is new is decided by the selection, not by _editingItem. The selection
		// can change while the dialog is open.
		boolean isNew = (getSelectedIndex() == -1);
		String rc = checkItem(editedItem, isNew, getListElements());
		if ( rc != null) {
			showError(rc);
			return false;
		}
		
		Vector updatedList =  _rbmItemEditor.getUpdatedList();
		if (updatedList.size() == 0) {
			String listLabel = _rbmItemEditor.getMemberListLabel().replace(':', ' ');
			showError(listLabel + "list is empty!");
			return false;
		}
		
		Object removedItem = null;
		// A changed item replaces the original: it is removed first and the new one added, and
		// removedItem tells setList what was replaced.
		if ( !isNew && _editingItem != null && editedItem != null && !_editingItem.equals(editedItem)) {
			// item modified, remove the original item
			removeItem(_editingItem);
			removedItem = _editingItem;
		}
		
		if (editedItem != null) {
			// Order matters: the item is added before setList updates its members, then the model
			// is re-verified and the list re-sorted, and only then is the new row looked up again.
			addItem(editedItem);
			setList(editedItem, updatedList, removedItem);
			updateDataModel(_rbmDataModel);
			setSelectedIndex(getListElements().indexOf(editedItem));
		}
		_actionManager.updateApplyStatus();
		resizeAndRepaint();
		return true;
	}
	
	/**
	 * update the list of the selected item in the map mode
	 * @param rbmItem
	 * @param v
	 */
	abstract void setList(Object rbmItem, Vector v, Object removedItem);
	
	/**
	 * add item to data model
	 * @param rbmItem
	 */
	abstract void addItem(Object rbmItem);
	/**
	 * removed item from data model
	 * @param rbmItem
	 */
	abstract void removeItem(Object rbmItem);
	/**
	 * clone the item
	 * @param rbmItem
	 * @throws CloneNotSupportedException
	 */
	abstract Object clone(Object rbmItem) throws CloneNotSupportedException;
	
	/**
	 * called by BaseList, returns a clone of the item or null if it cannot be cloned
	 */
	public Object onCopy(Object obj)
	{
		try {
			return clone(obj);
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	/**
	 * called by BaseList
	 */
	public void resetSelection()
	{
		super.resetSelection();
	}

	/**
	 * called by BaseList
	 */
	public boolean isNewEnabled()
	{
		return true;
	}

	/**
	 * called by BaseList
	 */
	public boolean isEditEnabled()
	{
		return true;
	}

	/**
	 * called by BaseList
	 */
	public boolean isRemoveEnabled()
	{
		return true;
	}
	
	public boolean isCopyEnabled()
	{
		return true;
	}
	
	/**
	* called by baselist implementation when a selection is made
	*/
	public boolean onSelectionChanged(Object o) {

		_actionManager.onSelectionChanged(this,o);
		return true;
	}
	
	/*
	////////////////////////////////////////////////////////////////////
	// implementing ModalDialogListener methods for the item editor
	*/

	/**
	 * called by ModalDialog, does onUpdateData
	 */
	public boolean onOk()
	{		
		if (!onUpdateData()) {
			return false;
		}
		
		// The editor is dropped only on success, so a failed validation keeps the dialog and its
		// data.
		_rbmItemEditor = null;
		return true;
	}

	/**
	 * called by ModalDialog, does nothing
	 */
	public void onCancel()
	{
		_rbmItemEditor = null;
	}
	

	// display error message
	private void showError(String msg)
	{
		JFrame frame;
		// Errors are shown over the editor dialog while it is open, otherwise over the main frame.
		if (_rbmItemEditor != null) {
			frame = _rbmItemEditor.getFrame();
		} else {
			frame = _parentFrame;
		}
		JOptionPane.showMessageDialog(frame, msg, getPanelTitle(), JOptionPane.ERROR_MESSAGE);
	}
	
	/*
	////////////////////////////////////////////////////////////////////
	// utilities
	/////////////////////////////////////////////////////////////////////
	*/
	static Vector toVector(String [] array)
	{
		Vector v = new Vector();
		// Throws NullPointerException if array is null.
		for (int i = 0; i < array.length; i++) {
			v.addElement(array[i]);
		}
		return v;	
	}
	
	static String [] toArray(Vector v)
	{
	    String [] a = new String[v.size()];
	    v.copyInto(a);
	    return a;
	}
	
}
