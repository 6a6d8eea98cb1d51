/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.authorization.AuthenticationContext;

/** A tab a plug-in adds to detail panes through a tab descriptor. */
public interface DetailPaneTab
{
    public void init(EntityAdapter entityAdapter, Console console, boolean readOnly);

    /** Whether the tab is shown for this user and entity. */
    public boolean isAvailable(AuthenticationContext context, EntityAdapter entityAdapter);
}
