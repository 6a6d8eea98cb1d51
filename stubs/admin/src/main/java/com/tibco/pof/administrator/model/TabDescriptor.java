/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

/** A tab a plug-in added to a console's detail pane. */
public interface TabDescriptor extends ComponentDescriptor
{
    public String getTabRuntimeClassName();
}
