package COM.TIBCO.hawk.util.sort;

import java.util.Date;

/**
 * A comparator for sorting dates.  Use QuickSorter for efficient sorting of
 * Date arrays.
 */
public class DateComparator implements Comparator {

	/**
	 * Zero gives the order described in the compare method; any other value reverses it.
	 */
	int order;
	private DateComparator() {}
	public DateComparator( int _order ) {
		order = _order;
	}

	/**
	* Compares two Date objects.  The way that these two objects are
	* compared are dependent upon the order setting.
	*
	* @param 	one Date object
	* @param 	another Date object to be compared with
	* @return Integer  returns a value of 0 if both dates are equal,
	* 				   otherwise 1 or -1; with order 0 it is 1 if the first
	*				   date is later, any other order reverses the sign
	* @see java.util.Date
	*/
	public int compare( Object first, Object second ) {
		return compare((Date) first, (Date) second);
	}

	public int compare( Date first, Date second ) {
		return compare( first.getTime(), second.getTime() );
	}

	/**
	 * The difference is reduced to its sign, so callers only ever see -1, 0 or 1.
	 */
	public int compare( long first, long second ) {
		long difference;

		// Subtracting two very distant times can overflow a long and flip the sign.
		if ( order == 0 )
	    	difference = first - second;
		else
	    	difference = second - first;
		if ( difference == 0 )
	    	return 0;
		else if ( difference > 0 )
	    	return 1;
		else
			return -1;
	}
}
