/* Stand-in for the object repository library: a virtual file tree kept in memory. */
package com.tibco.objectrepo.vfile.memfile;

import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;

import java.util.StringTokenizer;

public class MemVFileFactory implements com.tibco.objectrepo.vfile.VFileFactory {

	private MemVFileDirectory mRoot;

	public MemVFileFactory(MemVFileDirectory root) {
		mRoot = root;
	}

	public VFileDirectory getRootDirectory() {
		return mRoot;
	}

	public boolean exists(String uri) {
		return get(uri) != null;
	}

	public VFile get(String uri) {
		VFile current = mRoot;
		StringTokenizer st = new StringTokenizer(uri, "/");
		while (st.hasMoreTokens()) {
			if (!(current instanceof MemVFileDirectory)) {
				return null;
			}
			current = ((MemVFileDirectory) current).getChild(st.nextToken());
			if (current == null) {
				return null;
			}
		}
		return current;
	}
}
