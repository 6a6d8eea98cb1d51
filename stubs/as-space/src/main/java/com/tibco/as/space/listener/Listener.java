/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.listener;

/**
 * Handle of a registered listener, given back to stopListener.
 */
public interface Listener {
}
