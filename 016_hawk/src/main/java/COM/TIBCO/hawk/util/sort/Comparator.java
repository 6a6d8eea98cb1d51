package COM.TIBCO.hawk.util.sort;

/**
 * Comparator must be implemented for various sorting and 
 * searching operations on objects. This internally calls
 * the Comparators implementation of compare method.
 */
public interface Comparator {
    /**
     * Ascending sort order
     */
    public static final int ASCENDING = 0;
    /**
     * Descending sort order
     */
    public static final int DESCENDING = 1;

    /**
     * compares the two objects passed as parameters and returns 
     * a number {-1,0,1} as appropriate. It is similar to the 
     * compareTo method. A compare method should be implemented 
     * as per the comparable objects and should not involve method
     * calls if possible.
     * @param a Object1
     * @param b Object2
     */
    public int compare(Object a, Object b);

}
