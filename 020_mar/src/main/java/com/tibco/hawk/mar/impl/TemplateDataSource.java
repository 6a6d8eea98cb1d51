/*
 * Data source that also carries the component type chosen for it during templating. TemplateRule
 * reads that type to group rules, and clone keeps both the type and the display name.
 */
package com.tibco.hawk.mar.impl;

import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.talon.MethodSubscription;

class TemplateDataSource extends DataSource {
    private String type;
    
    TemplateDataSource(
        String microAgentName, 
        MethodSubscription ms,
        String type) {
        super(microAgentName, ms);
        this.type = type;
    }
    
    String getType() {
        return type;
    }

    public Object clone() {
        TemplateDataSource ds = new TemplateDataSource(getMicroAgentName(),
                                                       getMethodSubscription(),
                                                       type);
        ds.setDisplayName(getDisplayName());
        return ds;
    }
}
