/*
 * Shows a two-column table of the rule-data and posted-condition variables found in an operator
 * tree, lets the user type a value for each, and evaluates the operator against those values. The
 * constructor walks the operator's operands recursively to build one row per distinct label, typed
 * from the enclosing test expression. Editing the Value cell converts the text to that type and
 * stores it in a label-keyed map. The operator then reads that map back through the
 * RuleDataContext methods when evaluate() runs, and the result is shown in a message box.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorConversion;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListModelAdapter;
import COM.TIBCO.hawk.display.ui.TableListPanel;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RuleDataList extends TableListPanel
                 implements TableListModel, TableListListener, RuleDataContext
{
    static final String CNAME = RuleDataList.class.getName();
    private EvaluateExpression _evaluateExpression;
    /**
     * Maps each label to its converted value. An entry appears only once its cell has been edited
     * or its value object requested, so untouched variables read as null.
     */
    private Hashtable _ruleDataMap;
    private Operator _operator;
    private int _editedIndex = -1;

    /**
     * One RuleDataItem per table row, in row order.
     */
    private Vector _ruleDataItems;
    /**
     * The constructor looks up the editable column by the header "Value", so renaming it here
     * breaks that lookup.
     */
    private final String[] _colunnHeaders = new String[] {"Data", "Value"};
    private final int[] _columnSizes = new int[] {100, 150};

	/**
	 * The items must be built before setTableModel, because the model reads the row count and
	 * cells from _ruleDataItems.
	 */
	public RuleDataList(EvaluateExpression parent, Operator op) {
        _operator = op;
        _ruleDataMap = new Hashtable();
        _evaluateExpression = parent;
        _ruleDataItems = buildRuleDataItems(op);
        setTableModel (this);
		setPanels (null, constructListPanel());
        addButtonListListener(this);

        // make the value column editable via a text field
        getTable().getColumn("Value").setCellEditor(new DefaultCellEditor (new JTextField()));

        // set auto table resize mode to LAST_COLUMN
        getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    }

    /**
     * Returns whatever was last stored for the label: a converted object, the raw string if
     * conversion failed, or null if never set.
     */
    public Object getRuleData(String field)
    {
        return _ruleDataMap.get(field);
    }

    /**
     * Accepts either a bare name or the "${Posted.name}" form. substring(9, length-1) drops the
     * 9-character prefix and the closing brace, so "${Posted.X}" becomes "X". Unset conditions
     * count as 0.
     */
    @SuppressWarnings("unchecked")
    public int getPostedCondition(String condition) {
        if (condition.startsWith("${Posted."))
            condition = condition.substring(9, condition.length() - 1);
        Integer i = (Integer) _ruleDataMap.get(condition);
        if (i == null) return 0;
        else return i.intValue();
    }

    /**
     * Only column 1 (Value) is editable. Writing a cell goes through RuleDataItem.setValue, which
     * also updates _ruleDataMap.
     */
    public JComponent constructListPanel()
    {
        TableListModelAdapter model = new TableListModelAdapter(this) {
            public boolean isCellEditable (int row, int col) {
                if (col == 1) return true;
                return false;
            }

            public void setValueAt(Object aValue, int row, int col) {
                if (col == 1) {
                    RuleDataItem item = (RuleDataItem)_ruleDataItems.elementAt(row);
                    item.setValue(aValue.toString());
                }
            }
        };
        return constructListPanel (new TableListPanel.TableListControl(model));
    }

    /**
     * The root operator's own test expression is passed down, so its direct RuleData operands are
     * typed from it.
     */
    public Vector buildRuleDataItems(Operator op) 
    {
        Vector v = new Vector();
        fillRuleDataItems(v, op.getOperands(), OperatorConversion.getHawkTestExpression(op));
        return v;
    }

    @SuppressWarnings("unchecked")
    public Object onNew()
    {
        return null;
    }

    /**
     * Depth-first walk over the operands. Non-operator operands are skipped. RuleData and
     * PostedCondition operators become rows, and any other operator is descended into with its own
     * test expression.
     */
    @SuppressWarnings("unchecked")
    protected void fillRuleDataItems(Vector v, Object[] operands, HawkTestExpression hawkTestExpression)
    {
        for (int i=0; i < operands.length; i++) {
            if (operands[i] instanceof Operator) {
                String type = Object.class.getName();

                Operator op = (Operator)operands[i];

                if (op.getName().equals("COM.TIBCO.hawk.config.rbengine.rulebase.operators.RuleData")) {
                    Object[] pcOperands = op.getOperands();

                    String label = (String) pcOperands[0];

                    // A RuleData operand takes its type from its parent's test expression: the
                    // operator's own type if there is none, Boolean under a logical expression,
                    // otherwise the test operator's class name.
                    if (hawkTestExpression == null) {
                        type = op.getType();
                    } else if (hawkTestExpression instanceof LogicalExpression) {
                        type = Boolean.class.getName();
                    } else {
                        TestExpression testExpression = (TestExpression) hawkTestExpression;
                        type = testExpression.getTestOperatorClass().getName();
                    }

                    RuleDataItem rdi = new RuleDataItem(label, "", type);

                    // Items compare equal by label only, so a variable used several times gets one
                    // row, typed by its first occurrence.
                    if (!v.contains(rdi)) v.addElement(rdi);
                } else if (op.getName().equals(PostedCondition.class.getName())) {
                    Object[] pcOperands = op.getOperands();

                    String label = (String) pcOperands[0];

                    // Normalised the same way as getPostedCondition, so the row label matches the
                    // key that lookup uses.
                    if (label.startsWith("${Posted."))
                        label = label.substring(9, label.length() - 1);

                    RuleDataItem rdi = new RuleDataItem(label, "",
                            PostedCondition.class.getName());

                    if (!v.contains(rdi)) v.addElement(rdi);
                } else {
                    // The nested operator's own test expression is used when typing its children.
                    fillRuleDataItems(v, op.getOperands(), OperatorConversion.getHawkTestExpression(op));
                }
            }
        }
    }

    public String[] getColumnHeadings()
    {
        return _colunnHeaders;
    }

    public int[] getColumnSizes()
    {
        return _columnSizes;
    }
    public Class getColumnClass(int col)
    {
        return String.class;
    }

    /**
     * Column 0 is the label and any other column the raw text value; conversion happens only when
     * the value is set.
     */
    public Object getValueAt(int row, int column)
    {
        RuleDataItem item = (RuleDataItem)_ruleDataItems.elementAt(row);

        if (item != null) {
            if (column == 0)
                return item.getLabel();
            else
                return item.getValue();
        }
        else
            return "";
    }
    /**
     * Zero rows while the items are not yet built.
     */
    public int getRowCount() {
        if (_ruleDataItems == null)
            return 0;
        else
            return _ruleDataItems.size();
    }
    public int getColumnCount() {
        return 2;
    }
    public Vector getDataVector()
    {
        return _ruleDataItems;
    }
    /**
     * Of the list buttons, only Edit is enabled; rows can't be added, copied or removed.
     */
    public boolean isNewEnabled()
    {
        return false;
    }
    public boolean isEditEnabled()
    {
        return true;
    }
    public boolean isRemoveEnabled()
    {
        return false;
    }
    public boolean isCopyEnabled()
    {
        return false;
    }
    public boolean onEdit(Object obj)
    {
        return true;
    }
    public boolean onRemove(Object obj)
    {
        return false;
    }
    public Object onCopy(Object obj)
    {
        return null;
    }
    private void showError(String msg) {
        JOptionPane.showMessageDialog(_evaluateExpression.getFrame(), msg, "Evaluate Test Expression", JOptionPane.ERROR_MESSAGE);

    }
    /**
     * Evaluates the whole operator with this list as its data source and shows the result text. An
     * OperatorException is only printed to stderr. The method returns false in every path that
     * returns.
     */
    public boolean evaluate()
    {
        try {
            JTable table = getTable();
            int i = table.getEditingRow();
            // Asking to edit column 0 makes the table stop the active cell editor first, which
            // commits a value still being typed. If no cell is being edited the row is -1 and
            // nothing happens.
            table.editCellAt(i ,0);

            _operator.setRuleDataContext(this);
            // The context must be set before evaluate(), because the operator pulls variable
            // values from it during evaluation.
            Object o = _operator.evaluate();

            String msg = o.toString();
            JOptionPane.showMessageDialog(_evaluateExpression.getFrame(), msg, "Result",
                            JOptionPane.PLAIN_MESSAGE);
        } catch (OperatorException oe) {
            oe.printStackTrace();
        }
        return false;
    }
    /**
     * One table row: the variable label, the typed text, the target type name, and the last
     * converted value.
     */
    protected class RuleDataItem
    {
        String label;
        String value;
        String type;
        Object object;

        RuleDataItem(String l, String v, String t)
        {
            label = l; value = v; type = t;
        }

        public void setLabel(String s) {
            label = s;
        }

        public void setType(String t) {
            type = t;
        }

        public void setValue(String v) {
            value = v;

            updateValueAsObject();
        }

        /**
         * Converts the text according to the type name and always stores the result in
         * _ruleDataMap under the label. For example, type java.lang.Integer with "42" stores
         * Integer 42. Unknown types keep the string, and null type or value returns early without
         * storing.
         */
        @SuppressWarnings("unchecked")
        public void updateValueAsObject()
        {
            // convert it
            object = value;
            if (type == null) return;
            if (value == null) return;

            try {
                // Number is converted to Integer, so "3.5" typed for a Number fails to parse.
                if (type.equals("java.lang.Integer") ||
                    type.equals("java.lang.Number")) {
                    object = new Integer(value);
                }
                else if (type.equals("java.lang.Long")) {
                    object = new Long(value);
                }
                else if (type.equals("java.lang.Short")) {
                    object = new Short(value);
                }
                else if (type.equals("java.math.BigInteger")) {
                    object = new BigInteger(value);
                }
                else if (type.equals("java.lang.Float")) {
                    object = new Float(value);
                }
                else if (type.equals("java.lang.Double")) {
                    object = new Double(value);
                }
                else if (type.equals("java.lang.Boolean")) {
                    // Boolean's string constructor yields true only for "true" in any letter case;
                    // any other text becomes false.
                    object = new Boolean(value);
                } else if (type.equals (PostedCondition.class.getName())) {
                    object = new Integer(value);
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                showError("Invalid number format for: " + label);
            }

			_ruleDataMap.put(label, object);
        }

        /**
         * Equality by label alone is what the contains() checks in fillRuleDataItems rely on to
         * remove duplicate rows.
         */
        public boolean equals(Object o)
        {
            if (o == null) return false;
            if (! (o instanceof RuleDataItem)) return false;

            RuleDataItem rbi = (RuleDataItem)o;
            if (!label.equals(rbi.getLabel())) {
                return false;
            }
            else {
                return true;
            }
        }
        public String getLabel() {
            return label;
        }
        public String getValue() {
            return value;
        }
        public String getType() {
            return type;
        }

        /**
         * Converts again on every call, so it also refreshes the label's entry in _ruleDataMap.
         */
        public Object getValueObject() {
            updateValueAsObject();

            return object;
        }
    }
}
