/*
 * Defines an administrator console that takes its name from its own descriptor. Its inner content
 * pane opens on the entity list, which is a collection pane for domain configurations. Choosing an
 * entity makes a detail pane for it, and the console is passed down to every pane it creates.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.administrator.EntityAdapter;
import com.tibco.wfc.Component;

public class HawkDomainConfigConsole extends AbstractConsole 
{

	protected String createName() 
	{
		return getConsoleDescriptor().getName();
	}

	protected ConsoleContentPane createConsoleContentPane() 
	{
		return new HawkDomainConfigConsoleContentPane(this);
	}

	private class HawkDomainConfigConsoleContentPane extends ConsoleContentPane 
	{
		public HawkDomainConfigConsoleContentPane(AbstractConsole console) 
		{
			super(console);
			// Calling this in the constructor makes the pane open on the collection rather than on
			// a detail view.
			showEntityList();
		}

		protected Component createEntityListPane() 
		{
			return new HawkDomainConfigCollectionPane(getConsole());
		}

		protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter) {
			return  new HawkDomainConfigurationDetailPane(entityAdapter, getConsole());
		}
		
	}
	
	
}
