/*
 * Shows the outcome of a method invoked on a group of microagents as a tabbed view with up to
 * three tabs: successes, errors and timeouts. Each tab is added only when its list is non-null and
 * non-empty, and its title carries that list's size.
 */
package com.tibco.hawk.console;

import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.hawkconsole.core.GroupOpResult;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.TabbedPane;
import com.tibco.wfc.util.ResourceManager;

import java.util.List;
import java.util.ResourceBundle;

public class MicroAgentMethodResultsViewer extends TabbedPane {

	/**
	 * Same attribute names that showValues in MicroAgentMethodViewer reads from each result table.
	 */
	protected static String TABLE_TABBED_ATTR_AGENT = "Agent";
	protected static String TABLE_TABBED_ATTR_MICROAGENT= "MicroAgent";
	/**
	 * Static, so each new viewer reassigns the one bundle shared by all instances.
	 */
	protected static ResourceBundle bundle = null;


	MicroAgentMethodResultsViewer(GroupOpResult result, MethodDescriptor mdr) {
		
		bundle = ResourceManager.getResourceBundle
									(this, 
									"com.tibco.hawk.console.Resources");
		
		List successes = result.getSuccess();
		List errors = result.getError();
		List timeouts = result.getTimeout();
		
		// With 3 successes and no errors or timeouts, only one tab, titled "Success (3)", is
		// added.
		if (successes != null && successes.size() > 0) {
			int size = successes.size();
			Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, "*** Number of successes " + successes.size(), null);
			// Only the success tab is given the method descriptor; the failure and timeout tabs
			// get their lists alone.
			SuccessTab stab = new SuccessTab(successes, mdr);
			this.addTab("Success (" + size + ")", stab);
		}
		
		if (errors != null && errors.size() > 0) {
			int size = errors.size();
			Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, "*** Number of errors " + errors.size(), null);
			FailureTab ftab = new FailureTab(errors);
			addTab("Failue (" + size + ")", ftab);
		}
		if (timeouts != null && timeouts.size() > 0) {
			int size = timeouts.size();
			Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, "*** Number of timeouts " + timeouts.size(), null);
			TimeoutTab ttab = new TimeoutTab(timeouts);
			addTab("Timeout (" + size + ")", ttab);
		}
		
	}

}
