/*
 * Keeps one process-wide action listener in a lazily created singleton, so code holding no
 * listener instance, such as a remote invoke, can reach it. Registering again replaces the
 * previous listener.
 */
package com.tibco.hawk.as.kit.ft;

public class ASFTActionListenerRegistry {

	private static ASFTActionListenerRegistry registery;
	
	private ASFTActionListner listener;
	
	private ASFTActionListenerRegistry() {
	    
	}

	public static ASFTActionListenerRegistry getInstance() {
	    if (registery == null) {
		registery = new ASFTActionListenerRegistry();
	    }
	    return registery;
	}
	
	public void registerListener(ASFTActionListner listener) {
		this.listener = listener;
	}
	
	public ASFTActionListner getActionListener() {
		return listener;
	}
	
}
