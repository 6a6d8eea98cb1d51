/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.DefaultContainer;

/** One condition of a log filter: column, operator and value. */
public class LogViewer_FilterConditionComponent extends DefaultContainer
{
    public LogViewer_FilterConditionComponent()
    {
        super(0);
    }
}
