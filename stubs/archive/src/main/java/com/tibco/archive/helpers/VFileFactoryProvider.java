/* Stand-in for the application archive library: only the members this project calls.
   Supplies the virtual file tree an archive is kept in. */
package com.tibco.archive.helpers;

import com.tibco.objectrepo.vfile.VFileFactory;

public interface VFileFactoryProvider {

	VFileFactory getVFileFactory(String uri);
}
