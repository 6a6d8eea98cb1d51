package COM.TIBCO.hawk.util.sort;

import java.util.Date;

/**
 * DateComparator compares two date objects
 */
public class DateComparator implements Comparator {

    private DateComparator(){}
    int order;

    /**
     * Constructs with the order(ascending or descending)
     * @param _order
     */
    public DateComparator(int _order){
	order = _order;
    }

    /**
     * compares the two objects passed as parameters and returns a number {-1,0,1} 
     * as appropriate. It is similar to the compareTo method.
     * 
     * @param a object1 (it should be a Date)
     * @param b object2 
     */
    public int compare(Object a, Object b){
	return compare((Date)a, (Date)b);
    }

    /** compares the two objects of type Date and returns an integer
     * in the range {-1,0,1} as appropriate. It is similar to the compareTo()
     * method.
     */
    public int compare(Date a, Date b) {
	// Only the millisecond values are compared, so two Dates at the same instant compare as 0.
	return compare(a.getTime(),b.getTime());
    }

    /** compares the two object of type long
     */
    public int compare(long a, long b) {
        long l;

        // The difference is taken in long and only its sign is used; for very far apart values the
        // subtraction can wrap and flip the sign.
        if (order == ASCENDING) l = a - b;
        else                    l = b - a;

        if (l==0L) return 0;
        if (l > 0L) return 1;
        return -1;
    }
}
