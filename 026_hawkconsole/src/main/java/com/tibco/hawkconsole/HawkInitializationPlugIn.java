/*
 * Servlet lifecycle hook: on init it initializes PluginConsole with the HawkConsole plug-in's
 * resource path, and on destroy it calls PluginConsole.cleanup.
 */
package com.tibco.hawkconsole;

import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.InitializationPlugIn;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;

import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class HawkInitializationPlugIn implements InitializationPlugIn {
	public HawkInitializationPlugIn() {
	}

	public void init(ServletConfig config) throws ServletException {
		PluginConsole.initialize(getResourcePath());
	}

	public void destroy() {
		PluginConsole.cleanup();
	}

	/**
	 * Makes the plug-in's relative path absolute for resource lookups: "hawk/res" becomes
	 * "/hawk/res" and a path already starting with a slash is kept. Null or empty is returned
	 * unchanged, including when no plug-in matches.
	 */
	private static String getResourcePath() {
		String rp = null;
		AdministratorPlugInFile apif = getHawkConsolePlugIn();
		if(apif != null) {
			rp = apif.getRelativePath();
		}
		
		if (rp != null && rp.length() > 0 && rp.charAt(0) != '/') {
			rp = "/" + rp;
		}
		
		return rp;
	}
	
	/**
	 * Returns the first registered administrator plug-in file whose specification title equals
	 * HawkConsole exactly, or null when none does.
	 */
	private static AdministratorPlugInFile getHawkConsolePlugIn() {
		final String HAWK_CONSOLE_SPECIFICATION_TITLE = "HawkConsole";
		AdministratorModel model = ConsoleFactory.getAdministratorModel(AdministrationDomain.instance());
		Iterator plugIns = model.getAdministratorPlugInFiles().iterator();
		while (plugIns.hasNext()) {
			AdministratorPlugInFile plugInFile = (AdministratorPlugInFile) plugIns.next();
			if (plugInFile.getSpecificationTitle().equals(HAWK_CONSOLE_SPECIFICATION_TITLE)) {
				return plugInFile;
			}
		}
		return null;
	}


}
