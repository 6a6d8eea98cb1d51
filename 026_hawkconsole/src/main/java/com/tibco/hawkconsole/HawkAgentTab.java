/*
 * Adds a Hawk tab to machine detail panes. With machines-console authorization it shows the
 * machine's microagents and rule bases; without it, an empty microagent viewer followed by a
 * notice.
 */
package com.tibco.hawkconsole;

import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.MessageBox;

public class HawkAgentTab extends AbstractContainer implements DetailPaneTab {
	public boolean isAvailable(AuthenticationContext context, EntityAdapter entity) {
		return entity.getEntity() instanceof Machine;
	}

	public void init(final EntityAdapter entityAdapter, Console console, boolean readOnly) {
		setCaption(PluginLabel.getString("HawkMachineTab.label"));

		Machine machine = (Machine)entityAdapter.getEntity();
		// Both viewers get a null domain; the unauthorized branch also passes a null machine, so
		// HawkAgentViewer's list stays empty.
		if (PluginHelper.isAuthorizedForMachinesConsole()) {
			add(new HawkAgentViewer(null, machine.getMachineName()));
			add(new HawkAgentRulebasesViewer(null, machine.getMachineName()));
		} else {
			add(new HawkAgentViewer(null, null));
			String dlgText	= PluginLabel.getString("Not.Authorizated.for.agent.msg");
			add(new MessageBox(dlgText));
		}
	}
}
