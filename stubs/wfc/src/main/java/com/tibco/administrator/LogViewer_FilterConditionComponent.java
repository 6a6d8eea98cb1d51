/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.uac.util.tabulardata.FilterCondition;
import com.tibco.uac.util.tabulardata.FilterConditionDefinition;
import com.tibco.uac.util.tabulardata.Operator;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.TextField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One condition of a log filter: column, operator and value. The column is chosen among the
 * log's definitions; an operator the column does not have gives its first one.
 */
public class LogViewer_FilterConditionComponent extends DefaultContainer
{
    private final List m_definitions;
    private final DropDownField m_column;
    private final DropDownField m_operator;
    private final TextField m_value = new TextField("Value");

    public LogViewer_FilterConditionComponent()
    {
        this(new ArrayList());
    }

    public LogViewer_FilterConditionComponent(List definitions)
    {
        super(0);
        m_definitions = definitions;
        List names = new ArrayList();
        List operators = new ArrayList();
        for (Iterator i = definitions.iterator(); i.hasNext();)
        {
            FilterConditionDefinition d = (FilterConditionDefinition)i.next();
            names.add(d.getName());
            for (Iterator o = d.getOperators().iterator(); o.hasNext();)
            {
                String name = ((Operator)o.next()).getName();
                if (!operators.contains(name))
                    operators.add(name);
            }
        }
        m_column = new DropDownField("Column", names, null);
        m_operator = new DropDownField("Operator", operators, null);
        m_value.setName("Value");
        add(m_column);
        add(m_operator);
        add(m_value);
    }

    /** The condition as the user set it, or null without a column or value. */
    public FilterCondition getFilterCondition()
    {
        FilterConditionDefinition definition = null;
        for (Iterator i = m_definitions.iterator(); i.hasNext();)
        {
            FilterConditionDefinition d = (FilterConditionDefinition)i.next();
            if (d.getName().equals(m_column.getSelectedElement()))
                definition = d;
        }
        String text = m_value.getText();
        if (definition == null || text == null || text.length() == 0)
            return null;
        Operator operator = (Operator)definition.getOperators().get(0);
        for (Iterator o = definition.getOperators().iterator(); o.hasNext();)
        {
            Operator op = (Operator)o.next();
            if (op.getName().equals(m_operator.getSelectedElement()))
                operator = op;
        }
        Object value = text;
        if (Date.class.equals(definition.getType()))
        {
            try
            {
                value = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(text);
            }
            catch (ParseException e)
            {
                return null;
            }
        }
        return new FilterCondition(definition, operator, value);
    }
}
