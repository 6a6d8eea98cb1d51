/*
 * Loads a schedules file from the test classpath, checks schedule membership by time of day and by
 * weekday, and saves and reloads it. Further tests cover renaming a period group, removing one
 * from a clone, a schedule that has only exclusions, weekday occurrence bits and how references
 * compare. utc builds fixed instants in UTC, so they do not depend on the machine's default zone.
 */
package COM.TIBCO.hawk.config.rbengine.schedule;

import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SchedulesTest {

    /** A time in UTC; 2024-03-04 is a Monday, 2024-03-09 a Saturday. */
    static Date utc(int day, int hour, int minute) {
        // clear zeroes the seconds and milliseconds, which set leaves alone, so each instant falls
        // exactly on its minute.
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.clear();
        gc.set(2024, Calendar.MARCH, day, hour, minute);
        return gc.getTime();
    }

    static Schedules load() throws Exception {
        // The file is read as UTF-8 from the root of the test resources; getResourceAsStream
        // returns null when the resource is absent.
        return new Schedules(new InputStreamReader(
            SchedulesTest.class.getResourceAsStream("/schedules.hsf"), "UTF-8"));
    }

    @Test
    public void hsfLoadsAnswersByTimeOfDayAndWeekAndSavesBack() throws Exception {
        Schedules schedules = load();
        assertEquals(Schedules.SchedulesName, schedules.getName());
        assertEquals(1, schedules.getPeriodGroups().length);
        Schedule work = schedules.getSchedules()[0];
        assertEquals("workhours", work.getName());

        assertTrue(work.inSchedule(utc(4, 10, 0)));     // Monday morning
        assertFalse(work.inSchedule(utc(4, 12, 30)));   // lunch period group excluded
        assertFalse(work.inSchedule(utc(4, 17, 0)));    // after hours
        assertFalse(work.inSchedule(utc(9, 10, 0)));    // Saturday

        StringWriter sw = new StringWriter();
        schedules.toXML(sw);
        // Saving writes the minutesInDay element for the schedules that were read.
        assertTrue(sw.toString().contains("<minutesInDay>"));
        Schedules saved = new Schedules(new StringReader(sw.toString()));
        assertEquals(schedules, saved);
        assertEquals(schedules.getChecksum(), saved.getChecksum());
        // The reloaded copy still includes 16:45 on Tuesday and excludes noon, so minute-level
        // periods survive the write and the reload.
        assertTrue(saved.getSchedules()[0].inSchedule(utc(5, 16, 45)));
        assertFalse(saved.getSchedules()[0].inSchedule(utc(5, 12, 0)));
    }

    @Test
    public void periodGroupRenameAndUseAreTracked() throws Exception {
        Schedules schedules = load();
        assertEquals("workhours", schedules.getScheduleUsingPeriodGroup("lunch"));

        // Renaming updates the schedule's reference too: lookup under the old name gives null, and
        // the exclusion still applies under the new name.
        schedules.renamePeriodGroup("lunch", "break");
        assertNull(schedules.getScheduleUsingPeriodGroup("lunch"));
        assertEquals("workhours", schedules.getScheduleUsingPeriodGroup("break"));
        assertFalse(schedules.getSchedules()[0].inSchedule(utc(4, 12, 30)));

        Schedules copy = (Schedules) schedules.clone();
        // Removing the group from the copy drops the copy's lunch exclusion, so 12:30 falls inside
        // the copy's schedule.
        copy.removePeriodGroup(copy.getPeriodGroup("break"));
        // the clone resolves its own groups: removing there leaves the original unchanged
        assertTrue(copy.getSchedules()[0].inSchedule(utc(4, 12, 30)));
        assertFalse(schedules.getSchedules()[0].inSchedule(utc(4, 12, 30)));
    }

    @Test
    public void scheduleWithOnlyExclusionsIsInScheduleOutsideThem() throws Exception {
        // With no inclusion periods and only the lunch exclusion, 3:00 on Saturday is in the
        // schedule and 12:15 is out.
        Schedule s = new Schedule("notLunch");
        s.setTimeZone("UTC");
        java.util.Vector excl = new java.util.Vector();
        excl.addElement(load().getPeriodGroup("lunch"));
        s.setExclusionPeriods(excl);
        assertTrue(s.inSchedule(utc(9, 3, 0)));
        assertFalse(s.inSchedule(utc(9, 12, 15)));
    }

    @Test
    public void fourthWeekdayThatIsAlsoLastIsInScheduleWhenFourthIsSelected() {
        COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleDaysInWeek days =
            new COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleDaysInWeek();
        // Clears the day and occurrence bits first, so only the two bits included below are set.
        days.exclude(0, 11);
        days.include(0);    // Sunday
        days.include(10);   // 4th occurrence only, "last" not selected
        // 2026-02-22 is the 4th and also the last Sunday of February
        assertTrue(days.inSchedule(new GregorianCalendar(2026, Calendar.FEBRUARY, 22)));
        // 15 February 2026 is the third Sunday (1, 8, 15, 22), so with only the fourth occurrence
        // chosen it is outside.
        assertFalse(days.inSchedule(new GregorianCalendar(2026, Calendar.FEBRUARY, 15)));
    }

    @Test
    public void periodGroupReferencesCompareByName() {
        // Two references holding the same name are equal, and different names are not.
        assertEquals(new PeriodGroupReference("lunch"), new PeriodGroupReference("lunch"));
        assertFalse(new PeriodGroupReference("lunch").equals(new PeriodGroupReference("break")));
    }
}
