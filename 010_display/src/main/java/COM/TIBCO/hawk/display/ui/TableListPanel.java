/*
 * Shows an ordered Vector of objects in a single-selection table, topped by a header that holds a
 * description and, optionally, a toolbar with Create, Modify, Derive and Delete buttons and four
 * buttons that move rows. Each toolbar button reads the selected row and passes it to an on*
 * handler. The handler first commits any cell edit in progress. It then reorders _listElements
 * itself, or hands the object to the registered TableListListener, and finally restores the
 * selection and refreshes the table. _listElements, iLastSelected and the button fields are shared
 * by all handlers, and updateButtonState derives the enabled state of the buttons from
 * iLastSelected and from the listener's answers. A model must be set before constructListPanel
 * runs, and the header and list panels must both be built before setPanels adds them.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TableListPanel class manages a list of objects.<P>
 * The list of objects and the UI are dynamically synchronized in both directions.
 * <P>GUI controls allow the user to create, delete, copy, order, and edit objects.
 * <P>By supplying a custom TableListListener, you can customize the actions taken as objects are changed.
 */
public class TableListPanel extends JPanel {

    /**
     * Fully qualified class name.
     */
    static final String CNAME = TableListPanel.class.getName();

    /**
     * Table Control used by TableListPanel
     * Allows computing column widths, tracking selection and editing events.
     */
    public class TableListControl extends TableListTable {
        /**
         * Set only while resizeAndRepaint runs, so that selection callbacks fired by the resize
         * are ignored instead of reaching the listener or the buttons.
         */
        boolean resizing = false;

        public TableListControl(TableListModel tableListModel) {
            super(tableListModel);
        }

        public TableListControl(TableListModelAdapter dataModelAdapter) {
            super(dataModelAdapter);
        }

        @Override
        public void onSelectionChanged() {
            // A resize can shift the selected row. Returning here keeps iLastSelected and the
            // listener from seeing that transient selection.
            if (resizing) {
                return;
            }

            // Records the row the table now reports, which is -1 when nothing is selected.
            iLastSelected = TableListPanel.this.getSelectedIndex();

            if (_listListener != null) {
                // The bounds check turns a missing or stale row into a null selection for the
                // listener, instead of an out-of-range elementAt call.
                if (iLastSelected >= 0 && iLastSelected < _listElements.size()) {
                    Object obj = _listElements.elementAt(iLastSelected);
                    _listListener.onSelectionChanged(obj);
                } else {
                    _listListener.onSelectionChanged(null);
                }
            }

            TableListPanel.this.updateButtonState();
        }

        @Override
        public void onDoubleClick() {
            TableListPanel.this.onDoubleClick();
        }

        @Override
        public void onMouseClick() {
            TableListPanel.this.onMouseClick();
        }

        @Override
        protected void resizeAndRepaint() {
            // The flag is cleared right after the super call returns, so only callbacks fired
            // during the resize itself are suppressed.
            resizing = true;
            super.resizeAndRepaint();
            resizing = false;
        }
    }

    //default button names
    protected static final String BUTTON_NEW    = "Create";
    /**
     * Besides their use as labels, these names serve as tooltips and as the keys that getButton
     * matches on.
     */
    protected static final String BUTTON_EDIT   = "Modify";
    protected static final String BUTTON_COPY   = "Derive";
    protected static final String BUTTON_DELETE = "Delete";


    //UI Items
    protected TableListControl      _tableListControl;
    protected TableListModel        _tableListModel;
    /**
     * The same Vector the model returns from getDataVector. Every add, remove and reorder below
     * works directly on it.
     */
    protected Vector                _listElements;

    protected JPanel                _northButtonPanel;
    /**
     * Created only by constructHeaderPanel, so setDescription works only on a panel built with
     * that header.
     */
    protected JLabel               _headerLabel;

    /**
     * These stay null when the header has no toolbar, and updateButtonState uses that null to skip
     * them.
     */
    protected TableListActionButton          _buttonNew;
    protected TableListActionButton          _buttonDelete;
    protected TableListActionButton          _buttonCopy;
    protected TableListActionButton          _buttonEdit;
    /**
     * The four move buttons are always created together, so a non-null _buttonTop means that
     * Bottom, Up and Down exist too.
     */
    protected TableListActionButton          _buttonUp;
    protected TableListActionButton          _buttonDown;
    protected TableListActionButton          _buttonTop;
    protected TableListActionButton          _buttonBottom;

    protected TableListListener     _listListener;
    /**
     * Index of the last known selected row, or -1 for none. updateButtonState reads it to decide
     * whether the edit and move buttons are enabled.
     */
    protected int                  iLastSelected = -1;
    /**
     * Holds a single listener. A second call to addChangetListener replaces it.
     */
    private ChangeListener         _changetListener;


    /**
     * Default constructor.
     * Creates new component, you then must supply a model by calling setTableModel(); method.
     */
    public TableListPanel() {
        // No model and no table exist yet. setTableModel and the panel builders have to run before
        // most other methods can be used.
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
    }

    /**
     * Constructs new List Panel initialized with supplied table model.
     */
    public TableListPanel(TableListModel model) {
        // Sets the model, but nothing is added to the panel here, so the caller still has to build
        // the header and list and pass them to setPanels.
        this();
        setTableModel(model);
    }

    /**
     * Constructs new List Panel with the supplied description.
     */
    public TableListPanel(String listDescription, TableListModel model) {
        this(null, listDescription, model);
    }
    /**
     * Constructs new List Panel with the supplied title and description.
     * If title is null, then use single list description.
     * If title is defined, then use title and list description in field with buttons under title.
     */
    public TableListPanel(String listTitle, String listDescription, TableListModel model) {
        // The model has to be set first, because constructListPanel creates its table from
        // _tableListModel.
        this(model);
        JPanel headerPanel = null;
        if (listTitle == null) {
            headerPanel = constructHeaderPanel(listDescription);
        } else {
            headerPanel = constructHeaderWithButtons(listTitle, listDescription);
        }
        setPanels(headerPanel, constructListPanel());
    }


    /** Set new Table model. */
    public void setTableModel(TableListModel model) {
        // The model must not be null, because its data vector is read right away.
        _tableListModel = model;
        this._listElements = _tableListModel.getDataVector();
        if (_listElements == null) {
            // A null data vector becomes an empty list, so later code can call size() without a
            // null check.
            _listElements = new Vector();
        }
    }

    /**
     * Set content panels to this main panel.
     */
    public void setPanels(JComponent header, JComponent content) {
        // A null header is allowed, and then only the list fills the panel.
        if (header != null) {
            add(header, BorderLayout.NORTH);
        }
        add(content, BorderLayout.CENTER);
        // Runs after the content is added so that the toolbar starts out enabled or disabled to
        // match the current selection and list.
        updateButtonState();
    }

    public JTable getTable() { return _tableListControl; }
    protected JPanel getToolBar() { return _northButtonPanel; }

    /**
     * Returns only the four edit-set buttons. Any other name, including the move buttons'
     * tooltips, gives null, and a null name throws.
     */
    protected ToolBarButton getButton(String which) {
        if (which.equals(BUTTON_NEW)) return _buttonNew;
        if (which.equals(BUTTON_DELETE)) return _buttonDelete;
        if (which.equals(BUTTON_COPY)) return _buttonCopy;
        if (which.equals(BUTTON_EDIT)) return _buttonEdit;
        return null;
    }

    public void setDescription(String listDescription) {
        // Relays out and repaints so that a longer or shorter description gets its space right
        // away.
        _headerLabel.setText(listDescription);
        doLayout();
        repaint();
    }

    public void setListElements(Vector elements) {
        // Replaces the list the panel works on. The model's vector is not changed, and elements
        // must not be null because size() is called at once.
        _listElements = elements;
        if (_listElements.size() != 0){
            // Marks row 0 as the last selection without selecting it in the table. On an empty
            // list the previous value is kept.
            iLastSelected = 0;
        }
        resizeAndRepaint();
    }

    public void addElement(Object object) {
        // Appends at the end, then recomputes column widths so the new row shows.
        _listElements.addElement(object);
        resizeAndRepaint();
    }

    public void insertElementAt(Object object, int index) {
        // Inserts without resizing or repainting. The caller calls resizeAndRepaint when the table
        // should show the change.
        _listElements.insertElementAt(object, index);
    }

    public Object elementAt(int index) {
        return _listElements.elementAt(index);
    }

    public Vector getListElements() {
        return _listElements;
    }

    public void resetSelection() {
        // On an empty list nothing can be selected, so the edit and move buttons are just
        // disabled.
        if (_listElements.size() == 0) {
            updateButtonState(false);
        } else {
            // This local shadows the field and holds the table's current row, so that row can be
            // selected again after the clear.
            int iLastSelected = getSelectedIndex();
            _tableListControl.clearSelection();
            _tableListControl.validate();
            _tableListControl.repaint();
            // Clearing and then reselecting the same row makes the table redraw with that row
            // still selected. With no prior selection, the table is left cleared.
            if (iLastSelected >= 0)
                setSelectedIndex(iLastSelected);
            updateButtonState();
        }
    }

    /**
     * Returns object from currently selected row.
     */
    public Object getSelectedObject() {
        // The table's selected row maps straight to a list position, because each row shows the
        // element at that index.
        int index = getSelectedIndex();
        if (index < 0)
            return null;
        return _listElements.elementAt(index);
    }

    /**
     * Other beans can register listener to interact with the list.
     * For example, when Add button is clicked, the listener has an opportunity to construct
     * the object and is called to display and edit panel.
     */
    public void addButtonListListener(TableListListener listener){
        // Replaces any earlier listener. It must not be null, because it is told at once that
        // nothing is selected.
        _listListener = listener;
        _listListener.onSelectionChanged(null);
        // The new listener may answer isEditEnabled and the other queries differently, so the
        // buttons are computed again.
        updateButtonState();
    }

    /**
     * Creates scroll pane with control panel inside.
     */
    public JComponent constructListPanel() {
        // Needs setTableModel to have run, because the table is built on the current model.
        return constructListPanel(new TableListControl(_tableListModel));
    }

    /**
     * Create scroll pane with control panel inside a loweredBorder.
     */
    public JComponent constructListPanel(TableListControl control) {
        // Stores the control, because every selection, editing and move method below goes through
        // _tableListControl.
        _tableListControl = control;
        _tableListControl.setBackground(Color.white);

        _tableListControl.clearSelection();
        // With single selection, getSelectedRow names the one object that every button acts on.
        _tableListControl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //use scroll pane
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(DisplayDefines.lightLoweredBorder);
        scrollPane.getViewport().add(_tableListControl);
        scrollPane.setBackground(Color.white);

        return scrollPane;
    }

    /**
     * Creates a header panel holding only the list description, without any buttons.
     */
    public JPanel constructHeaderPanel(String listDescription) {
        // With no toolbar, every button field is nulled, so updateButtonState and the update*
        // helpers skip them instead of touching stale buttons.
        _buttonNew = null;
        _buttonDelete = null;
        _buttonCopy = null;
        _buttonEdit = null;
        _buttonUp = null;
        _buttonDown = null;
        _buttonTop = null;
        _buttonBottom = null;

        JPanel headerPanel = new JPanel();

        headerPanel.setLayout(new BorderLayout());
        headerPanel.setBackground(Color.lightGray);
        // Gives the header a fixed height of 20 pixels and a width of 250 pixels.
        headerPanel.setPreferredSize(new Dimension(250, 20));
        headerPanel.setMinimumSize(new Dimension(250, 20));

        //description on left side
        _headerLabel = new JLabel(listDescription, SwingConstants.LEFT);
        headerPanel.add(BorderLayout.CENTER, _headerLabel);

        return headerPanel;
    }

    /**
     * Creates header panel with buttons for editing and moving objects.
     */
    public JPanel constructHeaderWithButtons(JComponent headerComponent,
                                             boolean   editSet,

                                             boolean   moveSet,
                                             ToolBarButton[] moreButtons
                                             ) {
        // The caller's component takes the centre and the toolbar sits on the right. Building the
        // toolbar also fills the button fields that updateButtonState relies on.
        JPanel northControlPanel = new JPanel();
        northControlPanel.setLayout (new BorderLayout());
        northControlPanel.setBorder(DisplayDefines.lightLoweredBorder);
        northControlPanel.setBackground(Color.lightGray);
        northControlPanel.add(BorderLayout.CENTER, headerComponent);
        northControlPanel.add(BorderLayout.EAST, constructHeaderButtonsPanel(editSet, moveSet, moreButtons));

        return northControlPanel;
    }

    /**
     * Same as the full version with both button sets and no extra buttons.
     */
    public JPanel constructHeaderWithButtons(JComponent headerComponent) {
        //default - include edit buttons and move buttons
        return constructHeaderWithButtons(headerComponent, true, true, null);
    }

    /**
     * Creates header panel with buttons for editing and moving objects.
     */
    public JPanel constructHeaderWithButtons(String borderTitle, String listDescription) {

        // Title label panel.
        JPanel northLabelPanel = new JPanel();
        northLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        northLabelPanel.add(new JLabel(borderTitle, SwingConstants.LEFT));
        northLabelPanel.setBackground(Color.lightGray);

        JPanel northControlPanel = new JPanel();
        northControlPanel.setLayout (new BorderLayout());
        northControlPanel.setBorder(DisplayDefines.lightLoweredBorder);
        northControlPanel.setBackground(Color.lightGray);
        // Puts the title to the left of a toolbar holding both the edit set and the move set.
        northControlPanel.add(BorderLayout.CENTER, new JLabel(borderTitle, SwingConstants.LEFT));
        northControlPanel.add(BorderLayout.EAST, constructHeaderButtonsPanel(true, true, null));

        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.setBackground(Color.lightGray);
        // The description, when there is one, gets its own line above the bordered title and
        // toolbar row.
        if (listDescription != null) {
            headerPanel.add(BorderLayout.NORTH, new JLabel(listDescription, SwingConstants.LEFT));
        }
        headerPanel.add(BorderLayout.CENTER, northControlPanel);

        return headerPanel;
    }
    /**
     * Used by header panel constructors to form button panels.
     */
    public JPanel constructHeaderButtonsPanel(boolean   editSet,
                                              boolean   moveSet,
                                              ToolBarButton[] moreButtons) {
        //set buttons...
        _northButtonPanel = new JPanel();

        // Buttons are right-aligned with no gaps between them, and a blank label pads them on the
        // left.
        _northButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        _northButtonPanel.add(new JLabel("   "));
        if (editSet) {
            // Each button is built by an overridable factory, so a subclass can swap a single
            // button while keeping the others in place.
            _buttonNew = getNewButton();
            _buttonEdit = getEditButton();
            _buttonCopy = getCopyButton();
            _buttonDelete = getDeleteButton();

            _northButtonPanel.add(_buttonNew);
            _northButtonPanel.add(_buttonEdit);
            _northButtonPanel.add(_buttonCopy);
            _northButtonPanel.add(_buttonDelete);
        }

        if (moveSet) {
            _buttonTop  = getTopButton();
            _buttonUp   = getUpButton();
            _buttonDown = getDownButton();
            _buttonBottom = getBottomButton();

            _northButtonPanel.add(_buttonTop);
            _northButtonPanel.add(_buttonUp);
            _northButtonPanel.add(_buttonDown);
            _northButtonPanel.add(_buttonBottom);
        }
        if (moreButtons != null) {
            // A vertical separator is added only when caller buttons follow, to set them apart
            // from the built-in ones.
            _northButtonPanel.add(new JSeparator(JSeparator.VERTICAL));
            for (int i = 0; i < moreButtons.length; i++)
                _northButtonPanel.add(moreButtons[i]);
        }
        // Runs last, so subclass buttons appear after all the others.
        addExtraButtons(_northButtonPanel);

        return _northButtonPanel;
    }
    /*
     * Called from constructHeaderButtonsPanel to add extra buttons to panel.
     * Default - do nothing.
     * To be implemented by sub-classes.
     */
    public void addExtraButtons(JPanel buttonPanel) {
    }

    protected TableListActionButton getTopButton() {

        // Every factory loads its icon through the shared display and wires a listener that reads
        // the current selection when clicked.
        ImageIcon iconTop = HawkDisplay.getDisplay().getImageIcon("images/top.gif");
        ActionListener topListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the selected row at click time rather than relying on iLastSelected,
                    // so the move uses the row the table shows.
                    int index = getSelectedIndex();
                    onTop(index);
                }
        };

        return new TableListActionButton(iconTop, topListener, "Top");
    }

    protected TableListActionButton getBottomButton() {

        ImageIcon iconBottom = HawkDisplay.getDisplay().getImageIcon("images/bottom.gif");
        ActionListener bottomListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    onBottom(index);
                }
        };

        return new TableListActionButton(iconBottom, bottomListener, "Bottom");

    }

    protected TableListActionButton getUpButton() {

        ImageIcon iconUp = HawkDisplay.getDisplay().getImageIcon("images/up.gif");

        ActionListener upListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    onUp(index);
                }
        };

        return new TableListActionButton(iconUp, upListener, "Up");
    }

    protected TableListActionButton getDownButton() {
        //down button
        ImageIcon iconDown = HawkDisplay.getDisplay().getImageIcon("images/down.gif");

        ActionListener downListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    onDown(index);
                }
        };
        return new TableListActionButton(iconDown, downListener, "Down");
    }

    protected TableListActionButton getNewButton() {
        //add button
        ImageIcon iconNew = HawkDisplay.getDisplay().getImageIcon("images/create.gif");
        ActionListener createListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selected row is read but not used, because onCreate does not depend on a
                    // row. Without a listener, clicking does nothing.
                    getSelectedIndex();
                    if (_listListener != null)
                        onCreate();
                }
        };
        return new TableListActionButton(iconNew, createListener, BUTTON_NEW);
    }

    protected TableListActionButton getDeleteButton() {
        //remove button
        ImageIcon iconDelete = HawkDisplay.getDisplay().getImageIcon("images/delete.gif");
        ActionListener deleteListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    // Passes -1 when nothing is selected, and onDelete treats that as no action.
                    onDelete(index);
                }
        };
        return new TableListActionButton(iconDelete, deleteListener, BUTTON_DELETE);
    }

    protected TableListActionButton getCopyButton() {
        //copy button
        ImageIcon iconCopy = HawkDisplay.getDisplay().getImageIcon("images/derive.gif");
        ActionListener deriveListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    onCopy(index);
                }
        };
        return new TableListActionButton(iconCopy, deriveListener, BUTTON_COPY);
    }

    protected TableListActionButton getEditButton() {
        //edit button
        ImageIcon iconEdit = HawkDisplay.getDisplay().getImageIcon("images/edit.gif");
        ActionListener editListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int index = getSelectedIndex();
                    // Without a listener nothing happens, and in-place editing is not attempted
                    // either.
                    if (_listListener != null)
                        onEdit(index);
                }
        };
        return new TableListActionButton(iconEdit, editListener, BUTTON_EDIT);
    }

    protected void updateNewButton(boolean in) {
        // When enabling with a listener present, the listener has the final say. When disabling,
        // or with no listener, the button simply follows the argument.
        if (in == true && _listListener != null) {
            if (in) {
                if (_listListener.isNewEnabled())
                    _buttonNew.setEnabled(true);
                else
                    _buttonNew.setEnabled(false);
            }
        }
        else{
            _buttonNew.setEnabled(in);
        }
    }

    protected void updateEditButton(boolean in) {
        // Follows the same rule as the New button, with isEditEnabled deciding.
        if (in == true && _listListener != null) {
            if (in) {
                if (_listListener.isEditEnabled()) {
                    _buttonEdit.setEnabled(true);
                }
                else {
                    _buttonEdit.setEnabled(false);
                }
            }
        }
        else{
            _buttonEdit.setEnabled(in);
        }
    }

    protected void updateCopyButton(boolean in) {
        // Follows the same rule, with isCopyEnabled deciding.
        if (in == true && _listListener != null) {
            if (in) {
                if (_listListener.isCopyEnabled())
                    _buttonCopy.setEnabled(true);
                else
                    _buttonCopy.setEnabled(false);
            }
        }
        else{
            _buttonCopy.setEnabled(in);
        }
    }

    protected void updateDeleteButton(boolean in) {
        // Follows the same rule, with isRemoveEnabled deciding.
        if (in == true && _listListener != null) {
            if (in) {
                if (_listListener.isRemoveEnabled())
                    _buttonDelete.setEnabled(true);
                else
                    _buttonDelete.setEnabled(false);
            }
        }
        else{
            _buttonDelete.setEnabled(in);
        }
    }

    public void updateButtonState(boolean in) {
        // _buttonDelete stands in for the whole edit set, since all four of those buttons are
        // created together. Create is not updated here, so its state stays unchanged.
        if (_buttonDelete != null){
            updateEditButton(in);
            updateCopyButton(in);
            updateDeleteButton(in);
        }
        if (_buttonTop != null) {
            // The move buttons have no listener check and follow the argument directly.
            _buttonTop.setEnabled(in);
            _buttonBottom.setEnabled(in);
            _buttonUp.setEnabled(in);
            _buttonDown.setEnabled(in);
        }

        repaint();
    }

    public void updateButtonState() {
        if (_buttonDelete != null){
            // Enables only when a row is recorded and the list holds items. For example,
            // iLastSelected 2 with 3 elements enables, while -1 or an empty list disables. Without
            // the edit set this method does nothing, even if move buttons exist.
            if (iLastSelected >= 0 && _listElements.size() > 0) {
                updateButtonState(true);
            }
            else{
                updateButtonState(false);
            }
        }
    }

    public void stopEditing() {
        CellEditor editor = _tableListControl.getCellEditor();
        //commit
        if (editor != null) {
            // Commits the pending cell value, so it is written before rows are moved, removed or
            // reselected and does not end up on a shifted row.
            editor.stopCellEditing();
        }
        // Returns focus to the table so that keyboard selection keeps working after a toolbar
        // click.
        _tableListControl.requestFocus();
    }

    /**
     * Do action in sub-class on click top button.
     */
    public void onTop(int index) {
        stopEditing();

        // The bounds check ignores -1. For example, index 3 in [a,b,c,d] becomes [d,a,b,c] with
        // row 0 selected.
        if (index >= 0 && index < _listElements.size()) {
            Object obj = _listElements.elementAt(index);
            _listElements.removeElementAt(index);
            _listElements.insertElementAt(obj, 0);
            setSelectedIndex(0);
        }
    }

    /**
     * Do action in sub-class on click down button.
     */
    public void onDown(int index) {
        stopEditing();

        //check to see if nothing is selected or it's last element - do nothing in this case
        if (index < 0 || index == _listElements.size()-1) return;
        Object obj = _listElements.elementAt(index);
        _listElements.removeElementAt(index);
        _listElements.insertElementAt(obj, index+1);

        // Selecting the new position keeps the moved object selected, so repeated clicks keep
        // moving the same object.
        setSelectedIndex(index+1);
    }

    public void onUp(int index) {
        stopEditing();
        // Row 0 and an empty selection are ignored. For example, index 2 in [a,b,c] becomes
        // [a,c,b] with row 1 selected.
        if (index >=1 && index < _listElements.size()) { //can't move first element up
            Object obj = _listElements.elementAt(index);
            _listElements.removeElementAt(index);
            _listElements.insertElementAt(obj, index-1);
            setSelectedIndex(index-1);
        }
    }

    public void onBottom(int index) {
        stopEditing();

        //nothing selected, or last element is already at the bottom
        if (index < 0 || index == _listElements.size()-1) return;
        Object obj = _listElements.elementAt(index);
        _listElements.removeElementAt(index);
        _listElements.addElement(obj);
        setSelectedIndex(_listElements.size()-1);
    }

    protected void editObject(int index, int column) {
        if (index != -1){
            setSelectedIndex(index);
            // A column of -1, meaning no selected column, is clamped to the first column.
            if (column < 0) column = 0;
            // Starts editing the row just selected at the requested column, then calls editCellAt
            // again on the same row at column 0.
            getTable().editCellAt(getSelectedIndex(), column);
            _tableListControl.editCellAt(index, 0);
        }
    }

    protected void editObject(Object object, int prevColumn) {
        if (object != null) {
            // Finds the object's row with indexOf, so equals decides the match and the first
            // duplicate wins. An object not in the list gives -1, and nothing is edited.
            int newSelect = _listElements.indexOf(object);
            editObject(newSelect, prevColumn);
        }
    }

    /**
     * User clicked to create new object.
     * Interact with action listener, and call editObject() method if created.
     */
    public Object onCreate(){
        stopEditing();

        if (_listListener != null) {
            // The listener builds the new object and is expected to put it into the list. A null
            // return means nothing was created.
            Object object = _listListener.onNew();
            // Resizing before the lookup lets the table show the row the listener may have added,
            // and only then is editing started on it.
            _tableListControl.resizeAndRepaint();
            if (object != null) {
                editObject(object, 0);
            }
            return object;
        }

        return null;
    }

    /**
     * User clicked to edit.
     * Call registered listener, and if it does not handle event, then edit in place.
     */
    public void onEdit(int index) {
        stopEditing();

        if (index != -1) {
            boolean bEdited = false;
            Object selected = _listElements.elementAt(index);
            // The listener gets the first chance to edit, and its true return means it has handled
            // the edit.
            if (_listListener != null && selected != null)
                bEdited = _listListener.onEdit(selected);

            iLastSelected = index;
            //finally, if no one has processed this event,
            //use built in edit in place
            if (bEdited == false && selected != null) {
                // Falls back to in-place editing at the selected column. A missing column, -1,
                // becomes column 0 inside editObject.
                int col = getSelectedColumn();
                editObject(iLastSelected, col);
            }
            _tableListControl.resizeAndRepaint();
        }
    }

    /**
     * User clicked to delete.
     * Calls onRemove() method of listener. If it returns true, then
     * the element is also removed from the list.
     */
    public void onDelete(int index) {
        stopEditing();

        if (index != -1) {
            // Keeps the selected row position so that after the removal the selection can land on
            // the element that moves into that spot.
            int idx = getSelectedIndex();
            // Clears the selection first, so no row stays selected while the listener decides.
            this.setSelectedIndex(-1);

            Object obj = _listElements.elementAt(index);
            if (_listListener != null) {
                // Removal happens only if the listener approves. Without a listener, the element
                // is never removed.
                boolean allowed = _listListener.onRemove(obj);
                if (allowed) {
                    _listElements.removeElementAt(index);
                }
            }
            // For example, deleting b at 1 from [a,b,c] leaves [a,c] and selects c at row 1.
            // Deleting c at 2 leaves size 2, so 2 is not below 2 and nothing is selected.
            if (idx < _listElements.size()){
                iLastSelected = idx;
            }
            else{
                iLastSelected = -1;
            }
            setSelectedIndex(iLastSelected);
            // Runs the panel's own selection-changed path, which notifies the change listener and
            // updates the buttons.
            onSelectionChanged(null);
        }
        updateButtonState();
        _tableListControl.resizeAndRepaint();
    }

    public void onCopy(int index) {
        stopEditing();

        if (index != -1) {
            Object obj = _listElements.elementAt(index);
            if (_listListener != null) {
                // Targets the row right after the original, which relies on the listener putting
                // the copy there. For example, copying row 2 starts editing at row 3.
                iLastSelected = index+1;
                Object newObj = _listListener.onCopy(obj);
                // A null return means no copy was made, so no editing is started.
                if (newObj != null) {
                    editObject(iLastSelected, 0);
                }
            }
        }
        _tableListControl.resizeAndRepaint();
    }

    /** Event raised when user changes selection */
    public boolean onSelectionChanged(Object object) {
        // Sends the given object as the event source to the single registered change listener, if
        // one is set.
        if (_changetListener != null)
            _changetListener.stateChanged(new ChangeEvent(object));

        updateButtonState();
        // Always returns true.
        return true;
    }

    public void addChangetListener(ChangeListener listener) {
        _changetListener = listener;
    }

    public void setSelectedIndex(int index) {
        // Records the index before the table changes, so iLastSelected is already correct when
        // selection callbacks fire.
        iLastSelected = index;
        // -1 means clear the selection, because setRowSelectionInterval cannot take it.
        if (index == -1) {
            _tableListControl.clearSelection();
            return;
        }

        _tableListControl.setRowSelectionInterval(index, index);
    }

    public int getSelectedIndex() {
        // Returns -1 when nothing is selected, which is the value every handler checks for.
        return _tableListControl.getSelectedRow();
    }

    public int getSelectedColumn() {
        return _tableListControl.getSelectedColumn();
    }

    /** Specifies how all columns adjust their widths when the table
      * is resized.
      */
    public void setAutoResizeMode(int mode) {
        // Does nothing until constructListPanel has created the table.
        if (_tableListControl == null) return;

        _tableListControl.setAutoResizeMode(mode);
    }

    /** Recalculates optimum column widths as computed from the contents
      * in each column.
      */
    public void resizeAndRepaint() {
        // Safe to call before the table exists. setListElements and addElement depend on this.
        if (_tableListControl == null) return;

        _tableListControl.resizeAndRepaint();
    }

    public void onDoubleClick() {
        // A double-click edits the clicked row, through the same listener-first path the Modify
        // button uses.
        iLastSelected = getSelectedIndex();
        onEdit(iLastSelected);
    }

    public void onMouseClick() {

        // Records the clicked row without changing the button state.
        iLastSelected = getSelectedIndex();

    }


    //small icon button used in the header toolbar
    private class TableListActionButton extends ToolBarButton {
        /**
         * A square 25-pixel icon button with zero margins, sized for the header toolbar.
         */
        public TableListActionButton(ImageIcon icon, ActionListener listener) {
            super(icon);
            setMargin(new Insets(0, 0, 0, 0));
            setPreferredSize(new Dimension(25, 25));
            setBackground(Color.lightGray);
            this.setBorder(DisplayDefines.raisedBorder);
            //add listener
            addActionListener(listener);
        }

        public TableListActionButton(ImageIcon icon, ActionListener listener, String toolTip) {
            this(icon, listener);
            // The tooltip is also the name that getButton looks up for the edit-set buttons.
            setToolTipText(toolTip);
        }
    }
}
