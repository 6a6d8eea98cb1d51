/* Stand-in for the object repository library: a virtual file kept in memory. */
package com.tibco.objectrepo.vfile.memfile;

import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.OperationFailedException;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MemVFileStream implements VFileStream {

	private String mName;
	private byte[] mContents = new byte[0];

	public MemVFileStream(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mContents);
	}

	public void update(InputStream source) throws ObjectRepoException {
		try {
			mContents = source.readAllBytes();
		} catch (IOException e) {
			throw new OperationFailedException("Could not read contents of " + mName, mName, e);
		}
	}
}
