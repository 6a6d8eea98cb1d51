package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.admindomain.ServiceContainerBindingRuntimeConfiguration;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.MessageBox;

/**
 * This is the Methods tab in a Service Instance entity to
 * handle the hawk methods.
 * 
 */

public class HawkMicroAgentTab extends AbstractContainer implements DetailPaneTab {

	/**
	 * Adds a microagent viewer taken from either a Hawk microagent entity or a service container
	 * binding. Any failure is shown as a message in the tab.
	 */
	public void init(EntityAdapter entityAdapter, Console console,
			boolean readonly) {

		// display column caption is 'Methods'
		setCaption(PluginLabel.getString("HawkMethodTab.label"));

		try {
			// check if microagent from hawk microagent entity or from a
			// container service entity
			if (entityAdapter instanceof HawkMicroAgentEntityAdapter) {
				HawkMicroAgentEntityAdapter hmaEntityAdapter = (HawkMicroAgentEntityAdapter) entityAdapter;
				add(new HawkMicroAgentViewer(hmaEntityAdapter.getDomain(),
						hmaEntityAdapter.getAgent(), hmaEntityAdapter
						    .getHawkMicroAgentDescriptor(), null));
				// for a service container, look up the agent of its machine
				// in the hawk console
			} else {
				// Passing null asks for the default console; its domain is then used for the
				// lookup.
				PluginConsole pluginConsole = PluginConsole.getHawkConsole(null);

				// The cast assumes the entity is a binding configuration, which isAvailable
				// requires.
				ServiceContainerBindingRuntimeConfiguration binding = (ServiceContainerBindingRuntimeConfiguration) entityAdapter
						.getEntity();
				Machine machine = binding.getServiceContainerBinding()
						.getProduct().getMachine();

				if (PluginTrace.trace)
					PluginTrace.trace("HawkMicroAgentTab", "", "domain["
							+ pluginConsole.getDomain() + "] agent["
							+ machine.getName() + "]" + " microAgentName["
							+ binding.getServiceContainerBinding().getHawkMicroAgentName()
							+ "]");

				MicroAgentDescriptor microAgentDescriptor;
				
				AgentInstance ai = pluginConsole.getAgentInstance(pluginConsole.getDomain(), machine.getName());
				
				// no agent known for this machine: no microagent descriptor
				if(ai == null)
				    microAgentDescriptor = null;
				else
					microAgentDescriptor = pluginConsole.getMicroAgentDescriptor(machine.getName(), binding
							.getServiceContainerBinding().getHawkMicroAgentName());
				// A null descriptor makes the viewer list no methods.
				add(new HawkMicroAgentViewer( pluginConsole.getDomain(), machine.getName(),
						microAgentDescriptor, null));
			}

		} catch (Throwable e) {
			add(new MessageBox(e));
		}
	}

	public boolean isAvailable(AuthenticationContext ctx, EntityAdapter entity) {
		// show tab for service container binding runtime configurations
		return entity.getEntity() instanceof ServiceContainerBindingRuntimeConfiguration;
	}
}
