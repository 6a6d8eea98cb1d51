/* Stand-in for the application archive library: only the members this project calls.
   Base of deployment descriptors: an element of the descriptor's type holding a name element. */
package com.tibco.archive.helpers;

import com.tibco.archive.DeploymentDescriptor;
import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;

import java.util.Iterator;

public abstract class AbstractDeploymentDescriptor implements DeploymentDescriptor, Cloneable {

	static final ExpandedName NAME = ExpandedName.makeName("http://www.tibco.com/xmlns/dd", "name");

	protected String mName;

	protected MutableServiceArchive mServiceArchive;

	public String getName() {
		return mName;
	}

	public XiNode toXiNode(XiFactory factory) {
		XiNode element = factory.createElement(getType());
		XiNode name = factory.createElement(NAME);
		name.setStringValue(mName);
		element.appendChild(name);
		return element;
	}

	public void fromXiNode(XiNode configuration) throws XmlAtomicValueCastException {
		Iterator i = configuration.getChildren();
		while (i.hasNext()) {
			XiNode child = (XiNode) i.next();
			if (NAME.equals(child.getName())) {
				mName = child.getStringValue();
				return;
			}
		}
	}

	public DeploymentDescriptor cloneConfig() {
		try {
			return (DeploymentDescriptor) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	protected static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
