/*
 * Adds a general Hawk tab to machine detail panes, showing machine properties and the alert log.
 * For a HawkMicroAgentEntityAdapter it builds both viewers directly from the adapter's domain and
 * agent. For any other adapter it takes the Machine entity and creates the viewers by reflection,
 * with a null domain and the machine name.
 */
package com.tibco.hawkconsole;

import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Component;

import java.lang.reflect.Constructor;

public class HawkMachineTab extends AbstractContainer implements DetailPaneTab {
	public boolean isAvailable(AuthenticationContext context, EntityAdapter entity) {
		return entity.getEntity() instanceof Machine;
	}

	public void init(final EntityAdapter entityAdapter, Console console, boolean readOnly) {
		try {
			PluginTrace.trace("HawkMachineTab", "init", "entityAdapter : " + entityAdapter);
			setCaption(PluginLabel.getString("HawkGeneralTab.label"));
	
			if(entityAdapter instanceof HawkMicroAgentEntityAdapter){
				HawkMicroAgentEntityAdapter hmaEntityAdapter = (HawkMicroAgentEntityAdapter)entityAdapter;
				PluginTrace.trace("HawkMicroAgentEntityTab", "init", "hmaEntityAdapter.getAgent(): " + hmaEntityAdapter.getAgent());
				add(new HawkMachineViewer(hmaEntityAdapter.getDomain(), hmaEntityAdapter.getAgent()));
				add(new HawkAlertViewer(hmaEntityAdapter.getDomain(), hmaEntityAdapter.getAgent()));
			} else {
				Machine machine = (Machine)entityAdapter.getEntity();

				// Both classes are loaded through this tab's own class loader and must declare a
				// constructor taking two Strings; the created objects are added as wfc Components.
				Class clazz = getClass().getClassLoader().loadClass("com.tibco.hawkconsole.HawkMachineViewer");
				Constructor constructor = clazz.getDeclaredConstructor(new Class[] {String.class, String.class});
				PluginTrace.trace("HawkMachineTab", "init", "constructor: " + constructor);
				Component viewer = (Component)constructor.newInstance(new Object[]{null, machine.getMachineName()});
				PluginTrace.trace("HawkMachineTab", "init", "viewer: " + viewer);
				add(viewer);
	
				clazz = getClass().getClassLoader().loadClass("com.tibco.hawkconsole.HawkAlertViewer");
				constructor = clazz.getDeclaredConstructor(new Class[] {String.class, String.class});
				PluginTrace.trace("HawkMachineTab", "init", "constructor: " + constructor);
				viewer = (Component)constructor.newInstance(new Object[]{null, machine.getMachineName()});
				PluginTrace.trace("HawkMachineTab", "init", "viewer: " + viewer);
				add(viewer);
			}
		}
		catch (Throwable e) {
			PluginTrace.debug("HawkAlertViewer", "initialization", e);
		}
	}
}
