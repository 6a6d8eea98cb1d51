/* Stand-in for the administration server's tabular data library: only the members this project calls. */
package com.tibco.uac.util.tabulardata;

/**
 * One test of a filter: a definition, an operator of it and a value.
 */
public class FilterCondition
{
    private final FilterConditionDefinition m_definition;
    private final Operator m_operator;
    private final Object m_value;

    public FilterCondition(FilterConditionDefinition definition, Operator operator, Object value)
    {
        m_definition = definition;
        m_operator = operator;
        m_value = value;
    }

    public FilterConditionDefinition getFilterConditionDefinition()
    {
        return m_definition;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    public Object getValue()
    {
        return m_value;
    }
}
