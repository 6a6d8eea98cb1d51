/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.helpers;

import com.tibco.pof.administrator.model.ComponentDescriptor;

/** Something shown for a console or tab descriptor. */
public interface ComponentDescriptorProvider
{
    public ComponentDescriptor getComponentDescriptor();
}
