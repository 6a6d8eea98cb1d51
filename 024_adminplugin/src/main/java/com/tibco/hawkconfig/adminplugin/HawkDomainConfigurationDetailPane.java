/*
 * Detail pane for a single domain configuration entity: it hands the adapter, the console and mode
 * 1 to the base pane, adds nothing in init, and reports its entity type as a fixed string.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;

public class HawkDomainConfigurationDetailPane extends AbstractEntityDetailPane {

	public HawkDomainConfigurationDetailPane(EntityAdapter userAdapter, AbstractConsole console) 
	{
		super(userAdapter, console, 1);
	}

	protected void init(EntityAdapter entityAdapter, Console console, int mode) {
	}

	public String getEntityType() 
	{
		return "Hawk Domain Configuration";
	}

	
}
