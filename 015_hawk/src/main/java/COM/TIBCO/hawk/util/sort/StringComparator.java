package COM.TIBCO.hawk.util.sort;

/**
 * A comparator for sorting strings.
 */
public class StringComparator implements Comparator {
	int order;

	private StringComparator() {}

	/**
	 * Only 1 selects ascending order here, while DateComparator uses 0 for that, so the same value
	 * sorts the two types oppositely.
	 */
	public StringComparator( int _order ) {
		order = _order;
	}

	/**
	* Compares two String objects.  The way that these two objects are
	* compared are dependent upon the order setting.
	*
	* @param 	an Object
	* @param 	another Object to be compared with
	* @return Integer  returns 0 if both strings are equal, otherwise the
	* 				   result of String.compareTo; order 1 compares the first
	*				   with the second, any other order the reverse
	* @see java.lang.Comparable
	*/
	public int compare( Object one, Object anotherOne) {

		// Any object is compared by its toString text. A null argument throws
		// NullPointerException.
		String first = one.toString();
		String second = anotherOne.toString();

		if ( order == 1 )
	    	return first.compareTo(second);
		else
		    return second.compareTo(first);
	}
}
