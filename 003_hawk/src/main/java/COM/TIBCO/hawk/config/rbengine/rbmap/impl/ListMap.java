/*
 * Keeps a named list of member strings, stored as a Vector, for use as a table item. Every
 * constructor ends in setName and setMembers, and setMembers turns a null list into an empty one.
 * So after construction the rest of the class can use _itemList without a null check. addMember
 * skips duplicates by equals, and getMembers and getItemNames return new arrays. Subclasses supply
 * the tag names and the output header used by toString.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An abstract class for NamedObject items that are associated with a list
 * of agents or groups.
 * 
 */
public abstract class ListMap extends NamedObject {

/*----------------------------------------------------------------
 * fields
 *----------------------------------------------------------------
 */
protected Vector _itemList;

/*----------------------------------------------------------------
 * constructors
 *----------------------------------------------------------------
 */
ListMap() {
	this("");
	}


ListMap(String name) {
	// The cast picks the Vector overload; the null list becomes an empty vector in setMembers.
	this(name, (Vector)null);
	}


ListMap(ListMap lm) {
	// getMembers builds a new array and the Vector constructor path rebuilds a vector from it, so
	// the copy does not share the source's member vector.
	this(lm.getName(), lm.getMembers());
	}


ListMap(String name, String[] gl) {
	setName(name);
	setMembers(toVector(gl));
	}


ListMap(String name, Vector gl) {
	setName(name);
	setMembers(gl);
	}


/*----------------------------------------------------------------
 * methods
 *----------------------------------------------------------------
 */
protected abstract String getTagName();
protected abstract String getChildTagName();


public void setMembers(Vector gl) {
	// A non-null vector is kept as given, not copied, so the caller and this object share it.
	_itemList = (gl != null) ? gl : new Vector();
	}

public void setMembers(String[] members) {
	setMembers(toVector(members));
	}

public String[] getMembers() {
	return toArray(_itemList);
	}

public void removeMembers() {
	_itemList = new Vector();
	}

/*
 ****NOTE*****:
 * 	DO NOT MODIFY the vector returned; it is this object's
 * internal member list.
 */
public Vector getMembersAsVector() {
	return (_itemList);
	}

/**
 *	Add an item to the list, if not already present
 */
void addMember(Object o) {
	if (_itemList == null)
		_itemList = new Vector();
	addMember(_itemList, o);
	}

public void addMember(Vector v, Object o) {
	// Compares with equals, so adding "h1" twice leaves one entry; first-insertion order is kept.
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		if (e.nextElement().equals(o)) {
			return;
			}
		}
	v.addElement(o);
	}


void removeMember(Object o) {
	removeMember(_itemList, o);
	}


protected void removeMember(Vector v, Object o) {
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		Object element = e.nextElement();
		if (element.equals(o)) {
			// Only the first equal element is removed, and returning at once stops the enumeration
			// over the changed vector.
			v.removeElement(element);
			return;
			}
		}
	}


protected boolean hasMember(String member, boolean addIfNotExist) {
	// The result reports presence before any add, so it is false even when the member was just
	// appended.
	boolean b = hasMember(_itemList, member);
	if(!b && addIfNotExist)
		_itemList.addElement(member);
	return b;
	}


protected boolean hasMember(Vector v, String o) {
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		if (e.nextElement().equals(o)) {
			return true;
		}
	}
	return false;
}

public boolean isEmpty() {
	return (_itemList.size() == 0);
	}


abstract String getOutputHeader();

String getOutputBody() {
	return  "{" + _itemList.toString() + "}" ;
	}


public String toString() {
	// For a CommandMapping named ping with members +g1 and h2 this gives "CommandMapping:
	// ping{[+g1, h2]}".
	return  getOutputHeader() + getOutputBody();
	}


/**
 * This can be used to clone a <code>ListMap</code> object.
 */
public Object clone() throws CloneNotSupportedException {
	ListMap clone = (ListMap)super.clone();
	// Vector.clone is shallow, so the clone gets its own list while the member strings stay
	// shared.
	clone._itemList = (Vector)_itemList.clone();
	return(clone);
	}

/**
 * an accessor for the item names associated in
 * the mapping.
 */
String[] getItemNames() {
	String[] names = new String[getMembersAsVector().size()];
	getMembersAsVector().copyInto(names);
	return(names);
	}


/*----------------------------------------------------------------
 * Static utility methods
 *----------------------------------------------------------------
 */
public static Vector toVector(String[] array) {
	Vector v = new Vector();
	// The array must be non-null; its order is kept and duplicates are not removed.
	for (int i = 0; i < array.length; i++) {
		v.addElement(array[i]);
		}
	return v;
	}

public static String[] toArray(Vector v) {
	String[] a = new String[v.size()];
	v.copyInto(a);
	return a;
	}

static boolean isItemInList(String item, String[] list) {
	for (int i = 0; i < list.length; i++) {
		if (item.equals(list[i])) {
			return true;
			}
		}
	return false;
	}

}
