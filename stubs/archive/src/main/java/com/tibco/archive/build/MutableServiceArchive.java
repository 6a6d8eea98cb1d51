/* Stand-in for the application archive library: only the members this project calls. */
package com.tibco.archive.build;

import com.tibco.archive.ServiceArchive;
import com.tibco.xml.data.primitive.ExpandedName;

import java.util.Collection;

public interface MutableServiceArchive extends ServiceArchive {

	/** The deployment descriptors of the archive that have the given type. */
	Collection getDeploymentDescriptors(ExpandedName type);
}
