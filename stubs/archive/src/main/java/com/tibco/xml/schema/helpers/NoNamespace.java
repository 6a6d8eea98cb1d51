/* Stand-in for the XML schema library: only the members this project calls. */
package com.tibco.xml.schema.helpers;

public final class NoNamespace {

	/** The namespace URI of names that have no namespace. */
	public static final String URI = "";

	private NoNamespace() {
	}
}
