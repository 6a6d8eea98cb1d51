package COM.TIBCO.hawk.util.variables;

import java.util.Hashtable;

/**
This class implements VariableDictionary using a dictionary backed
by a {@link java.util.Hashtable Hashtable}.
*/
public class HashVariableDictionary implements VariableDictionary {

Hashtable h;

/**
Creates a HashVariableDictionary object with a Hashtable dictionary.

@param h Hashtable that contains name-value strings.
@throws IllegalArgumentException If Hashtable is null.
*/
public HashVariableDictionary(Hashtable h) {
	// Rejects null at construction so getVarValue never has to check the table.
	if (h == null) {
		throw new IllegalArgumentException("Hashtable h is null");
	}
	this.h=h;
}

/**
Returns the value associated with the variable name.

@param name Name of the variable.
@return String value associated with the variable name.
null if an associated value was not found.
*/
	public String getVarValue(String name) {
		if (name == null) {
			return null;
		}
		Object value=h.get(name);
		if (value == null) {
			return null;
		}
		// Non-String values are returned through toString.
		return value.toString();
	}

}
