package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * An abstract class for mapping data between rulebases and agents and
 * groups. A mapping table can be constructed either from scratch or
 * by reading a Document rooted with the appropriate element type.
 *
 * The table contents can be accessed using the methods provided by Hashtable.
 *
 * This map also allows the application representation of the
 * table to be serialized back into XML.
 * 
 */
public abstract class MappingTable extends Hashtable implements Cloneable {

	/*
	 * Object fields
	 */
	static final String[] _emptyStringArray = new String[0];

	/*
	 * construction
	 */
	/*
	 *	Construct an empty mapping table.
	 */
	MappingTable() {
		super();
	}

	/**
	 *	Construct a mapping table containing the mapping data from the 
	 * specified element node.
	 */
	MappingTable(XmlElementNode elementNode) {
		// A null node gives an empty table. Every descendant with the item tag is parsed, not only
		// direct children.
		super();
		if (elementNode != null) {
			NodeList nl = elementNode.getElementsByTagName(getTagName());
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					try {
						XmlElementNode node = (XmlElementNode)nl.item(i);
						NamedObject hgi = getMappingTableItem(node);
						// Items are keyed by their parsed name. A later element with the same name
						// replaces an earlier one.
						put(hgi.getName(), hgi);
					}
					catch (RBMapException e) {
						// items that cannot be parsed are skipped
					}
				}
			}
		}
	}

	/*
	 * methods
	 */
	/**
	 * This can be used to clone a <code>MappingTable</code> object.
	 */
	public Object clone() {
		// Hashtable.clone is shallow, so the clone shares its mapping objects with this table.
		return(super.clone());
	}

	/**
	 * Write this mapping out as XML.
	 *
	 * @param out - text output stream to which XML will be written.
	 * @exception IOException - if a write error occurs
	 * @exception RBMapException - if an item cannot be written.
	 */
	void toXML(XmlWriter out) throws IOException, RBMapException {
		toXML(out, getParentTagName());
	}

	/**
	 *	Tag names and item factories, for subclasses to implement
	 */
	abstract String getParentTagName();
	abstract String getTagName();
	abstract NamedObject getDefaultMappingTableItem();
	abstract NamedObject getMappingTableItem(XmlElementNode node) throws RBMapException;



	/**
	 * Add a <code>NamedObject</code> with the given <code>name</code> to the tablem if not already present.
	 * Useful for mapping creation.
	 *
	 * @param name - the name of specifies rulebase or group to be added
	 * @return Add a <code>NamedObject</code> to the table.
	 */
	NamedObject add(String name) {
		// Returns the existing item unchanged when the name is present. It never resets that
		// item's members.
		NamedObject gmi = (NamedObject)get(name);
		if (gmi == null) {
			gmi = getDefaultMappingTableItem();
			gmi.setName(name);
			// Goes through put, which subclasses override to check types; the default item always
			// passes that check.
			put(name, gmi);
			}
		return gmi;
		}

	/**
	 * Add a <code>NamedObject</code>.
	 * 
	 * @param itemToAdd - Add <code>NamedObject</code> to be added to the  table.
	 */
	void put(NamedObject itemToAdd) {
		put(itemToAdd.getName(), itemToAdd);
		}


	/**
	 * Get a <code>NamedObject</code> with the given <code>name</code> from the Table.
	 * Will create the item and return it if it is not already present in the
	 * table and <code>addIfNotExist == true</code>.
	 *
	 * @param name			- the name of the <code>NamedObject</code> to get.
	 * @param addIfNotExist	- indicates whether to add the item to the
	 *						  table if not already present
	 * @return The <code>NamedObject</code> requested, null if not present and
	 * not added.
	 */
	NamedObject get(String name, boolean addIfNotExist) {
		NamedObject gmi = (NamedObject)get(name);
		if (gmi == null && addIfNotExist) {
			return add(name);
			}
		else return gmi;
		}


	/*
	 *	utility methods
	 */

	/**
	 * used to XML-erize our mappings.
	 */
	void toXML(XmlWriter out, String tableName) throws IOException, RBMapException {
		// Hashtable order is not defined, so items are copied out and sorted by name. Repeated
		// writes of the same table then give the same XML.
		NamedObject[] sortedItems = new NamedObject[size()];
		Enumeration eGroup = elements();
		int index = 0;
		while (eGroup.hasMoreElements()) {
			sortedItems[index] = (NamedObject)eGroup.nextElement();
			index++;
			}
		sort(sortedItems);

		out.writeStartTag(tableName);
		for (int i = 0; i < sortedItems.length; i++) {
			sortedItems[i].toXML(out);
			}
		out.writeEndTag(tableName);
		}


	/**
	 * an static implementation of doing an insertion sort for the
	 * group mapping objects, sorted by name.
	 */
	static void sort(NamedObject[] a) {
		// An insertion sort, stable and O(n^2), which is fine for small tables. For names [c, a,
		// b], the passes give [a, c, b] and then [a, b, c]. The comparison is String.compareTo, so
		// upper case sorts before lower case.
		int out, in;
		for (out = 1; out < a.length; out++) {
			NamedObject temp = a[out];
			in = out;
			while (in > 0 && a[in - 1].getName().compareTo(temp.getName()) > 0) {
				a[in] = a[in - 1];
				--in;
				}
			a[in] = temp;
			}
		}


	Vector getMappingsNotInVector(Vector v) {
		Vector gl = new Vector();
		Enumeration eHost = this.elements();
		while (eHost.hasMoreElements()) {
			ListMap gmi = (ListMap)eHost.nextElement();
			// contains uses equals; for ListMap that is Object identity, so only the very same
			// instances are excluded.
			if (!v.contains(gmi)) {
				gl.addElement(gmi);
				}
			}
		return gl;
		}

	/**
	 * Get the keys for the hash table data. These will be keys for agents,
	 * groups, rulebases, or commands, as appropriate for the table.
	 * 
	 * @return an array with a unique list of the keys.
	 */
	public String[] getKeys() {
		String[] keys;

		if (size() == 0) {
			keys = new String[0];
			}
		else {
			// The array is sized from size(), and keys() yields exactly that many entries when
			// nothing changes the table meanwhile.
			keys = new String[size()];
			Enumeration e = keys();
			for(int i = 0; e.hasMoreElements(); i++) {
				keys[i] = (String)e.nextElement();
				}
			}
		return keys;
		}

	/**
	 * Get all of the keys that are associated with the specified type.
	 *
	 * @param forGroup - return the keys for groups only or for the agents
	 *			keys only.
	 */
	String[] getKeys(boolean forGroup) {
		String[] keys;

		if (size() == 0) {
			keys = new String[0];
			}
		else {
			keys = new String[size()];

			// The index advances on every key, not just on matches, so keys of the other kind
			// leave null slots at their positions and the array length is always size().
			Enumeration e = keys();
			for(int i = 0; e.hasMoreElements(); ) {
				String v = (String)e.nextElement();
				if(forGroup && RulebaseMap.isGroup(v)) {
						keys[i] = v;
						}
				else if(!forGroup && !RulebaseMap.isGroup(v)) {
						keys[i] = v;
						}
				i++;
				}
			}
		return keys;
		}

	/**
	 * create a new java.util.Vector with all the Values in the table.
	 */
	public Vector toVector() {
		Vector v = new Vector();
		return addToVector(v);
		}

	Vector addToVector(Vector v) {
		return addToVector(this, v);
		}

	/**
	 * Appends in the target's order and returns v itself, so calls can be chained.
	 */
	Vector addToVector(Vector target, Vector v) {
		Enumeration e = target.elements();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
			};
		return (v);
		}


	Vector addToVector(Hashtable ht, Vector v) {
		Enumeration e = ht.elements();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
			};
		return (v);
		}

	Vector toVector(String[] array) {
		Vector v = new Vector();
		for (int i = 0; i < array.length; i++) {
			v.addElement(array[i]);
			}
		return v;
		}

}
