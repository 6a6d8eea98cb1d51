/*
 * Orders AlertDisplayData objects by generation time in milliseconds, handing the comparison and
 * its direction, the order given to the constructor, to DateComparator. The Object overload casts
 * both arguments, so any other type throws ClassCastException.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.DateComparator;

/**
 * This is the Comparator class used for comparing Time Stamps.
 */
public class AlertGeneratedComparator implements Comparator {
    static final String CNAME = AlertGeneratedComparator.class.getName();
    
    DateComparator dc;

    public AlertGeneratedComparator(int order) {
        dc = new DateComparator(order);
    }

    public int compare(Object a, Object b) {
        return compare((AlertDisplayData)a, (AlertDisplayData)b);
    }

    public int compare(AlertDisplayData a, AlertDisplayData b) {
    	return dc.compare(a.getTimeGeneratedAsMsec(),b.getTimeGeneratedAsMsec());
    }
}
