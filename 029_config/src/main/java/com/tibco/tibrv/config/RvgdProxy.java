package com.tibco.tibrv.config;

/**
 * RvgdProxy is the routing access of a gateway daemon, whose local networks may be hardware
 * (gateway) interfaces.
 * 
 */
public interface RvgdProxy extends RvrdProxy {
}
