package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.StringComparator;

/**
 * Orders rulebase list entries by passing every comparison to a StringComparator built with the
 * given order.
 */
class RBListComparator implements Comparator
{
		
	StringComparator sc;
    /**
     * Construct a comparator.
     *
     * @param order the sort order
     */
    public RBListComparator(int order) 
    {
    	sc = new StringComparator(order);	
    }

	/**
     * Compare two objects.
     *
     * @param a The first object
     * @param b The second object
     *
     * @return a positive or negative value
     * <table><tr><td>a positive value indicates a > b</td></tr>
     * <tr><td>a negative value indicates a < b</td></tr>
     * <tr><td>0 indicates a == b</td></tr></table>
     */
    public int compare(Object a, Object b) 
    {
        return sc.compare(a,b);
    }

}
