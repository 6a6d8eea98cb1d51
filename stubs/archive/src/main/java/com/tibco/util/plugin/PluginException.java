/* Stand-in for the plug-in library: only the members this project calls.
   Raised when a plug-in or an archive of a plug-in cannot be loaded. */
package com.tibco.util.plugin;

public class PluginException extends Exception {

	public PluginException(String message) {
		super(message);
	}
}
