/* Stand-in for the XML data model library: only the members this project calls.
   A qualified XML name: namespace URI (null or "" for none) and local name. */
package com.tibco.xml.data.primitive;

public final class ExpandedName {

	private final String mNamespaceURI;
	private final String mLocalName;

	private ExpandedName(String namespaceURI, String localName) {
		mNamespaceURI = namespaceURI == null ? "" : namespaceURI;
		mLocalName = localName;
	}

	public static ExpandedName makeName(String namespaceURI, String localName) {
		return new ExpandedName(namespaceURI, localName);
	}

	public String getNamespaceURI() {
		return mNamespaceURI;
	}

	public String getLocalName() {
		return mLocalName;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ExpandedName)) {
			return false;
		}
		ExpandedName n = (ExpandedName) o;
		return mNamespaceURI.equals(n.mNamespaceURI) && mLocalName.equals(n.mLocalName);
	}

	public int hashCode() {
		return mNamespaceURI.hashCode() * 31 + mLocalName.hashCode();
	}

	public String toString() {
		return mNamespaceURI.length() == 0 ? mLocalName : "{" + mNamespaceURI + "}" + mLocalName;
	}
}
