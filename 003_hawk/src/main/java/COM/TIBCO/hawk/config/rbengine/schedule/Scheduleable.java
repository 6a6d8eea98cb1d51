package COM.TIBCO.hawk.config.rbengine.schedule;

import java.util.GregorianCalendar;

/**
 * An item of the inclusion or exclusion list of a Schedule: a Period,
 * a PeriodGroup or a PeriodGroupReference.
 */
public interface Scheduleable extends Cloneable
{
    /**
     * Tests if the given time is in this item.
     * @return true if the given time is in this item, false otherwise.
     */
    public boolean
    inSchedule( GregorianCalendar gc );

    /**
     * Returns a user-friendly description of a schedule component.
     * @param iType The type of the schedule component.
     */
    public String
    toString( int iType );

    /**
     * Creates and returns a copy of this item.
     */
    public Object
    clone()
    throws CloneNotSupportedException;
}
