package COM.TIBCO.hawk.config.rbengine.schedule.impl;

/**
 * This class implements a time as a position in a day, counted in minutes
 * from 0:00 to 23:59.
 * A time interval can be defined by the starting time and the ending time.
 * If a time interval's start and end time are equal then this is a point in
 * time, specifically 1 minute.
 */

public class TimeInterval implements Cloneable {
    public static final int MIN_TIME = 0;  //12am, 0:00
    public static final int MAX_TIME = 1439;  //11:59pm, 23:59
    public static final int AM = 0;
    public static final int PM = 1;

    public static int getHourComponent(int time) {
        // The 12-hour clock is derived from the time within the half day; e.g. 780 (13:00) gives
        // 60 % 60... hour 1, and 0 or 720 give 12.
        int h = (((time % 720) / 60));
        return (h==0)?12:h;
    }

    public static int getMinComponent(int time) {
        return ((time % 720) % 60);
    }

    public static int getAMPMComponent(int time) {
        return (time < 720)?AM:PM;
    }

    public static int getTimeFromComponents(int hour, int min, int ampm) {
        int a = (ampm==AM)?0:720;
        // Hour 12 counts as 0 inside its half, so 12:05 AM gives 5 and 12:05 PM gives 725.
        return (hour == 12?0: hour * 60) + min + a;
    }

    public static String getTimeString(int time) {
        String hs = String.valueOf(getHourComponent(time));
        String ms = String.valueOf(getMinComponent(time));
        String ampm = (getAMPMComponent(time) == AM)?"AM":"PM";
        hs = (hs.length() == 1)?("0" + hs):hs;
        ms = (ms.length() == 1)?("0" + ms):ms;
        return hs + ":" + ms + " " + ampm;
    }

    public static String getTimeString(int time, boolean useMilitaryTime) {
        if (!useMilitaryTime)
            return getTimeString(time);
        // Hours use the full day here; minutes are the same whether taken mod 720 or 1440, e.g.
        // 1385 gives "23:05".
        String hs = String.valueOf((time % 1440) / 60);
        String ms = String.valueOf((time % 720) % 60);
        hs = (hs.length() == 1)?("0" + hs):hs;
        ms = (ms.length() == 1)?("0" + ms):ms;
        return hs + ":" + ms;
    }

    private int _start;  //the initial point of this time interval
    private int _end;  //the ending point of this time interval

    public TimeInterval(int start, int end) {
        //must be true to be a valid interval where TIME = MIN<=start<=end<=MAX
        if (start < MIN_TIME || end < start || MAX_TIME < end)
            throw new IllegalArgumentException("Violation of MIN_TIME <= start <= end <= MAX_TIME");

        _start = start;
        _end = end;
    }

    /**
     * Returns the starting time for this time interval line segment.
     * @return The start time in minutes since midnight.
     */
    public int getStartTime() { return _start; }
    /**
     * Sets the starting time for this time interval.
     * @param start The time from which this interval starts, in minutes since midnight.
     */
    public void setStartTime(int start) { _start = start; }
    public void setStartTime(int startHour, int startMin) {
        // The hour is 24-hour based here, e.g. (13, 30) gives 810.
        setStartTime(startHour*60+startMin);
    }

    /**
     * Returns the ending time for this time interval line segment.
     * @return The ending time in minutes since midnight.
     */
    public int getEndTime() { return _end; }

    /**
     * Sets the ending time for this time interval.
     * @param end The time at which this interval ends, in minutes since midnight.
     */
    public void setEndTime(int end) { _end = end; }
    public void setEndTime(int endHour, int endMin) {
        setEndTime(endHour*60+endMin);
    }

    public int getStartHour() {
        return getHourComponent(_start);
    }
    public int getStartMinute() {
        return getMinComponent(_start);
    }
    public int getEndHour() {
        return getHourComponent(_end);
    }
    public int getEndMinute() {
        return getMinComponent(_end);
    }

    public String toString() {
        return getTimeString(_start) + " - " + getTimeString(_end);
    }

////////////////////////////////////////////////////////////////////////////////
// Similarity, Comparison
////////////////////////////////////////////////////////////////////////////////
    public int compareTo(Object o) {
        //compare my starting time to the other's starting time
        int start = ((TimeInterval)o).getStartTime();
        // Only start times are compared, so two intervals with the same start and different ends
        // compare as equal.
        return (_start < start)?-1:((_start == start)?0:1);
    }

    public boolean intersects(TimeInterval t) {
        //must be true to have intersection
	if (!contains(t._start) && !contains(t._end) &&
		!t.contains(_start) && !t.contains(_end))
	    return false;
	return true;
    }

    /**
     * Returns whether the given time lies within this interval, bounds included.
     */
    private boolean contains(int time) {
        return (time < _start || time > _end)?false:true;
    }
}
