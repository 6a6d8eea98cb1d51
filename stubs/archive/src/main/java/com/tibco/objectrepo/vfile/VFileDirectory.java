/* Stand-in for the object repository library: only the members this project calls.
   A virtual directory; children keep the order they were created in. */
package com.tibco.objectrepo.vfile;

import com.tibco.objectrepo.ObjectRepoException;

import java.io.InputStream;
import java.util.Iterator;

public interface VFileDirectory extends VFile {

	int getChildCount();

	Iterator getChildren();

	VFileDirectory createDirectory(String name) throws ObjectRepoException;

	/** Creates a file holding the given contents (empty when null); fails when the name is taken. */
	VFileStream createChild(String name, InputStream contents) throws ObjectRepoException;
}
