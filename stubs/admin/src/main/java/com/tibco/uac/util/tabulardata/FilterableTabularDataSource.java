/* Stand-in for the administration server's tabular data library: only the members this project calls. */
package com.tibco.uac.util.tabulardata;

import java.util.List;

/**
 * A table source whose rows a viewer narrows with filter conditions.
 */
public interface FilterableTabularDataSource
{
    public TabularDataSet getDataSet();

    public List getRequiredFilterConditionsDefinitions();

    public List getFilterConditionsDefinitions();

    public void applyFilter(List requiredFilterConditions, List filterConditions, int matchMode);

    public void clearFilter();
}
