/* Stand-in for the object repository library: only the members this project calls.
   Raised when a virtual file cannot be created, read or written. */
package com.tibco.objectrepo;

public class ObjectRepoException extends Exception {

	public ObjectRepoException(String message) {
		super(message);
	}

	public ObjectRepoException(String message, Throwable cause) {
		super(message, cause);
	}
}
