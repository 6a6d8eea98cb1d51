package COM.TIBCO.hawk.display.ui;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * An editable combo box which allows the setting/getting of text.
 * Invoke with setText(<new string>).
 */
public class EditableComboBox extends JComboBox
{
    static final String CNAME = EditableComboBox.class.getName();
    
    /**
     * Constructor.
     */
    public EditableComboBox()
    {
        super();
        init();
    }

    /**
     * Constructor.
     * @param v Vector with initial values.
     */
    public EditableComboBox(Vector v)
    {
        super(v);
        init();
    }

    /**
     * Do some inits here to assure editability and that it is selectable.
     */
    void init()
    {
        setEditable(true);
        setEnabled(true);
        setBackground(Color.white);
    }

    /**
     * Sets text into the editable portion of this box.
     */
    public void setText(String s)
    {
        Object selectedItem = super.getSelectedItem();

        // If current selected item does not match the new item then we need to set a new item.
        if (selectedItem != null && 
            !selectedItem.equals(s))
        {
            super.setSelectedItem(s);
        }

        getEditor().setItem(s);
    }

    public String getText()
    {
        // The editor's item is trimmed, so surrounding spaces are never returned.
        return getEditor().getItem().toString().trim();
    }

    /**
     * Returns the currently selected item from the list.  IF none is selected then we return
     * the string that has been typed in the edit box.
     */
    public Object getSelectedItem()
    {
        // Assumes every item is a String; any other item type makes this cast throw.
        String selected =  (String)super.getSelectedItem();
        if (selected == null || selected.length() == 0)
        {
            selected =  getText();
        }

        return selected;
    }
}
