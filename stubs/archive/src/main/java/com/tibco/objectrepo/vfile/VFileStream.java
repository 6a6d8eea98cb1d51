/* Stand-in for the object repository library: only the members this project calls.
   A virtual file holding bytes. */
package com.tibco.objectrepo.vfile;

import com.tibco.objectrepo.ObjectRepoException;

import java.io.InputStream;

public interface VFileStream extends VFile {

	InputStream getInputStream() throws ObjectRepoException;

	/** Replaces the contents with everything read from the source. */
	void update(InputStream source) throws ObjectRepoException;
}
