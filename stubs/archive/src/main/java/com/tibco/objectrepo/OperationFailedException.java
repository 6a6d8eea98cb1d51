/* Stand-in for the object repository library: only the members this project calls.
   An operation on the virtual file at the given path failed. */
package com.tibco.objectrepo;

public class OperationFailedException extends ObjectRepoException {

	private String mPath;

	public OperationFailedException(String message, String path, Throwable cause) {
		super(message, cause);
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
