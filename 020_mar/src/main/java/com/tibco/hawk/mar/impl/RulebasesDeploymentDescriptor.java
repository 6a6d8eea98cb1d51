/*
 * Deployment descriptor, named Rulebases, that records which rulebase files a monitor archive
 * holds, grouped by component type. addRulebase updates both a flat name list and a map from type
 * to files. toXiNode writes the map as one type element per type, each holding a name child and
 * one rulebase child per file, and fromXiNode reads that shape back into both structures. onAdd
 * and onRemove accept only a MonitorArchive, and onAdd also refuses a second descriptor of this
 * type with the same name.
 */
package com.tibco.hawk.mar.impl;

import com.tibco.archive.DeploymentDescriptor;
import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.archive.helpers.AbstractDeploymentDescriptor;
import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This deployment descriptor maintains a list of the names of the 
 * rulebases <BR>
 * belonging to a monitor archive.
 */
public class RulebasesDeploymentDescriptor extends
        AbstractDeploymentDescriptor
        implements DeploymentDescriptor { 
    
    
	/**
	 * Every file name in the order it was added, duplicates included; getRulebaseNames and
	 * toString show this list.
	 */
	private ArrayList mRulebaseNames = new ArrayList();
	/**
	 * Maps each type to its file names. toXiNode writes only this map.
	 */
	private Hashtable rulebaseMap = new Hashtable();
	public static final String RULEBASES_DESCRIPTOR_NAME = 
	    "Rulebases";
    public static final ExpandedName RULEBASES_DESCRIPTOR_TYPE = 
	    ExpandedName.makeName("http://www.tibco.com/xmlns/dd", RULEBASES_DESCRIPTOR_NAME);
	static final ExpandedName NAME_NAME = 
        ExpandedName.makeName("http://www.tibco.com/xmlns/dd",
	                          "name");
	static final ExpandedName TYPE_NAME = 
        ExpandedName.makeName("http://www.tibco.com/xmlns/dd",
	                          "type");
	static final ExpandedName RULEBASE_NAME = 
        ExpandedName.makeName("http://www.tibco.com/xmlns/dd",
	                          "rulebase");
	

    /**
     * onAdd compares this fixed name against the descriptors already in the archive.
     */
    public RulebasesDeploymentDescriptor() {
        mName = RULEBASES_DESCRIPTOR_NAME;
    }

	public boolean getCanConfigureAtDeployment() {
		return false;
	}



	/**
     * @param fileNames list of rulebase file name
     */
    public RulebasesDeploymentDescriptor(List fileNames) {
        this();
        // The names carry no type, so they are filed under the agent type.
        Iterator i = fileNames.iterator();
        while (i.hasNext())
            addRulebase(MonitorArchive.AGENT_TYPE, (String)i.next());
    }    
    
    /**
     * @param type component type of the rulebase
     * @param rb file name
     */
    public void addRulebase(String type, String rb) {
    	// The name goes into both structures even when it is already present, so repeated calls
    	// leave duplicates in the list and in the type's file list.
    	mRulebaseNames.add(rb);
    	ArrayList list = (ArrayList)rulebaseMap.get(type);
    	if (list == null)
    		list = new ArrayList();
    	list.add(rb);
    	rulebaseMap.put(type, list);
	}
    
    /**
     * @return list of rulebase file name
     */
    public List getRulebaseNames() {
        // Callers get a read-only view, so names can only be added through addRulebase.
        return Collections.unmodifiableList(mRulebaseNames);
    }


    public ExpandedName getType() {
        return RULEBASES_DESCRIPTOR_TYPE;
    }    

    public void onAdd(MutableServiceArchive serviceArchive)
    throws IllegalArgumentException {
        mServiceArchive = serviceArchive;
        // A null archive, or one that is not a MonitorArchive, is refused with
        // IllegalArgumentException.
        if ((serviceArchive != null) && 
            (serviceArchive instanceof MonitorArchive)) {
            Iterator i = serviceArchive.getDeploymentDescriptors(getType()).iterator();
            while (i.hasNext()) {
                DeploymentDescriptor dd = (DeploymentDescriptor)i.next();
                if (equals(dd.getName(), getName()) ) {
                    throw new IllegalArgumentException(
                        "Monitor archive "+serviceArchive.getName()+
                        " already has a deployment descriptor of"+
                        " the same name "+getName()+
                        " and type "+getType());
                }
            }
        } else {
            throw new IllegalArgumentException(
                "A MonitorArchive must be specified.");
        }
    }
    
    
    public void onRemove(MutableServiceArchive serviceArchive)
    throws IllegalArgumentException {
        if ((serviceArchive == null) ||  
            !(serviceArchive instanceof MonitorArchive)) {
            throw new IllegalArgumentException(
                "A MonitorArchive must be specified.");
        }
    }

    
    public XiNode toXiNode(XiFactory factory) {
    	XiNode element = super.toXiNode(factory);
    	// Type elements follow Hashtable order, which is not fixed, while the files within a type
    	// keep the order in which they were added.
    	Enumeration keys = rulebaseMap.keys();
    	while (keys.hasMoreElements()) {
    		String type = (String)keys.nextElement();
    		XiNode typeNode = factory.createElement(TYPE_NAME);
    		XiNode typeName = factory.createElement(NAME_NAME);
    		typeName.setStringValue(type);
    		typeNode.appendChild(typeName);
    		ArrayList list = (ArrayList)rulebaseMap.get(type);
    		Iterator i = list.iterator();
    		while (i.hasNext()) {
    			String fileName = (String)i.next();
    			XiNode rulebaseNode = factory.createElement(RULEBASE_NAME);
    			rulebaseNode.setStringValue(fileName);
    			typeNode.appendChild(rulebaseNode);
    		}
    		element.appendChild(typeNode);
    	}
    	return element;
    }
    
    public void fromXiNode(XiNode configuration) throws XmlAtomicValueCastException {
    	super.fromXiNode(configuration);
    	// Children that are not type elements are skipped, and so are unknown children inside a
    	// type. A type element without a name child still adds its files to the flat list but not
    	// to the map. A type that appears twice replaces its earlier file list in the map.
    	Iterator i = configuration.getChildren();
    	while (i.hasNext()) {
    		XiNode typeNode = (XiNode)i.next();
    		if (typeNode.getName() != null && 
    				typeNode.getName().equals(TYPE_NAME)) {
    			String type = null;
    			ArrayList rulebases = new ArrayList();
    			Iterator types = typeNode.getChildren();
    			while (types.hasNext()) {
    				XiNode rbNode = (XiNode)types.next();
    				if (rbNode.getName() != null && 
    						rbNode.getName().equals(NAME_NAME)) {
    					type = rbNode.getStringValue();
    				} else if (rbNode.getName() != null && 
    						rbNode.getName().equals(RULEBASE_NAME)) {
    					rulebases.add(rbNode.getStringValue());
    				} 
    			}
    			if (type != null) {
    				rulebaseMap.put(type, rulebases);
    			}
    			mRulebaseNames.addAll(rulebases);
    		} 
    	}
    }
    
    public void reset(DeploymentDescriptor descriptor)
    throws ClassCastException {
        // The cast comes first, so a descriptor of another class throws ClassCastException.
        // Resetting from itself does nothing; otherwise the name list is replaced by a copy of the
        // other descriptor's list.
        RulebasesDeploymentDescriptor rdd = (RulebasesDeploymentDescriptor)descriptor;
        if (descriptor == this) {
            return;
        }
        mRulebaseNames = new ArrayList(rdd.getRulebaseNames());
    }
    
    public boolean isConfigured() {
        return true;
    }

    public String toString() {
        // Shows the name and the flat list, for example Rulebases=[a, b].
        return getName() + "=" + getRulebaseNames();
    }

    public DeploymentDescriptor cloneConfig() {
        RulebasesDeploymentDescriptor ext = (RulebasesDeploymentDescriptor)
            super.cloneConfig();
        // The clone gets its own list and type map, so later additions to one do not show in the
        // other. The name strings themselves are shared.
        ext.mRulebaseNames = (ArrayList)mRulebaseNames.clone();
        ext.rulebaseMap = copyRulebaseMap(rulebaseMap);
        return ext;
    }

    /**
     * Puts each file list into a new ArrayList so the two maps share no list; the type keys and
     * file name strings are shared.
     */
    private static Hashtable copyRulebaseMap(Hashtable source) {
        Hashtable copy = new Hashtable();
        Enumeration keys = source.keys();
        while (keys.hasMoreElements()) {
            Object type = keys.nextElement();
            copy.put(type, new ArrayList((List)source.get(type)));
        }
        return copy;
    }
}
