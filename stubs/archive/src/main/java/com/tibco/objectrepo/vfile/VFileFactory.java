/* Stand-in for the object repository library: only the members this project calls.
   Gives access to a virtual file tree by '/'-separated paths. */
package com.tibco.objectrepo.vfile;

public interface VFileFactory {

	VFileDirectory getRootDirectory();

	boolean exists(String uri);

	/** Returns the file at the path, or null. */
	VFile get(String uri);
}
