package COM.TIBCO.hawk.util.sort;

/**
 * StringComparator compares two String objects
 */
public class StringComparator implements Comparator {

    private StringComparator(){}
    int order;

    /**
     * Constructs with the order(ascending or descending)
     * @param _order
     */
    public StringComparator(int _order){
	order = _order;
    }

    /**
     * compares the two objects passed as parameters and returns a negative,
     * zero or positive number as appropriate. It is similar to the compareTo method.
     * 
     * @param a object1 (to be pure, it should be a string)
     * @param b object2 
     */
    public int compare(Object a, Object b){
	// Any object is compared through its toString text; a null argument throws
	// NullPointerException.
	String aa = a.toString();
	String bb = b.toString();
	// DESCENDING uses the natural String order and ASCENDING the reverse; through QuickSorter,
	// which puts "greater" first, this gives the named order.
	if(order == DESCENDING){
	    return aa.compareTo(bb);
	} else {
	    return bb.compareTo(aa);
	}
	
    }
    
}
