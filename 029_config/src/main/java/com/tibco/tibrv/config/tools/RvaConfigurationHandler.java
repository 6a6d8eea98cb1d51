/*
 * Applies an rva-parameters section to an agent through RvaProxy as start and end element events
 * arrive. When the section starts, it records the agent's current import and export subjects and
 * applies the in-state. Each import or export element then either matches a recorded subject,
 * which is struck off, or is added to the agent. Connection and HTTP-tunnel settings are applied
 * immediately, and the tunnel keeps current values for attributes that are absent. When the
 * section ends, leftover subjects are removed if removeObsolete is set and the out-state is
 * applied, so the section start must come before the other elements.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.HttpTunnelParams;
import com.tibco.tibrv.config.RvaProxy;
import com.tibco.tibrv.config.internal.Debuggable;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Package protected class applying the rva-parameters section: state, imported and exported
 * subjects, connection parameters and HTTP tunnel.
 */
class RvaConfigurationHandler extends Debuggable implements XmlConfigurationHandler {

    private RvaProxy proxy;
    /**
     * When true, subjects on the agent that the document does not list are removed.
     */
    private boolean removeObsolete;
    /**
     * Subjects on the agent not yet matched by the document.
     */
    private Set existingImports;
    private Set existingExports;
    private String outState;

    RvaConfigurationHandler(DaemonProxy proxy, boolean removeObsolete) throws ConfigurationException {
        // Fails early with ConfigurationException when the proxy is not an RvaProxy, before the
        // cast below.
        checkComponent(proxy, RvaProxy.class);
        this.proxy = (RvaProxy) proxy;
        this.removeObsolete = removeObsolete;
    }

	public void handleStartElement(String qName, Attributes attributes) throws ConfigurationException {
		if ("rva-parameters".equals(qName)) {
			existingImports = toSet(proxy.getImportSubjects());
			existingExports = toSet(proxy.getExportSubjects());
			// the agent is put in its in-state while loading, and left in its out-state
			setState(attributes.getValue("in-state"));
			outState = attributes.getValue("out-state");
			return;
		}
		if ("import".equals(qName)) {
			String subject = attributes.getValue("subject");
			// Set.remove returns true for a subject the agent already has, so it is kept rather
			// than added again; a subject listed twice in the document is added on its second
			// occurrence.
			if (!existingImports.remove(subject))
				proxy.addImportSubject(subject);
			return;
		}
		if ("export".equals(qName)) {
			String subject = attributes.getValue("subject");
			if (!existingExports.remove(subject))
				proxy.addExportSubject(subject);
			return;
		}
		if ("connection-parameters".equals(qName)) {
			// listen-port and service are required: a missing or non-numeric value throws
			// ConfigurationException naming the attribute.
			proxy.setNetworkParams(
					toInt(attributes.getValue("listen-port"), "listen-port"),
					toInt(attributes.getValue("service"), "service"),
					attributes.getValue("network"),
					attributes.getValue("daemon"));
			return;
		}
		if ("HTTP-tunnel".equals(qName)) {
			HttpTunnelParams current = proxy.getHttpTunnelParams();
			// The tunnel is enabled only when the attribute is exactly "yes", so an absent
			// attribute disables it, while absent numeric attributes keep their current values.
			proxy.setHttpTunnelParams(
					"yes".equals(attributes.getValue("enabled")),
					toInt(attributes.getValue("tunnel-port"), current.getPort()),
					toInt(attributes.getValue("client-timeout"), current.getClientTimeout()),
					toInt(attributes.getValue("ping-interval"), current.getPingInterval()),
					toInt(attributes.getValue("max-client-queue"), current.getMaxClientQueue()),
					toInt(attributes.getValue("max-queue-size"), current.getMaxQueueSize()),
					toInt(attributes.getValue("active-flush"), current.getActiveFlush()),
					toInt(attributes.getValue("inactive-flush"), current.getInactiveFlush()),
					toInt(attributes.getValue("request-flush"), current.getRequestFlush()),
					toInt(attributes.getValue("max-proxy-buffer"), current.getMaxProxyBuffer()));
			return;
		}
	}

	public void handleEndElement(String qName, String contents) throws ConfigurationException {
		if ("rva-parameters".equals(qName)) {
			if (removeObsolete) {
				// The leftover sets now hold only subjects the document never named; each set is
				// removed in one call, and only when it is not empty.
				if (!existingImports.isEmpty())
					proxy.removeImportSubjects((String[]) existingImports.toArray(new String[0]));
				if (!existingExports.isEmpty())
					proxy.removeExportSubjects((String[]) existingExports.toArray(new String[0]));
			}
			// The out-state is applied after the removals; an absent or unknown value leaves the
			// state unchanged.
			setState(outState);
		}
	}

	public void handleEndDocument() throws ConfigurationException {
	}

	private void setState(String state) throws ConfigurationException {
		// Only "running" (1) and "idle" (0) trigger a state change.
		if ("running".equals(state))
			proxy.changeState(1);
		else if ("idle".equals(state))
			proxy.changeState(0);
	}

	private static Set toSet(String[] values) {
		Set set = new HashSet();
		// A null array from the proxy gives an empty set.
		for (int i = 0; values != null && i < values.length; i++)
			set.add(values[i]);
		return set;
	}

	private static int toInt(String value, String name) throws ConfigurationException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfx) {
			throw new ConfigurationException(value + " is not a valid value for " + name + ".");
		}
	}

	private static int toInt(String value, int current) throws ConfigurationException {
		if (value == null)
			return current;
		// Only an absent attribute falls back to the current value; text that is present but not
		// numeric still throws ConfigurationException.
		return toInt(value, String.valueOf(current));
	}

	private static void checkComponent(DaemonProxy proxy, Class expected) throws ConfigurationException {
	     if (!expected.isInstance(proxy))
	         throw new ConfigurationException(
     	         "Invocation error: This operation is not possible on this component.");
	}
}
