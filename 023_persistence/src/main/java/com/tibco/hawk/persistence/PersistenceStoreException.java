/*
 * Checked exception that stores raise for connection, table or write failures, optionally carrying
 * the underlying cause.
 */
package com.tibco.hawk.persistence;

public class PersistenceStoreException extends Exception {

	private static final long serialVersionUID = -7587465289851959209L;

	public PersistenceStoreException(String message) {
        super(message);
    }
	
	public PersistenceStoreException(String msg, Throwable t) {
		super(msg, t);
	}
	
}
