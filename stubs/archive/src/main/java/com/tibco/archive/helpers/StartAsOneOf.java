/* Stand-in for the application archive library: only the members this project calls.
   A deployment descriptor naming how many instances of a service start; empty by default. */
package com.tibco.archive.helpers;

import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.xml.data.primitive.ExpandedName;

public class StartAsOneOf extends AbstractDeploymentDescriptor {

	public static final ExpandedName TYPE = ExpandedName.makeName("http://www.tibco.com/xmlns/dd", "StartAsOneOf");

	public StartAsOneOf() {
		mName = TYPE.getLocalName();
	}

	public ExpandedName getType() {
		return TYPE;
	}

	public void onAdd(MutableServiceArchive serviceArchive) {
		mServiceArchive = serviceArchive;
	}
}
