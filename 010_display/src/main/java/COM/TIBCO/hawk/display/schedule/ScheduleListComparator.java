package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.StringComparator;

/**
 * Compare Schedule elements in list, based on schedule name.
 */
class ScheduleListComparator implements Comparator
{
    /**
     * Constructor
     * @param order sort order passed to the underlying StringComparator
     */
    public ScheduleListComparator(int order)
    {
        // The order value is passed straight through; its meaning is defined by StringComparator.
        sc = new StringComparator(order);
    }

    public int compare(Object a, Object b)
    {
        // Each argument must be a Schedule, or the cast throws ClassCastException.
        return compare((Schedule) a, (Schedule) b);
    }

    /**
     * Compare by schedule name.
     * @param a Schedule
     * @param b Schedule
     */
    public int compare(Schedule a, Schedule b)
    {
        // Ordering is by name only, so two schedules with equal names compare as equal.
        return sc.compare(a.getName(), b.getName());
    }

    StringComparator sc;
}
