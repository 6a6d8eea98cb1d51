/*
 * Shows an action's properties as an editable two-column key/value table, filled from a Properties
 * object and then merged with the default XML template file. The class is its own table model and
 * button listener: the base panel asks it for headings, cells and row counts, and calls onNew or
 * onCopy when toolbar buttons fire. A Template toolbar button opens a popup that can load a
 * template, save one, or make one the default. Loading merges the file's entries into the current
 * rows, keeps the existing value for any key found in both, and re-sorts. toProperties turns the
 * edited rows back into a Properties object.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

class AttributesTable extends TableListPanel implements TableListModel, TableListListener 
{
    private ActionEditor _parentEditor;

    /**
     * Backing list of Attribute rows; mergeProperties replaces it with a new sorted Vector and
     * hands that to setListElements.
     */
    private Vector _attributes;
    private static String [] _colunnHeaders = {"Key", "Value"};
    private static int []    _columnSizes   = {175, 300};

    /**
     * Shared by every table in the process. It starts from the hawk.hawk_root system property,
     * which may be null, and getTemplateFile moves it to the last directory chosen, so later
     * dialogs open there.
     */
    private static String dirName = (String)System.getProperties().get("hawk.hawk_root");

    /**
     * Static comparator and sorter shared by toAttributes and mergeProperties, so rows always come
     * out in one ordering.
     */
    private static ActionPropertiesComparator comparator = new ActionPropertiesComparator(0);
    private static QuickSorter sorter = new QuickSorter(comparator);

    /**
     * Editable key/value table of action properties, merged with the default template.
     */
    public AttributesTable (ActionEditor parentEditor, Properties properties)
    {
        super();

        // Must be set before the merge below, because a template that fails to load shows its
        // error dialog over _parentEditor's frame.
        _parentEditor = parentEditor;
        // The rows are built and merged with the default template before the model is installed,
        // so the table first appears with the merged rows.
        _attributes = toAttributes(properties);
        mergeDefaultProperties();
        setTableModel(this);
        setPanels(constructHeaderWithButtons("", ""), constructListPanel());
        addButtonListListener(this);
        addTemplateButton(getToolBar());
        setPreferredSize(new Dimension(400, 200));
        updateButtonState();
    } 

    /**
     * Build the editable key/value table.
     */
    public JComponent constructListPanel()
    {
        TableListPanel.TableListControl table = new TableListPanel.TableListControl(_tableListModel)
            {
                // Every cell is editable, including the key column, so keys can be renamed in
                // place.
                public boolean isCellEditable(int r, int c) { return true; }

                // Stores the trimmed text directly in the row's Attribute: column 0 sets the key
                // and any other column sets the value, so " port " is saved as "port".
                public void setValueAt(Object o, int row, int column)
                {
                    String value = o.toString().trim();
                    Attribute item = (Attribute)AttributesTable.this.elementAt(row);
                    if(item != null)
                    {
                        if(column == 0) item.setKey(value);
                        else item.setValue(value);
                    }
                }

                // Reloads the cell's current text into the editor and puts the caret at its end,
                // so typing appends instead of replacing; for "abc" the selection and caret are
                // both at 3. If placing the caret fails, the stack trace is printed and the editor
                // is still returned.
                public Component prepareEditor(TableCellEditor editor, int row, 
                                               int column)
                {
                    Component c = super.prepareEditor(editor, row, column);
                    c.requestFocus();

                    if(c instanceof JTextField)
                    {
                        String v = (String)AttributesTable.this.getValueAt(row, column);
                        ((JTextField)c).setText(v);
                        try 
                        {
                            int end = v.length();
                            ((JTextField)c).select(end, end);
                            ((JTextField)c).setCaretPosition(end);
                            ((JTextField)c).getCaret().setVisible(true);
                        } 
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }

                    return c;
                }
            };

        // getColumnClass reports String for every column, so this plain text-field editor serves
        // both columns.
        TableCellEditor editor = new DefaultCellEditor(new JTextField());
        table.setDefaultEditor(String.class, editor);
        return constructListPanel(table);
    }
    /**
     * Construct the header buttons panel
     */
    public JPanel constructHeaderButtonsPanel(boolean editSet, boolean moveSet, 
                                              ToolBarButton [] moreButtons)
    {
        // Ignores its arguments and always passes true, false, null to the base panel.
        return super.constructHeaderButtonsPanel(true, false, null);
    }

    public void addTemplateButton(JPanel buttonPanel)
    {
        ActionListener tl = new ActionListener() {
            public void actionPerformed(ActionEvent ae) { showTemplateMenu(ae); }
        };

        ImageIcon iconTemplate = HawkDisplay.getDisplay().getImageIcon("images/template.gif");

        ToolBarButton button = new ToolBarButton(iconTemplate);
        button.setText("Template ");
        button.setPreferredSize(null);
        button.addActionListener(tl);
        buttonPanel.add(new JSeparator(SwingConstants.VERTICAL));
        buttonPanel.add(button);
    }

    /**
     * Builds a new popup on each click. The event source must be a JToggleButton, and the menu is
     * placed just below it in the parent's coordinates (r.y + r.height).
     */
    private void showTemplateMenu(ActionEvent e)
    {
        JPopupMenu popUpMenu = new JPopupMenu();

        ActionListener loadTemplateAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) { loadTemplate(); }
        };

        JMenuItem miLoad = new JMenuItem("Load");
        miLoad.addActionListener(loadTemplateAction);
        popUpMenu.add(miLoad);

        ActionListener saveTemplateAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) { saveTemplate(); }
        };

        JMenuItem miSave = new JMenuItem("Save");
        miSave.addActionListener(saveTemplateAction);
        popUpMenu.add(miSave);

        ActionListener setDeafultTemplateAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) { setDefaultTemplate(); }
        };

        JMenuItem miSetAsDefault = new JMenuItem("Set Default");
        miSetAsDefault.addActionListener(setDeafultTemplateAction);
        popUpMenu.addSeparator();
        popUpMenu.add(miSetAsDefault);

        JToggleButton button = (JToggleButton)e.getSource();
        Rectangle r = button.getBounds();
        popUpMenu.show(button.getParent(), r.x, r.y + r.height);
    }

    /**
     * Merges template attributes into the current rows. Each template entry takes the value of the
     * first current row with the same key, and that row is removed, so it is not added twice.
     * Current rows that are left are appended, and everything is sorted. For example, current
     * {a=1, b=2} with template {a=x, c=y} gives a=1, b=2, c=y. The passed array's objects are
     * modified in place.
     */
    void mergeProperties(Attribute [] attributes)
    {
        Vector v = new Vector();
        for(int i = 0; i < attributes.length; i++)
        {
            boolean added = false;
            for(int x = 0; x < _attributes.size(); x++)
            {
                Attribute a = (Attribute)_attributes.elementAt(x);
                if(a.getKey().equals(attributes[i].getKey()))
                {
                    attributes[i].setValue(a.getValue());
                    _attributes.removeElementAt(x);
                    break;
                }
            }

            v.addElement(attributes[i]);
        }

        for(Enumeration e = _attributes.elements(); e.hasMoreElements();) 
        {
            v.addElement(e.nextElement());
        }
        // sortAsVector returns a new Vector; it becomes _attributes and is pushed to the panel.
        Object [] forSorting = new Object[v.size()];
        v.copyInto(forSorting);
        v = sorter.sortAsVector(forSorting);
        _attributes = v;
        setListElements(_attributes);
    } 

    void loadTemplate()
    {
        File templateFile = getTemplateFile(JFileChooser.OPEN_DIALOG);
        // A cancelled dialog yields null and leaves the rows unchanged.
        if(templateFile == null) return;
        loadTemplate(templateFile);
    }

    /**
     * Reads the default template path from StateDefines. If no path is set or the file does not
     * exist, nothing happens and no error is shown; read errors on an existing file are reported
     * by mergeProperties.
     */
    void mergeDefaultProperties()
    {
        String propertiesFile = StateDefines.getActionPropertiesTemplate();
        if(propertiesFile != null)
        {   
            File file = new File(propertiesFile);
            if(file.exists()) mergeProperties(propertiesFile);
        }
    }

    /**
     * Any exception while reading or parsing the template is caught and shown as an error dialog
     * naming the path.
     */
    void mergeProperties(String templateFile)
    {
        try
        {
            FileReader fis = new FileReader(templateFile);
            mergeProperties(Attribute.fromXML(fis));
            fis.close();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(_parentEditor.getFrame(), "Unable to load template file - " + templateFile,
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }

    }
    void loadTemplate(File templateFile)
    {
        mergeProperties(templateFile.getAbsolutePath());
    }

    /**
     * Writes every current row as XML to the chosen file; for save dialogs getTemplateFile has
     * already added the .xml extension.
     */
    void saveTemplate()
    {
        File templateFile = getTemplateFile(JFileChooser.SAVE_DIALOG);
        if(templateFile == null) return;
        try
        {
            FileWriter fos = new FileWriter(templateFile);
            Attribute [] a = new Attribute[_attributes.size()];
            _attributes.copyInto(a);
            Attribute.toXML(fos, a);
            fos.close();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(_parentEditor.getFrame(), 
                                          "Unable to save template file - " + templateFile.getAbsolutePath(),
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Merges the chosen file, then records its path as the default and persists the preferences,
     * so tables built later merge it in their constructor.
     */
    void setDefaultTemplate()
    {
        File templateFile = getTemplateFile(JFileChooser.OPEN_DIALOG);
        if(templateFile == null) return;
        loadTemplate(templateFile);
        StateDefines.setActionPropertiesTemplate(templateFile.getAbsolutePath());
        HawkDisplay.getDisplay().getHawkPreferences().saveResource();
    }

    public String [] getColumnHeadings()
    {
        return _colunnHeaders;
    }

    public int [] getColumnSizes()
    {
        return _columnSizes;
    }

    public Class getColumnClass(int col)
    {
        return String.class;
    }

    /**
     * Column 0 gives the key and any other column gives the value; a null row shows as an empty
     * string.
     */
    public Object getValueAt(int row, int column)
    {
        Attribute item = (Attribute)elementAt(row);
        if(item != null)
        {
            if(column == 0) return item.getKey();
            return item.getValue();
        }

        return "";
    }

    /**
     * Counts the base panel's list elements rather than _attributes directly.
     */
    public int getRowCount()
    {
        return getListElements().size();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public Vector getDataVector()
    {
        return _attributes;
    }

    public void update()
    {
        resizeAndRepaint();
    }

    public Object onNew()
    {
        // Appends a blank Attribute as a new row and returns it to the caller.
        Object o = new Attribute();
        addElement(o);
        return o;
    }

    public boolean onEdit(Object o)
    {
        return true;
    }

    public boolean onRemove(Object o)
    {
        return true;
    }

    /**
     * Clones the selected Attribute and appends the copy, so the original row is unchanged and
     * both rows exist.
     */
    public Object onCopy(Object o)
    {
        Attribute a = (Attribute)o;
        a = (Attribute)a.clone();
        addElement(a);
        return a;
    }

    public boolean isNewEnabled()
    {
        return true;
    }

    public boolean isEditEnabled()
    {
        return true;
    }

    public boolean isRemoveEnabled()
    {
        return true;
    }

    public boolean isCopyEnabled()
    {
        return true;
    }

    /**
     * Shows an open or save chooser filtered to .xml and starting in dirName. Cancel returns null
     * with no message. A selection named "nullnull" shows an error and returns null. Otherwise
     * dirName is updated with a trailing separator. For save, ".xml" is appended if it is missing,
     * so "mytmpl" becomes dirName + "mytmpl.xml", while "a.xml" is kept as it is.
     */
    public File getTemplateFile(int dlgFor) 
    {
        ExtensionFileFilter eff = new ExtensionFileFilter(new String[] { "xml" }, "TIBCO Hawk Action\'s Properties");
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(dlgFor);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setBackground(Color.lightGray);

        if (dirName != null)
            fc.setCurrentDirectory(new File(dirName));

        fc.addChoosableFileFilter(eff);
        fc.setFileFilter(eff);
        int retVal;
        if (dlgFor == JFileChooser.OPEN_DIALOG)
            retVal = fc.showOpenDialog(_parentEditor.getFrame());
        else
            retVal = fc.showSaveDialog(_parentEditor.getFrame());

        if (retVal == JFileChooser.APPROVE_OPTION) 
        {
            File f = fc.getSelectedFile();
            if (f != null && !f.getName().equals("nullnull")) 
            {
                dirName = fc.getCurrentDirectory().getAbsolutePath();
                if (!dirName.endsWith(File.separator))
                    dirName += File.separator;

                if(dlgFor == JFileChooser.SAVE_DIALOG)
                {
                    String fileName = fc.getSelectedFile().getName();
                    if(!fileName.endsWith(".xml")) fileName += ".xml";
                    f = new File(dirName + fileName);
                }

                return f;
            } 

            JOptionPane.showMessageDialog(_parentEditor.getFrame(), "Unable to open template file.", "Error", JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }

    /**
     * Builds Properties from the rows in list order, so when two rows share a key, the later row's
     * value wins.
     */
    protected Properties toProperties()
    {
        Properties p = new Properties();

        for(Enumeration e = getListElements().elements(); e.hasMoreElements();) 
        {
            Attribute a = (Attribute)e.nextElement();
            p.put(a.getKey(), a.getValue());
        }
        return p;
    }

    /**
     * Converts Properties into sorted Attribute rows and skips keys whose value is null.
     */
    static Vector toAttributes(Properties p)
    {
        Vector a = new Vector();
        for(Enumeration e = p.keys(); e.hasMoreElements();) 
        {
            String k = (String)e.nextElement();
            String v = (String)p.get(k);
            if(v == null) continue;
            a.addElement(new Attribute(k, v));
        }
        Object [] forSorting = new Object[a.size()];
        a.copyInto(forSorting);
        a = sorter.sortAsVector(forSorting);
        return a;
    }

}
