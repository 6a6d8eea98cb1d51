/* Stand-in for the object repository library: only the members this project calls.
   A virtual directory kept in memory. */
package com.tibco.objectrepo.vfile.memfile;

import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemVFileDirectory implements VFileDirectory {

	private String mName;
	private Map mChildren = new LinkedHashMap();

	public MemVFileDirectory(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Iterator getChildren() {
		return mChildren.values().iterator();
	}

	public VFile getChild(String name) {
		return (VFile) mChildren.get(name);
	}

	public VFileDirectory createDirectory(String name) throws ObjectRepoException {
		checkFree(name);
		MemVFileDirectory dir = new MemVFileDirectory(name);
		mChildren.put(name, dir);
		return dir;
	}

	public VFileStream createChild(String name, InputStream contents) throws ObjectRepoException {
		checkFree(name);
		MemVFileStream file = new MemVFileStream(name);
		if (contents != null) {
			file.update(contents);
		}
		mChildren.put(name, file);
		return file;
	}

	/** Removes the named child; returns false when there is none. */
	public boolean delete(String name) {
		return mChildren.remove(name) != null;
	}

	private void checkFree(String name) throws ObjectRepoException {
		if (mChildren.containsKey(name)) {
			throw new ObjectRepoException("File already exists: " + name);
		}
	}
}
