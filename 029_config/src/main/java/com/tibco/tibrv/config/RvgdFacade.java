package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;

/*
 * Transport level representation of the gateway part of a gateway daemon.
 * Its routers are reached through the routing facade; hardware (gateway)
 * local networks are added there with the ha flag.
 * 
 */
final class RvgdFacade extends Debuggable {

	/**
	 * Parent daemon.
	 */
    DaemonFacade parent;

    /**
     * Keeps only the parent daemon. This class sends no requests of its own.
     */
    RvgdFacade(DaemonFacade p) {
        parent = p;
    }
}
