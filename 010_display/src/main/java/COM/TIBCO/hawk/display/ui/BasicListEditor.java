/*
 * Builds an ordered list editor: a titled frame holds a single-selection list in the centre, with
 * Top/Up/Down/Bottom buttons on the left and Create/Edit/Derive/Delete buttons on the right. Each
 * button handler reads the list's selected index when clicked and passes it to an action method,
 * and a double-click on a row goes to edit. The move and delete methods change the shared Vector
 * in place and then hand it back to the JList with setListData, which keeps the vector and the
 * display in step. Five action methods are empty here, so any behaviour they have comes from a
 * subclass that overrides them.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public
class BasicListEditor extends JPanel
{
    // ------------------------------------------------------------------------
    // Data members - objects
    // ------------------------------------------------------------------------

    protected JList             _list;
    /**
     * Backing data for the list: the same Vector object given to the constructor or to
     * populateListElements, reordered and shrunk in place by the action methods.
     */
    protected Vector            _listElements;
    /**
     * Parent of the warning dialog. It stays null until setParentFrame is called, and in that case
     * JOptionPane falls back to its default frame.
     */
    protected TopLevelFrame     _parentFrame;



    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public
    BasicListEditor(String borderTitle,
             Vector     elem,
             boolean    advancedButtonFlag)
    {
        // BorderLayout is needed because every child here is added by region name ("Center",
        // "West", "East").
        setLayout(new BorderLayout());
        // Keeps the caller's Vector by reference rather than a copy, so moves and deletions made
        // in this editor also show in the caller's vector.
        _listElements = elem;

        JPanel outerControlPanel = new JPanel();
        outerControlPanel.setLayout(new BorderLayout());
        outerControlPanel.setBorder(DisplayDefines.lightLoweredBorder); 
        outerControlPanel.setPreferredSize(new Dimension(375,200));
        outerControlPanel.setBackground(Color.lightGray);
        outerControlPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),borderTitle));
        // West holds the move buttons, Center the list and East the edit buttons. The handlers
        // read _list only when a button is clicked, and by then constructListPanel has assigned
        // it.
        outerControlPanel.add("West",constructLeftControls());
        outerControlPanel.add("Center",constructListPanel(elem));
        outerControlPanel.add("East",constructRightControls());
        this.add("Center",outerControlPanel);
    }

    // ------------------------------------------------------------------------
    // Component constructors
    // ------------------------------------------------------------------------

    public JPanel
    constructListPanel(Vector listElements)
    {
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.setBorder(DisplayDefines.lightLoweredBorder); 
        listPanel.setPreferredSize(new Dimension(250,175));
        listPanel.setBackground(Color.lightGray);

        // A null Vector gives an empty list. Otherwise the JList shows the vector's elements.
        if (listElements == null) 
            _list = new JList();
        else
            _list = new JList(listElements);

        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(250,175));
        sp.setMaximumSize(listPanel.getMaximumSize());
        sp.setBackground(Color.lightGray);
        _list.setBackground(Color.lightGray);
        // Single selection means getSelectedIndex names exactly one element, and that is the
        // element every button acts on.
        _list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sp.getViewport().add(_list);
        sp.setBackground(Color.lightGray);
        sp.setBorder(DisplayDefines.lightLoweredBorder); 

        MouseListener mouseListener = new MouseAdapter() 
        { 
            public void 
            mouseClicked(MouseEvent e) 
            { 
                // Only a double-click starts an edit; a single click just selects the row.
                if (e.getClickCount() == 2) 
                 { 
                    // locationToIndex picks the row nearest the point, so a double-click below the
                    // last row edits the last row. On an empty list it gives -1, and edit then
                    // shows the warning.
                    int index = _list.locationToIndex(e.getPoint()); 
                    edit(index); 
                } 
            } 
        }  ; 
        _list.addMouseListener(mouseListener); 

        listPanel.add("Center",sp);

        return listPanel;
    }

    /**
     * Builds a centred row of OK, an optional Advanced... and Cancel buttons, which call ok,
     * advanced and cancel.
     */
    public JPanel
    constructBottomControls(boolean advButton)
    {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10, 10));
        bottomPanel.setBorder(DisplayDefines.lightLoweredBorder); 
        bottomPanel.setBackground(Color.lightGray);

        JButton okButton = new JButton("OK");
        okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
        okButton.setMargin(new Insets(5,5,5,5));
        okButton.setBackground(Color.lightGray);
        okButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener okListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(okListener);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
        cancelButton.setMargin(new Insets(5,5,5,5));
        cancelButton.setBackground(Color.lightGray);
        cancelButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener cancelListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(cancelListener);

        bottomPanel.add(okButton);

        // Adding the optional button after OK and before Cancel keeps Cancel last in the row.
        if (advButton) {
            JButton advancedButton = new JButton("Advanced...");
            advancedButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
            advancedButton.setMargin(new Insets(5,5,5,5));
            advancedButton.setBackground(Color.lightGray);
            advancedButton.setBorder(DisplayDefines.raisedBorder); 

            ActionListener advListener = new ActionListener() {
                public void
                actionPerformed(ActionEvent e) {
                    advanced();
                }
            };
            advancedButton.addActionListener(advListener);
            bottomPanel.add(advancedButton);
        }

        bottomPanel.add(cancelButton);

        return bottomPanel;
    }

    /**
     * Each handler reads the selection at click time, which is -1 when nothing is selected, and
     * passes it on. The move methods, not the handlers, deal with an empty selection.
     */
    public JPanel
    constructLeftControls()
    {
        JPanel leftControlPanel = new JPanel();
        leftControlPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10, 10));
        leftControlPanel.setBorder(DisplayDefines.lightLoweredBorder); 
        leftControlPanel.setPreferredSize(new Dimension(90,175));
        leftControlPanel.setBackground(Color.lightGray);

        JButton topButton = new JButton("Top");
        topButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        topButton.setMargin(new Insets(5,5,5,5));
        topButton.setBackground(Color.lightGray);
        topButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener topListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                top(index);
            }
        };
        topButton.addActionListener(topListener);

        JButton upButton = new JButton("Up");
        upButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        upButton.setMargin(new Insets(5,5,5,5));
        upButton.setBackground(Color.lightGray);
        upButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener upListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                up(index);
            }
        };
        upButton.addActionListener(upListener);

        JButton downButton = new JButton("Down");
        downButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        downButton.setMargin(new Insets(5,5,5,5));
        downButton.setBackground(Color.lightGray);
        downButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener downListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                down(index);
            }
        };
        downButton.addActionListener(downListener);

        JButton bottomButton = new JButton("Bottom");
        bottomButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        bottomButton.setMargin(new Insets(5,5,5,5));
        bottomButton.setBackground(Color.lightGray);
        bottomButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener bottomListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                bottom(index);
            }
        };
        bottomButton.addActionListener(bottomListener);

        leftControlPanel.add(topButton);
        leftControlPanel.add(upButton);
        leftControlPanel.add(downButton);
        leftControlPanel.add(bottomButton);

        return leftControlPanel;
    }

    /**
     * Edit, Derive and Delete pass the current selected index to their action methods, while
     * Create calls create with no index.
     */
    public JPanel
    constructRightControls()
    {
        JPanel rightControlPanel = new JPanel();
        rightControlPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10, 10));
        rightControlPanel.setBorder(DisplayDefines.lightLoweredBorder); 
        rightControlPanel.setPreferredSize(new Dimension(90,175));
        rightControlPanel.setBackground(Color.lightGray);

        JButton createButton = new JButton("Create");
        createButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        createButton.setMargin(new Insets(5,5,5,5));
        createButton.setBackground(Color.lightGray);
        createButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener createListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                create();
            }
        };
        createButton.addActionListener(createListener);

        JButton editButton = new JButton("Edit");
        editButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        editButton.setMargin(new Insets(5,5,5,5));
        editButton.setBackground(Color.lightGray);
        editButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener editListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                edit(index);
            }
        };
        editButton.addActionListener(editListener);

        JButton deriveButton = new JButton("Derive");
        deriveButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        deriveButton.setMargin(new Insets(5,5,5,5));
        deriveButton.setBackground(Color.lightGray);
        deriveButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener deriveListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                derive(index);
            }
        };
        deriveButton.addActionListener(deriveListener);

        JButton deleteButton = new JButton("Delete");
        deleteButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        deleteButton.setMargin(new Insets(5,5,5,5));
        deleteButton.setBackground(Color.lightGray);
        deleteButton.setBorder(DisplayDefines.raisedBorder); 

        ActionListener deleteListener = new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                int index = _list.getSelectedIndex();
                delete(index);
            }
        };
        deleteButton.addActionListener(deleteListener);

        rightControlPanel.add(createButton);
        rightControlPanel.add(editButton);
        rightControlPanel.add(deriveButton);
        rightControlPanel.add(deleteButton);

        return rightControlPanel;
    }



    // ------------------------------------------------------------------------
    // Action implementations
    // ------------------------------------------------------------------------

    public void
    top(int selectedIndex)
    {
        // An index of -1 means nothing is selected: warn the user and change nothing.
        if (selectedIndex == -1) {
            showNothingSelected();
        }
        else if (selectedIndex == 0) {
            // The element is already first, so there is nothing to move.
            return;
        } 
        else {
            // Removes the element, then reinserts it at 0. For example, [a,b,c] at index 2 becomes
            // [a,b] and then [c,a,b].
            Object obj = _listElements.elementAt(selectedIndex);
            _listElements.removeElementAt(selectedIndex);
            _listElements.insertElementAt(obj,0);
            // setListData installs a new model, which clears the selection. The moved element is
            // therefore reselected at its new index, so repeated clicks keep acting on it.
            _list.setListData(_listElements);
            _list.setSelectedIndex(0);
        }
    }

    public void
    down(int selectedIndex)
    {
        if (selectedIndex == -1) {
            showNothingSelected();
        }
        else if (selectedIndex == _listElements.size() - 1) {
            return;
        } 
        else {
            // For example, [a,b,c] at index 0 becomes [b,c] after the removal, then [b,a,c] after
            // the insert, and index 1 is selected.
            Object obj = _listElements.elementAt(selectedIndex);
            _listElements.removeElementAt(selectedIndex);
            _listElements.insertElementAt(obj,selectedIndex+1);
            _list.setListData(_listElements);
            _list.setSelectedIndex(selectedIndex+1);
        }
    }

    public void
    up(int selectedIndex)
    {
        if (selectedIndex == -1) {
            showNothingSelected();
        }
        else if (selectedIndex == 0) {
            // The first element cannot move up. Without this check, the reinsert at
            // selectedIndex-1 would use index -1 and throw.
            return;
        } 
        else {
            // For example, [a,b,c] at index 2 becomes [a,b] after the removal, then [a,c,b] after
            // the insert, and index 1 is selected.
            Object obj = _listElements.elementAt(selectedIndex);
            _listElements.removeElementAt(selectedIndex);
            _listElements.insertElementAt(obj,selectedIndex-1);
            _list.setListData(_listElements);
            _list.setSelectedIndex(selectedIndex-1);
        }
    }

    public void
    bottom(int selectedIndex)
    {
        if (selectedIndex == -1) {
            showNothingSelected();
        }
        else if (selectedIndex == _listElements.size() - 1) {
            // The element is already last, so there is nothing to move.
            return;
        } 
        else {
            Object obj = _listElements.elementAt(selectedIndex);
            _listElements.removeElementAt(selectedIndex);
            // addElement appends after the removal. For example, [a,b,c] at index 0 becomes
            // [b,c,a], and the new last index, 2, is selected.
            _listElements.addElement(obj);
            _list.setListData(_listElements);
            _list.setSelectedIndex(_listElements.size()-1);
        }
    }

    public void
    delete(int selectedIndex)
    {
        if (selectedIndex == -1) {
            showNothingSelected();
        }
        else {
            // The list is refreshed after the removal but nothing is reselected, because
            // setListData clears the selection.
            _listElements.removeElementAt(selectedIndex);
            _list.setListData(_listElements);
        }
    }


    /**
     * Empty here: the Derive button's index has an effect only if a subclass overrides this
     * method.
     */
    public void
    derive(int selectedIndex)
    {
    }

    public void
    create()
    {
    }

    /**
     * Handles only the empty selection here. A valid index, including one from a double-click,
     * does nothing unless a subclass overrides this method.
     */
    public void
    edit(int selectedIndex)
    {
        if (selectedIndex == -1) {
            showNothingSelected();
        }
    }

    public void
    cancel() 
    {
    }

    public void
    ok()
    {
    }

    public void
    advanced()
    {
    }

    public void
    showNothingSelected()
    {
        // A modal warning that blocks until the user dismisses it.
        JOptionPane.showMessageDialog(_parentFrame,
                                        "Please select an item from the list !",
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
    }

    public void
    populateListElements(Vector elem)
    {
        // A null Vector leaves the list showing its previous items, but _listElements is still set
        // to null.
        if (elem != null)
            _list.setListData(elem);
        _listElements = elem;

    }

    public void
    setParentFrame(TopLevelFrame f)
    {
        _parentFrame = f;
    }
}
