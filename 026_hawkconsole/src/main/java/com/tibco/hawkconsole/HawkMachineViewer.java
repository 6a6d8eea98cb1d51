/*
 * Shows a machine-information section for one Hawk agent: rule base engine state as an alert LED,
 * uptime, IP address and operating system. The section is built in the constructor and rebuilt on
 * every display call, replacing the previous one held in m_section, so values are re-read from the
 * agent instance on each render. When the domain's console or the agent instance cannot be found,
 * the section holds a message instead.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.UptimeIndicator;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.LongValueModel;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TextField;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HawkMachineViewer extends AbstractContainer {
	private Section 			m_section;
	private String				m_domain;
	private String				m_agent;

	public HawkMachineViewer(String domain, String agent) {
		m_domain = domain;
		m_agent = agent;
		try {
			buildMachineProperties(m_domain, m_agent);
		} catch (Throwable e) {
			PluginTrace.debug("HawkMachineViewer", "buildMachineProperties", e);
			// Only the constructor falls back to an error section; exceptions from the rebuild in
			// display propagate to its caller.
			Section section = new Section("Error", new MessageBox("unable to build viewer: " + e.toString()));
			add(section);
		}
	}

	public synchronized void display(HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
		buildMachineProperties(m_domain, m_agent);
		super.display(req, res);
	}

	private void buildMachineProperties(String domain, String agent) {

		// Removing the old section first keeps a single machine-information section on the
		// container across rebuilds.
		if (m_section != null)
			removeComponent(m_section);

		PluginConsole pluginConsole = PluginConsole.getHawkConsole(domain);
		if(pluginConsole == null) {
			PluginTrace.trace("HawkMachineViewer", "buildMachineProperties", "Console for domain [" + domain + "] not found...");
		    String dlgText	= PluginLabel.getString("Domain.not.found.msg") + " "
								+ domain;
			m_section = new Section(PluginLabel.getString("Machine.information.label"), new MessageBox(dlgText));
			add(m_section);
		} else {
			AgentInstance ai = PluginConsole.getHawkConsole(domain).getAgentInstance(domain, agent);
			if (ai != null) {
				PropertySheet propSheet = new PropertySheet(false);
				propSheet.add(createAlertField(mapLabel("Machine.status.label"), ai.getRuleBaseEngineState()));
				propSheet.add(createUptimeField(mapLabel("Machine.uptime.label"), ai.getStartTime()));
				propSheet.add(createTextField(mapLabel("Machine.ip-address.label"), ai.getIPAddress()));
				propSheet.add(createTextField(mapLabel("Machine.os.label"), ai.getAgentPlatform().getOsName() + " " + ai.getAgentPlatform().getOsVersion()));
				m_section = new Section(PluginLabel.getString("Machine.information.label"), propSheet);
				add(m_section);
	
			} else {
				MessageBox mb = new MessageBox(PluginLabel.getString("Machine.information.no.data.error"));
				m_section = new Section(PluginLabel.getString("Machine.information.label"), mb);
				add(m_section);
	
			}
		}
	}

	private String mapLabel(String name) {
		return PluginLabel.getString(name);
	}

	private UptimeIndicator createUptimeField(String name, long startTime) {
		// Uptime is computed once when the field is built and stays fixed until the next rebuild;
		// for a start time 60000 ms before the build, the model returns 60000 on every read.
		final long upTime = System.currentTimeMillis() - startTime;

		UptimeIndicator uptimeIndicator = new UptimeIndicator(new LongValueModel() {
			// The indicator only reads the value, so writes are dropped.
			public void setValue(Long value) {
			}
			public Long getValue() {
				return new Long(upTime);
			}
		});

		uptimeIndicator.setCaption(name);
		return uptimeIndicator;
	}

	private TextField createTextField(String name, String value) {
		TextField component = new TextField();
		component.setEnabled(false);
		component.setValue(value);
		component.setCaption(name);
		return component;
	}

	private AlertLevelLedIndicator createAlertField(String name, int level) {
		AlertLevelLedIndicator component = new AlertLevelLedIndicator();
		component.setEnabled(false);
		component.setValue(toAlertValue(level));
		component.setCaption(name);
		return component;
	}

	/**
	 * Maps engine state 1 to OK, 2 to LOW, 3 to MEDIUM and 4 to HIGH; any other value, such as 0
	 * or 5, shows as UNKNOWN.
	 */
	private AlertValue toAlertValue(int level) {
		switch (level) {
		case 1:
			return AlertValue.OK;
		case 2:
			return AlertValue.LOW;
		case 3:
			return AlertValue.MEDIUM;
		case 4:
			return AlertValue.HIGH;
		default:
			return AlertValue.UNKNOWN;
		}
	}

}
