/* Stand-in for the object repository library: only the members this project calls.
   A node of a virtual file tree. */
package com.tibco.objectrepo.vfile;

public interface VFile {

	String getName();
}
