/*
 * Wraps a PluginLogViewer over a PluginAlertLog in an alerts section; the log covers one domain
 * and agent, optionally narrowed to a deployment and instance.
 */
package com.tibco.hawkconsole;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Section;

import java.util.Hashtable;

public class HawkAlertViewer extends AbstractContainer {
	private PluginAlertLog		m_log;

	public HawkAlertViewer(String domain, String agent) {
		this(domain, agent, null, null);
	}

	public HawkAlertViewer(String domain, String agent, String deployment, String instance) {
		try {
			m_log = new PluginAlertLog(PluginConsole.getAlertManager(), domain, agent, deployment, instance);
			PluginLogViewer alertLogViewer = new PluginLogViewer(m_log);
			Section alertsSection = new Section(PluginLabel.getString("AlertsCollectionPane.label"), alertLogViewer);
			add(alertsSection);
		}
		catch (Throwable e) {
			PluginTrace.debug("HawkAlertViewer", "initialization", e);
		}
	}

	public void setFilter(Hashtable filter) {
		m_log.setFilter(filter);
	}
}
