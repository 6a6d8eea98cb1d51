/* Stand-in for the administration server's tabular data library: only the members this project calls. */
package com.tibco.uac.util.tabulardata;

import java.util.List;

/**
 * A column a filter may test: its name, value type, operators and, when the values are a
 * closed set, the permitted values (null for free input).
 */
public class FilterConditionDefinition
{
    private final String m_name;
    private final Class m_type;
    private final List m_operators;
    private final List m_permittedValues;

    public FilterConditionDefinition(String name, Class type, List operators)
    {
        this(name, type, operators, null);
    }

    public FilterConditionDefinition(String name, Class type, List operators, List permittedValues)
    {
        m_name = name;
        m_type = type;
        m_operators = operators;
        m_permittedValues = permittedValues;
    }

    public String getName()
    {
        return m_name;
    }

    public Class getType()
    {
        return m_type;
    }

    public List getOperators()
    {
        return m_operators;
    }

    public List getPermittedValues()
    {
        return m_permittedValues;
    }
}
