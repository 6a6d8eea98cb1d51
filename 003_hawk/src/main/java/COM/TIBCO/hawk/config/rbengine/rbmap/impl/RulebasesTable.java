/*
 * Keeps rulebase-to-member mappings keyed by rulebase name and accepts only String keys with
 * RulebaseMapping values. The MappingTable parent handles XML through the hooks defined here: the
 * parent and element tag names, and factories that build a mapping from an element or create a
 * blank one. Lookups return a shared empty array when a rulebase is absent. setRulebaseMapping
 * creates the entry the first time it is used.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

public class RulebasesTable extends MappingTable {
    //
    // Construction
    //
    
    public RulebasesTable() {
        super();
    }
    RulebasesTable(XmlElementNode n) {
        super(n);
    }
    //
    // 'Map' Implementation
    //
    public Object put(Object key, Object value) {
        // Both checks run before delegating, so a wrong key or value fails at insertion with
        // IllegalArgumentException rather than later at the casts in this class.
        if (!(key instanceof String)) {
            throw new IllegalArgumentException("the key must be a String.");
        }
        if (!(value instanceof RulebaseMapping)) {
            throw new IllegalArgumentException("the value must be an RulebaseMapping.");
        }
        return super.put(key, value);
    }
    //
    // 'RulebasesTable' API
    //
    
    public String[] getRulebases() {
        return getKeys();
    }
    
    public String[] getMembersForRulebase(String rulebase) {
        ListMap rulebaseMapping = (ListMap) get(rulebase);
        // An unknown rulebase yields the shared empty array, so callers can iterate without a null
        // check.
        if (rulebaseMapping == null) {
            return _emptyStringArray;
        }
        return rulebaseMapping.getItemNames();
    }
    
    public void setRulebaseMapping(String rulebase, String[] agentsOrGroups) {
        RulebaseMapping rulebaseMapping = (RulebaseMapping) get(rulebase);
        if (rulebaseMapping == null) {
            // When the rulebase is absent, add creates the entry; its result is cast to
            // RulebaseMapping, so this line depends on add returning that type.
            rulebaseMapping = (RulebaseMapping) add(rulebase);
        }
        rulebaseMapping.setMembers(toVector(agentsOrGroups));
    }
    //
    // 'MappingTable' Virtualization Implementation
    //
    
    String getParentTagName() {
        return RulebaseMapping.PARENT_TAG_NAME;
    }
    
    String getTagName() {
        return RulebaseMapping.SELF_TAG_NAME;
    }
    
    NamedObject getMappingTableItem(XmlElementNode node) throws RBMapException {
        return new RulebaseMapping(node);
    }
    NamedObject getDefaultMappingTableItem() {
        return new RulebaseMapping();
    }
    public Object clone() {
        return super.clone();
    }
}
