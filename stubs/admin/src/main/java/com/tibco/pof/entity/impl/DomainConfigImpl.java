/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.impl;

import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.DomainConfig;

public class DomainConfigImpl extends AbstractLogicalEntity implements DomainConfig
{
    private static final long serialVersionUID = 1L;

    public Class getEntityType()
    {
        return DomainConfig.class;
    }
}
