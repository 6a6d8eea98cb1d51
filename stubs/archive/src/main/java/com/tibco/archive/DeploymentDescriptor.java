/* Stand-in for the application archive library: only the members this project calls.
   A typed, named section of an archive's descriptor. */
package com.tibco.archive;

import com.tibco.archive.build.MutableServiceArchive;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;

public interface DeploymentDescriptor {

	String getName();

	ExpandedName getType();

	/** Called when the descriptor is added to an archive; may refuse it. */
	void onAdd(MutableServiceArchive serviceArchive) throws IllegalArgumentException;

	XiNode toXiNode(XiFactory factory);
}
