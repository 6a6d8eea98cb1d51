/*
 * Dialog panel that edits one named map item and its member list as two side-by-side lists, moving
 * names between the "member of" list and the "available" list by buttons or double-click.
 * Subclasses supply the item type, the selectable names and the labels through the abstract
 * methods. addControls builds the widgets and calls resetContent, which fills both lists from
 * _rbmItem. The name combo box can switch editing to another existing table item or rename the
 * current one, and a shared changed flag decides whether a discard warning appears first.
 * setTablePanel must run before isNewItem, isRenamed or any name check, and display must run
 * before getFrame.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.EditableComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.QuickSorter;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class RBMItemEditor extends DialogControlPanel
    implements ActionListener
{
    static final String CNAME = RBMItemEditor.class.getName();

    protected ModalDialog _dlg;
    protected RBMTablePanel _rbmTablePanel;
    protected RBMapUiModel _rbmDataModel;
    protected RBMItem _rbmItem;	// Edit this item if not null.
    private String _originalName;	// Name of _rbmItem when editing of it began.
    /**
     * Optional source of extra members; when null the "Add..." button is neither placed nor acted
     * upon.
     */
    protected RBMMemberListProvider _mlp;
    DefaultListModel	memberOfListModel;
    DefaultListModel	availableListModel;
    /**
     * Extra rulebase names set by subclasses and merged first by getRuleBaseList; it may stay
     * null, which appendList skips.
     */
    private Vector	_rulebasesAvailable;
    protected EditItemField itemField;

    private JList	memberOfList;
    private JList	availableList;
    private JButton	btnAdd;
    private JButton	btnRemove;
    private JButton	btnMemberList;

    /**
     * True once any name has moved between the lists since the last resetContent; it is checked
     * before switching to another existing item.
     */
    private boolean	changed;
    /**
     * One sorter serves both sortVector and sortListModel, so both lists come out in the same
     * order.
     */
    QuickSorter sorter = new
        QuickSorter(new StringComparator(0));

    public RBMItemEditor(RBMapUiModel rbmDataModel, RBMItem rbmItem) {
	this(rbmDataModel, rbmItem, null);
    }

    public RBMItemEditor(RBMapUiModel rbmDataModel,
                         RBMItem rbmItem, RBMMemberListProvider mlp) {

	_rbmDataModel = rbmDataModel;
        // The subclass's createItem turns the passed item into this editor's item type; null means
        // a new item is being created.
        _rbmItem =  (rbmItem == null) ? null : createItem(rbmItem);
	// Kept so isRenamed can compare against the starting name even after EditItemField renames
	// _rbmItem in place.
	_originalName = (_rbmItem == null) ? null : _rbmItem.getName();
	_mlp = mlp;
    }

    public boolean isNewItem()
    {
	// A table panel with no selected row is taken to mean a new item; _rbmTablePanel must already
	// be set through setTablePanel.
	return ( _rbmTablePanel.getSelectedIndex() == -1 );
    }

    public boolean isRenamed()
    {
	// A new item cannot be renamed, so only an existing row compares the combo text with
	// _originalName.
	if (_rbmTablePanel.getSelectedIndex() == -1) { return false; }
	String	editedName = getItemField().getText();
	return ( ! editedName.equals( _originalName ) );
    }

    public void display(TopLevelFrame frame, String title, RBMTablePanel l)
    {
	addControls();
	// The dialog title comes from the table panel's getPanelTitle, and the panel l is also handed
	// to ModalDialog.
	_dlg = new ModalDialog(frame, l.getPanelTitle(), this, l);
	_dlg.setBounds(0, 0, 500, 400);
	_dlg.center();
	_dlg.setResizable(false);
	_dlg.setVisible(true);
    }

    public void close()
    {
	// Guarded and nulled so a second close does nothing; getFrame relies on _dlg, so it works only
	// while the dialog is open.
	if (_dlg != null) {
	    _dlg.close();
	    _dlg = null;
	}
    }

    /* DialogControlPanel methods */

    public boolean addControls()
    {
	memberOfListModel = new DefaultListModel();
	availableListModel = new DefaultListModel();
	// The name combo offers the subclass's selectable names in sorted order.
	itemField = new EditItemField( sortVector(getSelectableItems()) );
	memberOfList = new JList(memberOfListModel);
	availableList = new JList(availableListModel);
	btnAdd = new JButton("<- Add");
	btnAdd.setBorder(DisplayDefines.raisedBorder);
	btnRemove = new JButton("Remove ->");
	btnRemove.setBorder(DisplayDefines.raisedBorder);
	btnMemberList = new JButton("Add...");
	btnMemberList.setBorder(DisplayDefines.raisedBorder);

	btnAdd.addActionListener(this);
	btnRemove.addActionListener(this);
	btnMemberList.addActionListener(this);
	// Both move buttons start disabled; the selection listeners enable each one only while its
	// source list has a selection.
	btnAdd.setEnabled(false);
	btnRemove.setEnabled(false);

	// Each add call places a component at absolute x, y, width and height values in this panel.
	add(new JLabel( getItemLabel() ),  5,  5, 85, 20);
	add(itemField,    90,  5, 175, 20);
	add(new JLabel(getMemberListLabel() ),   5, 35, 175, 20);
	add(new JScrollPane(memberOfList),  5, 65, 175, 225);
	add(new JLabel(getAvailableListLabel() ), 300, 35, 175, 20);
	add(new JScrollPane(availableList), 300, 65, 175, 253);
	add(btnAdd,    190,115, 100, 25);
	add(btnRemove, 190,140, 100, 25);
	// The "Add..." button is placed only when a member list provider exists.
	if (_mlp != null) { add(btnMemberList,  5,295, 175, 25); }
	resetContent();

	memberOfList.addMouseListener( new MemberOfMouseListener() );
	availableList.addMouseListener( new AvailableMouseListener() );
	memberOfList.addListSelectionListener( new MemberOfListListener() );
	availableList.addListSelectionListener( new AvailableListListener() );

	return true;
    }

    protected void resetContent()
    {

	Vector itemValueList = null;
	String thisGroupName = "";
	if (_rbmItem != null) {
	    itemValueList = _rbmItem.getList();
	    // Any element equal to _rbmItem itself is dropped from the member vector before it is
	    // shown.
	    itemValueList.removeElement(_rbmItem);
	    thisGroupName = _rbmItem.getName();
	    itemField.setText(thisGroupName);
	} else {
	    itemField.setText("");
	}
	// A new item starts with an empty member list, so every value from getValueListNotIn is
	// offered as available.
	if (itemValueList == null) { itemValueList = new Vector(); }

	memberOfListModel.removeAllElements();
	Enumeration		e = sortVector(itemValueList).elements();
	while( e.hasMoreElements() ) {
	    memberOfListModel.addElement( e.nextElement() );
	}
	availableListModel.removeAllElements();
	// Example: item G1 with members [b, a] and getValueListNotIn giving [c, G1, d] shows members
	// a, b and available c, d, since the item's own name is skipped.
	e = sortVector( getValueListNotIn(itemValueList) ).elements();
	while( e.hasMoreElements() ) {
	    Object o = e.nextElement();
	    if (! o.equals(thisGroupName)) {
		availableListModel.addElement(o);
	    }
	}
	// Freshly loaded content counts as unchanged, so switching items right after a reset shows no
	// warning.
	changed = false;
    }

    /**
     * Sorts the specified vector and returns the sorted elements.
     * @param toSort a Vector of strings to be sorted
     * @return a Vector containing the sorted list
     */
    protected Vector sortVector(Vector toSort) {
	return sorter.sort(toSort);
    }

    /**
     * Sorts the specified ListModel.
     * @param lm a DefaultListModel of strings to be sorted
     */
    protected void sortListModel(DefaultListModel lm) {
	// The model is copied to an array, sorted in place, then rebuilt, because DefaultListModel has
	// no sort of its own.
	Object list[] = lm.toArray();
	sorter.sort(list);
	lm.removeAllElements();
	for (int i=0; i < list.length; i++) {
	    lm.addElement(list[i]);
	}
    }

    protected RBMapUiModel getDataModel()
    {
	return _rbmDataModel;
    }

    protected Object getItem() {
	// An existing item is returned as is; otherwise a new one is built from the combo text and the
	// current member list.
	if (_rbmItem != null) {
	    return _rbmItem;
	} else {
	    String newGroupName = getItemField().getText();
	    // An empty name yields null, so no nameless item is ever created.
	    if (newGroupName.length() == 0) { return null; }
	    return createItem(newGroupName, getList() );
	}
    }

    protected Vector getList() {
	return getUpdatedList();
    }

    protected EditItemField getItemField()
    {
	return itemField;
    }

    protected Vector getUpdatedList() {
	// A new Vector in display order is returned, so callers may change it without touching the
	// list model.
	Vector	rtnVector = new Vector();
	Enumeration e = memberOfListModel.elements();
	while( e.hasMoreElements() ) {
	    rtnVector.addElement( e.nextElement() );
	}
	return rtnVector;
    }

    //////////////////////////////////////////////
    // Abstract
    /////////////////////////////////////////////

    protected abstract RBMItem createItem(Object item);
    protected abstract Object createItem(String groupName, Vector list);
    protected abstract Vector getSelectableItems();	// Subclass list of Strings
    protected abstract Vector getValueListNotIn(Vector notInList);
    protected abstract String getItemLabel();
    protected abstract String getMemberListLabel();
    protected abstract String getAvailableListLabel();

    //////////////////////////////////////////////
    //
    //////////////////////////////////////////////

    protected void setTablePanel(RBMTablePanel mc)
    {
	_rbmTablePanel = mc;
    }

    private void moveSelections(JList fromList,
				DefaultListModel fromModel, DefaultListModel toModel)
    {
	// With nothing selected, both lists and the changed flag stay untouched.
	if ( fromList.isSelectionEmpty() ) { return; }

	Object selectedItems[] = fromList.getSelectedValues();
	for (int i=0; i < selectedItems.length; i++) {
	    toModel.addElement(selectedItems[i]);
	    changed = true;
	}
	// Sort the list afterwards.
	sortListModel(toModel);

	// Removal runs after the target is sorted and goes by value, not index, so the shrinking
	// source model does not shift what is removed.
	for (int i=0; i < selectedItems.length; i++) {
	    fromModel.removeElement(selectedItems[i]);
	    changed = true;
	}
    }

    public void returnedMemberList(Object selectedItems[])
    {
	for (int i=0; i < selectedItems.length; i++) {
	    // Names already in the member list are skipped, so duplicates from the provider are added
	    // once and only real additions set changed.
	    if ( ! memberOfListModel.contains(selectedItems[i]) ) {
		memberOfListModel.addElement(selectedItems[i]);
		changed = true;
	    }
	}
        // Sort the list afterwards.
        sortListModel(memberOfListModel);

	// Remove the selection from availableList.
	for (int i=0; i < selectedItems.length; i++) {
	    // Removing a name that is absent from the available list has no effect, so typed names
	    // that were never listed cause no error.
	    availableListModel.removeElement(selectedItems[i]);
	}
    }

    /////////////////////////////////////////////////////////////////////
    // Event handler methods 
    ////////////////////////////////////////////////////////////////////

    //---------------- memberOfLList action ----------------------

    private class MemberOfMouseListener extends MouseAdapter
    {
	public void mouseClicked(MouseEvent e)
	{
	    // A double-click moves the selection to the other list; Remove is disabled because the
	    // selected entries have left this list.
	    if (e.getClickCount() == 2) {
		moveSelections(memberOfList, memberOfListModel, availableListModel);
		btnRemove.setEnabled(false);
	    }
	}
    }

    //----------------- availableList action --------------------

    private class AvailableMouseListener extends MouseAdapter
    {
	public void mouseClicked(MouseEvent e)
	{
	    // Same as the member list: a double-click moves the selection into the member list and
	    // disables Add.
	    if (e.getClickCount() == 2) {
		moveSelections(availableList, availableListModel, memberOfListModel);
		btnAdd.setEnabled(false);
	    }
	}
    }

    //----------------- Buttons action --------------------

    public void actionPerformed(ActionEvent e) {
	// Buttons are told apart by source identity; "Add..." opens the provider with a requester
	// whose returned names reach returnedMemberList.
	if (e.getSource() == btnAdd) {
	    moveSelections(availableList, availableListModel, memberOfListModel);
	    btnAdd.setEnabled(false);
	} else if (e.getSource() == btnRemove) {
	    moveSelections(memberOfList, memberOfListModel, availableListModel);
	    btnRemove.setEnabled(false);
	} else if (e.getSource() == btnMemberList) {
	    if (_mlp != null) {
		_mlp.displayListProvider( new MemberOfListRequester() );
	    }
	}
    }

    public Vector getGroupMemberList() {
	Vector	rtnVector = new Vector();
	Enumeration e = memberOfListModel.elements();
	while( e.hasMoreElements() ) {
	    rtnVector.addElement( e.nextElement() );
	}
	return rtnVector;
    }

    protected Hashtable createNotInMap(Vector notInList) {
	// Each excluded name maps to itself, so a membership test on either keys or values gives the
	// same answer.
	Hashtable notInMap = new Hashtable();
	if (notInList != null) {
	    Enumeration exceptList = notInList.elements();
	    while( exceptList.hasMoreElements() ) {
		Object o = exceptList.nextElement();
		notInMap.put(o, o);
	    }
	}
	return notInMap;
    }

    /**
     * Appends the names of extractFrom not yet in notInMap to appendTo,
     * and records every name in notInMap.
     */
    protected void appendList(Vector appendTo, Vector extractFrom, Hashtable notInMap) {
	// A null source contributes nothing.
	if (extractFrom == null) { return; }
	Enumeration extractFromEnum = extractFrom.elements();
	while( extractFromEnum.hasMoreElements() ) {
	    String osName = (String) extractFromEnum.nextElement();
	    // Hashtable.contains checks values; since every entry holds the same object as key and
	    // value, this matches a key check. Example: notInMap {a} and extractFrom [a, b, b] append
	    // b once.
	    if ( ! notInMap.contains(osName) ) {
		appendTo.addElement(osName);
	    }
	    // Every name is recorded, so later calls with other sources skip names already appended or
	    // excluded.
	    notInMap.put(osName, osName);
	}
    }

    protected void setRulebasesAvailable(Vector v) {
	_rulebasesAvailable = v;
    }

    protected Vector getRuleBaseList(Vector notInList) {
	Vector newList = new Vector();
	Hashtable notInMap = createNotInMap(notInList);
	// Sources are merged in order: names from setRulebasesAvailable, then the event manager's
	// rulebases, then the data model's, each name at most once and none from notInList.
	appendList(newList, _rulebasesAvailable, notInMap);
	Vector extractFrom = HawkDisplay.getDisplay().getEvent().getEventManager().getAllRuleBases();
	appendList(newList, extractFrom, notInMap);
	extractFrom = getDataModel().getAllRuleBaseNames();
	appendList(newList, extractFrom, notInMap);
	return newList;
    }

    protected Vector getGroupList(Vector notInList) {
	Vector newList = new Vector();
	Hashtable notInMap = createNotInMap(notInList);
	// OS names from the event collection come first, then data model groups not in notInList,
	// without repeats.
	Vector extractFrom = HawkDisplay.getDisplay().getEvent().getCollection().getOSes();
	appendList(newList, extractFrom, notInMap);
	extractFrom = getDataModel().getGroupListNotIn(notInList);
	appendList(newList, extractFrom, notInMap);
	return newList;
    }

    protected Vector getAgentList(Vector notInList) {
	Vector newList = new Vector();
	Hashtable notInMap = createNotInMap(notInList);
	// Agents from the event collection come first, then data model hosts not in notInList, without
	// repeats.
	Vector extractFrom = HawkDisplay.getDisplay().getEvent().getCollection().getAllAgents();
	appendList(newList, extractFrom, notInMap);
	extractFrom = getDataModel().getHostListNotIn(notInList);
	appendList(newList, extractFrom, notInMap);
	return newList;
    }

    protected Vector getTargetList(Vector notInList) {
	Vector newList = new Vector();
	Hashtable notInMap = createNotInMap(notInList);
	// "++" always comes first in the target list.
	newList.addElement("++");
	// Recording "++" stops any source from adding it again. Example: notInList [x] and OSes [++,
	// x, y] give [++, y].
	notInMap.put("++", "++");
	Vector extractFrom = HawkDisplay.getDisplay().getEvent().getCollection().getOSes();
	appendList(newList, extractFrom, notInMap);
	extractFrom = getDataModel().getGroupListNotIn(notInList);
	appendList(newList, extractFrom, notInMap);
	extractFrom = HawkDisplay.getDisplay().getEvent().getCollection().getAllAgents();
	appendList(newList, extractFrom, notInMap);
	extractFrom = getDataModel().getHostListNotIn(notInList);
	appendList(newList, extractFrom, notInMap);
	return newList;
    }

    /**
     * Returns a copy of targetList without the entries starting with "++".
     */
    protected Vector removeAutoGroup(Vector targetList) {
	Vector rtnVector = new Vector();
	Enumeration e = targetList.elements();
	while( e.hasMoreElements() ) {
	    String s = (String) e.nextElement();
	    // Any name with the "++" prefix is dropped, not only the exact "++" entry.
	    if (s.startsWith("++")) { continue; }
	    rtnVector.addElement(s);
	}
	return rtnVector;
    }

    //---------------- Selection action ---------------------

    private class MemberOfListListener
	implements ListSelectionListener
    {
	public void valueChanged(ListSelectionEvent e)
	{
	    // Remove is enabled exactly while memberOfList has a selection.
	    if (memberOfList.getSelectedIndex() < 0) {
		btnRemove.setEnabled(false);
	    } else {
		btnRemove.setEnabled(true);
	    }
	}
    }

    private class AvailableListListener
	implements ListSelectionListener
    {
	public void valueChanged(ListSelectionEvent e)
	{
	    // Add is enabled exactly while availableList has a selection.
	    if (availableList.getSelectedIndex() < 0) {
		btnAdd.setEnabled(false);
	    } else {
		btnAdd.setEnabled(true);
	    }
	}
    }
    
    /**
     * Returns the TopLevelFrame that is the parent frame to this component.
     */
    public TopLevelFrame getFrame() {
	return _dlg.getFrame();
    }

    /**
     * Returns the ModalDialog that this component is being displayed in.
     */
    public ModalDialog getDialog() {
	return _dlg;
    }

    /** 
     * Provide help text explaining this set of member lists.
     * @return help text for this lists.
     */
    public abstract String getRequestReason();

    ///////////////////////////////////////////////////////////////////
    // MemberOfListRequester
    //////////////////////////////////////////////////////////////////

    class MemberOfListRequester implements RBMMemberListRequester
    {
	public TopLevelFrame getFrame()
	{
	    // Delegates to the outer editor, so the provider's dialog opens on the editor's frame with
	    // the editor's help text.
	    return RBMItemEditor.this.getFrame();
	}

	public String getRequestReason()
	{
	    return RBMItemEditor.this.getRequestReason();
	}

	public void returnedList(Object selectedItems[])
	{
	    // Names entered in the provider come back through the outer editor's returnedMemberList.
	    returnedMemberList(selectedItems);
	}
    }

    /////////////////////////////////////////////////////////////////////
    // ValueEditBox
    ////////////////////////////////////////////////////////////////////

    class ValueEditBox extends JTextField
    {
	ValueEditBox()
	{
	    setEditable(true);
	    setEnabled(true);
	    setBackground(Color.white);
	}
    }

    /////////////////////////////////////////////////////////////////////
    // EditItemField
    ////////////////////////////////////////////////////////////////////

    class EditItemField extends EditableComboBox
    {
	EditItemField(Vector v) {
	    super(v);
	}

	protected void selectedItemChanged()
	{
	    // The superclass handling runs first, then the new name is checked against the table's
	    // items.
	    super.selectedItemChanged();
	    String editedName = (String) getSelectedItem();
	    // Without a table panel, or while creating a new item, there is nothing to switch to or
	    // rename.
	    if ( (_rbmTablePanel == null) || (_rbmItem == null) ) {
		return;
	    }

	    // Ensure no other items have the same name.
	    Object item = _rbmTablePanel.getItem(editedName);
	    if (item != null) {
		// A name that matches a different existing row switches the editor to that row; matching
		// the current name changes nothing.
		if ( ! _rbmItem.getName().equals(editedName) ) {	// OK if the same originally.
		    // Change this Item to item already in table, and display.
		    // Warn user if _rbmItem has any changes first.
		    if (changed) {
			Object message[] = new Object[1];
			if ( _rbmItem == null ) {
			    message[0] = "Do you want to discard changes being made?\n";
			} else {
			    message[0] = 
			    "Do you want to discard changes to "
			    + _rbmItem.getName() + "?\n";
			}
		
			// Bring up dialog on top of Item Dialog.
			String options[] = { "Yes", "No" };
			// The warning is parented to the item dialog so it opens above it.
			int result = JOptionPane.showOptionDialog(_dlg, message,
				      "Warning", JOptionPane.DEFAULT_OPTION,
					 JOptionPane.WARNING_MESSAGE,
					 null,		// icon
					 options, options[0]);
			// Only "Yes" at index 0 goes on; "No", or closing the warning, which returns -1, keeps
			// the current edit.
			if (result != 0) { return; }	// No - unwilling to discard change.
		    }

		    // The table's item is wrapped by the subclass, its name becomes the new baseline for
		    // isRenamed, and both lists reload, which clears changed.
		    _rbmItem = createItem(item);
		    _originalName = _rbmItem.getName();
		    resetContent();

		}
	    } else if (_rbmItem != null) {
		// Change _rbmItem to new name, until OK on dialog or change to
		// other existing table name.
		_rbmItem.setName(editedName);
	    }
	}
    }

}
