package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Part of Scheduling Specification.
 * The collection of months of the year.  Each year, 
 * a set of ScheduleMonthsInYear periods may occur multiple times. 
 * Having more than one ScheduleMonthsInYear in the Set of ScheduleGroups 
 * with which to intersect is like saying OR.
 */
public class ScheduleMonthsInYear extends ScheduleBitSet implements Cloneable {

    static String CNAME = ScheduleMonthsInYear.class.getName();

     public Object clone() throws CloneNotSupportedException {
        return (ScheduleMonthsInYear) super.clone();
    }

    /**
     * Shows selected Months, joining consecutive months into ranges.
     */
    public String toString() {
        // Months are gathered under the lock and the string is built afterwards from the copy, so
        // a concurrent change can't alter the output halfway through.
        int i, count = 0;
        int months[] = new int[12];
        synchronized (this) {
            for (i=START_DEFAULT_MONTH;i<=END_DEFAULT_MONTH; i++)
                if (isIncluded(i))
                    months[count++] = i;
        }
        // The checks go in order: all twelve gives "Whole Year", exactly one gives its name, none
        // gives "No Months Selected"; from here on there are always at least two months.
        if (count == (END_DEFAULT_MONTH - START_DEFAULT_MONTH + 1))
            return new String("Whole Year");        //if full year, show Whole Year.
        else if (count == 1)
            return new String(_sMonth[months[0]]);
        else if (count == 0)
            return new String("No Months Selected");
        
        //otherwise show the list as usual
        StringBuffer sbString = new StringBuffer();
        int iStartMonth = months[0];
        int iEndMonth = iStartMonth;
        for (i=0;i<count;i++) {
            if (i != 0) {
                // A gap below 2 means the months are adjacent, so the current range is extended;
                // e.g. Jan, Feb, Mar, Jun becomes "Jan - Mar, Jun".
                if (months[i] - months[i-1] < 2) {
                    iEndMonth = months[i];
                    // A range still open at the last month falls through so it gets written here.
                    if (i < (count-1))
                        continue;
                }
                if (iStartMonth == iEndMonth)
                    sbString.append(_sMonth[iStartMonth]);
                else
                    sbString.append(_sMonth[iStartMonth] + " - " +  _sMonth[iEndMonth]);
                if (i < (count - 1)) {
                    sbString.append(", ");
                    iStartMonth = months[i];
                    iEndMonth = iStartMonth;
                }
                else if (!(iEndMonth == months[i]))
                    sbString.append(", " + _sMonth[months[i]]);
            }
        }
        return sbString.toString();
    }
    static final String[] _sMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
           "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    final static int START_DEFAULT_MONTH = 0;
    final static int END_DEFAULT_MONTH = 11;
    /**
    * Primary Constructor.
    */
    public ScheduleMonthsInYear() {
        // One bit per month, indexes 0 to 11, matching Calendar.MONTH where January is 0.
        super(END_DEFAULT_MONTH - START_DEFAULT_MONTH + 1);
    }

    /**
     * Constructor which builds itself from XML.
     */
    public ScheduleMonthsInYear(XmlElementNode node)
    throws ScheduleException {
	this();
	fromXML(node);
    }

////////////////////////////////////////////////////////////////////////////////
// Minimum Functionality Required by ScheduleGroup
////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns whether the month of the given date is included.
     */
    public boolean inSchedule(GregorianCalendar gc) {
	boolean bRet;
        synchronized (this) {
	    // Calendar.MONTH counts from 0, the same way the bit indexes do.
	    bRet = isIncluded(gc.get(Calendar.MONTH));
        }
	return bRet;
    }

    String getType () { return "MonthsInYear"; }
////////////////////////////////////////////////////////////////////////////////
// XML Persistency methods
////////////////////////////////////////////////////////////////////////////////
    public void toXML(XmlWriter out) throws IOException {
	out.writeNodeValue ("monthsInYear", new String (toCharArray()), false);
    }

    /**
     * Sets the bits in the bitset based on the string "monthsInYear".  The 
     * work is done in the ScheduleBitSet so that all bitsets store in the same
     * fashion.
     */
    public void fromXML(XmlElementNode node) throws ScheduleException {
	// Clearing first means bits not set by the XML string read as excluded, rather than keeping
	// earlier state.
	excludeAll ();
	String sBits = node.getValue ();
	setBits (sBits.toCharArray ());
    }

    /**
     * default is all months included (any month).
     */
    public synchronized void setDefaults () {
	for (int i = 0; i < 12; i++) {
	    if (i >= START_DEFAULT_MONTH && i <= END_DEFAULT_MONTH)
		include (i);
	    else
		exclude (i);
	}
    }
}
