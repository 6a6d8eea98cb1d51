/*
 * Applies the rvcache-parameters section of a configuration document to an rvcache proxy, element
 * by element as the loader delivers them. The section's start tag takes a snapshot of the cached
 * subjects and their storage methods and applies in-state. The connection and fault-tolerance
 * elements pass their attributes to the proxy, with -1 for any missing number. Each
 * last-value-cache element takes its subject out of the snapshot, so the end tag can remove what
 * is left when removeObsolete is set, before out-state is applied. existingSubjects is only
 * created by the section's start tag, so that tag must come before any last-value-cache element.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.CachedSubject;
import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.RvcacheProxy;
import com.tibco.tibrv.config.internal.Debuggable;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Package protected class applying the rvcache-parameters section: state, connection, fault
 * tolerance and cached subjects.
 */
class RvcacheConfigurationHandler extends Debuggable implements XmlConfigurationHandler {

    /**
     * Set only after checkComponent has confirmed the proxy's type.
     */
    private RvcacheProxy proxy;
    /**
     * When true, cached subjects the document does not list are removed, and fault tolerance is
     * disabled when the document has no fault-tolerance element.
     */
    private boolean removeObsolete;
    /**
     * Subject to storage method (0 replace, 1 merge) for subjects not yet matched by the document.
     */
    private Map existingSubjects;
    /**
     * Set once a fault-tolerance element has been applied; nothing here resets it.
     */
    private boolean faultToleranceSet;
    /**
     * Kept from the start tag so that the state change happens after every child element has been
     * applied.
     */
    private String outState;

    RvcacheConfigurationHandler(DaemonProxy proxy, boolean removeObsolete) throws ConfigurationException {
        // Checked before the cast, so a proxy of the wrong type gives a ConfigurationException
        // instead of a ClassCastException.
        checkComponent(proxy, RvcacheProxy.class);
        this.proxy = (RvcacheProxy) proxy;
        this.removeObsolete = removeObsolete;
    }

	public void handleStartElement(String qName, Attributes attributes) throws ConfigurationException {
		if ("rvcache-parameters".equals(qName)) {
			existingSubjects = new HashMap();
			CachedSubject[] subjects = proxy.getCachedSubjects();
			for (int i = 0; i < subjects.length; i++)
				existingSubjects.put(subjects[i].getSubject(), new Integer(subjects[i].getStorageMethod()));
			// A missing or unknown in-state leaves the state as it is; see setState.
			setState(attributes.getValue("in-state"));
			outState = attributes.getValue("out-state");
			return;
		}
		if ("connection-parameters".equals(qName)) {
			// A missing service reaches the proxy as -1, while network and daemon are passed as
			// they are, possibly null.
			proxy.setNetworkParams(
					toInt(attributes.getValue("service"), "service"),
					attributes.getValue("network"),
					attributes.getValue("daemon"));
			return;
		}
		if ("fault-tolerance".equals(qName)) {
			proxy.setFaultToleranceParams(
					toInt(attributes.getValue("service"), "service"),
					attributes.getValue("network"),
					attributes.getValue("group"),
					toInt(attributes.getValue("weight"), "weight"),
					toDouble(attributes.getValue("heartbeat"), "heartbeat"),
					toDouble(attributes.getValue("activation"), "activation"));
			faultToleranceSet = true;
			return;
		}
		if ("last-value-cache".equals(qName)) {
			String subject = attributes.getValue("subject");
			// Any mode other than "merge", including a missing one, means replace (0).
			int method = "merge".equals(attributes.getValue("mode")) ? 1 : 0;
			// Removing the subject marks it as matched. For example, with {A:0, B:1} and a
			// document listing only A in merge mode, A is removed and added again as merge, and B
			// stays in the map for the end tag. A subject listed twice finds nothing here the
			// second time and is added again.
			Integer existing = (Integer) existingSubjects.remove(subject);
			// a subject kept in another mode is removed and added again
			if (existing != null) {
				if (existing.intValue() == method) return;
				proxy.removeSubject(subject);
			}
			if (method == 0)
				proxy.addSubjectReplace(subject);
			else
				proxy.addSubjectMerge(subject);
			return;
		}
	}

	public void handleEndElement(String qName, String contents) throws ConfigurationException {
		if ("rvcache-parameters".equals(qName)) {
			if (removeObsolete) {
				// Skips the call when the document matched every existing subject.
				if (!existingSubjects.isEmpty())
					proxy.removeSubjects((String[]) existingSubjects.keySet().toArray(new String[0]));
				// Disabled only when the document had no fault-tolerance element and the proxy
				// reports that parameters are present.
				if (!faultToleranceSet && proxy.getFaultToleranceParams() != null)
					proxy.disableFaultTolerance();
			}
			setState(outState);
		}
	}

	public void handleEndDocument() throws ConfigurationException {
	}

	private void setState(String state) throws ConfigurationException {
		// "running" maps to 1 and "idle" to 0; any other string, or null, changes nothing.
		if ("running".equals(state))
			proxy.changeState(1);
		else if ("idle".equals(state))
			proxy.changeState(0);
	}

	/**
	 * A missing or empty value means unspecified, -1.
	 */
	private static int toInt(String value, String name) throws ConfigurationException {
		// For example, "" gives -1, "7500" gives 7500, and "abc" throws "abc is not a valid value
		// for service.".
		if (value == null || value.length() == 0)
			return -1;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfx) {
			throw new ConfigurationException(value + " is not a valid value for " + name + ".");
		}
	}

	private static double toDouble(String value, String name) throws ConfigurationException {
		// Follows the same rules as toInt, with -1.0 standing for unspecified.
		if (value == null || value.length() == 0)
			return -1.0;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException nfx) {
			throw new ConfigurationException(value + " is not a valid value for " + name + ".");
		}
	}

	private static void checkComponent(DaemonProxy proxy, Class expected) throws ConfigurationException {
	     // isInstance is false for null, so a null proxy is refused here as well.
	     if (!expected.isInstance(proxy))
	         throw new ConfigurationException(
     	         "Invocation error: This operation is not possible on this component.");
	}
}
