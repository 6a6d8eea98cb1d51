/*
 * Rule built on a templated data source. It copies the schedule and overruling from the source
 * rule, and getType reports the data source's component type, which the templatizer uses to group
 * rules.
 */
package com.tibco.hawk.mar.impl;

import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Test;

import com.tibco.hawk.mar.MonitorArchive;

/**
 * Rule built on a TemplateDataSource, exposing its component type.
 */
public class TemplateRule extends Rule {    
    public TemplateRule(Rule r,
                        TemplateDataSource ds,
                        Test[] tests) {
        super(ds, tests);
        setName(ds.getDisplayName());
        setSchedule(r.getSchedule());
        setOverRuling(r.getOverRuling());
    }
    
    public String getType() {
        DataSource ds = getDataSource();
        // Any other data source counts as the agent type.
        if (ds instanceof TemplateDataSource) {
            return ((TemplateDataSource)ds).getType();
        }
        return MonitorArchive.AGENT_TYPE;
    }

    public Object clone() {
        TemplateRule rule = new TemplateRule(this,
                                             (TemplateDataSource)getDataSource(),
                                             getTests());
        // The constructor names the rule after the data source's display name, so the clone's own
        // name is set again afterwards.
        rule.setName(getName());
        return rule;
    }
}
