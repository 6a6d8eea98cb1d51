package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.ConfigurationException;

import org.xml.sax.Attributes;

/**
 * Applies one section of a configuration XML document to a daemon. The loader hands each handler the
 * elements of its section and, at the end of the document, lets it finish.
 */
interface XmlConfigurationHandler {

	/**
	 * The loader calls this for each opening tag of the section, with the tag's attributes.
	 */
	void handleStartElement(String qName, Attributes attributes) throws ConfigurationException;

	void handleEndElement(String qName, String contents) throws ConfigurationException;

	/**
	 * This runs once after the last element. The agent and cache handlers do their work at section
	 * end instead.
	 */
	void handleEndDocument() throws ConfigurationException;
}
