package com.tibco.hawk.persistence.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the persistence config:
 * <pre>
 * &lt;persistence&gt;
 *   &lt;store&gt;
 *     &lt;property name="store.type" value="file"/&gt;   (database or file)
 *     &lt;property name="..." value="..."/&gt;          (settings of that store)
 *   &lt;/store&gt;
 *   &lt;subscriptions&gt;
 *     &lt;subscription agent="*" microagent="*" method="*"/&gt;
 *   &lt;/subscriptions&gt;
 *   &lt;alerts&gt;
 *     &lt;alert agent="*" rulebase="*" priority="0"/&gt;
 *   &lt;/alerts&gt;
 * &lt;/persistence&gt;
 * </pre>
 * A missing attribute of a filter entry counts as "*" (priority 0). No subscription or alert
 * entries means everything is saved.
 */
public class XmlParser {

	/**
	 * There is one shared instance. A parse replaces the settings that every later reader sees.
	 */
	public static final XmlParser INSTANCE = new XmlParser();

	private Map<String, Object> storeConfig = new HashMap<String, Object>();

	private List<ConfigSubscription> subscriptionConfig = new ArrayList<ConfigSubscription>();

	private List<ConfigAlert> alertConfig = new ArrayList<ConfigAlert>();

	private XmlParser() {
	}

	/**
	 * Replaces the settings of an earlier parse. A stream that is no well-formed XML, or an alert
	 * priority that is no number, throws and leaves the earlier settings in place.
	 */
	public synchronized void parse(InputStream stream) throws Exception {
		Document doc;
		try {
			// The stream is closed even when parsing fails, so the caller must not reuse it.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		} finally {
			stream.close();
		}
		Map<String, Object> store = new HashMap<String, Object>();
		// Matches are searched across the whole document, not only inside <store>. When a name
		// repeats, the last value wins. Values are strings.
		NodeList nodes = doc.getElementsByTagName("property");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element property = (Element) nodes.item(i);
			store.put(property.getAttribute("name"), property.getAttribute("value"));
		}
		List<ConfigSubscription> subs = new ArrayList<ConfigSubscription>();
		nodes = doc.getElementsByTagName("subscription");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element sub = (Element) nodes.item(i);
			subs.add(new ConfigSubscription(attribute(sub, "agent"), attribute(sub, "microagent"),
					attribute(sub, "method")));
		}
		List<ConfigAlert> alerts = new ArrayList<ConfigAlert>();
		nodes = doc.getElementsByTagName("alert");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element alert = (Element) nodes.item(i);
			String priority = alert.getAttribute("priority");
			alerts.add(new ConfigAlert(attribute(alert, "agent"), attribute(alert, "rulebase"),
					priority.length() == 0 ? 0 : Integer.parseInt(priority.trim())));
		}
		// The fields are assigned together under the lock, so the getters never mix two parses.
		// Lists handed out earlier stay unchanged because new ones replace them.
		storeConfig = store;
		subscriptionConfig = subs;
		alertConfig = alerts;
	}

	private static String attribute(Element e, String name) {
		// DOM returns "" for an absent attribute, so absent and empty both become "*".
		String value = e.getAttribute(name);
		return value.length() == 0 ? "*" : value;
	}

	public synchronized Map<String, Object> getStoreConfig() {
		return storeConfig;
	}

	public synchronized List<ConfigSubscription> getSubscriptionConfig() {
		return subscriptionConfig;
	}

	public synchronized List<ConfigAlert> getAlertConfig() {
		return alertConfig;
	}

}
