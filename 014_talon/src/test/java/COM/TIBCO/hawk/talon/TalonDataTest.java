/*
 * Checks that the talon version main prints its banner, and that CompositeData keeps values of
 * open types (null included) and rejects others. It also checks that TabularData finds rows by
 * their index columns and compares equal with its rows in another order.
 */
package COM.TIBCO.hawk.talon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

/**
 * DataElement and OpenData as CompositeData and TabularData use them,
 * and the talon version banner.
 */
public class TalonDataTest {

    @Test
    public void componentVersionMainPrintsBanner() {
        // System.out is restored in finally so a failing main cannot leave it redirected for later
        // tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ComponentVersion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains(" - Hawk talon - "));
    }

    @Test
    public void compositeDataAcceptsOnlyOpenValues() {
        // Date is one of the OpenData types, and a null value is accepted.
        CompositeData cd = new CompositeData(new DataElement[] {
            new DataElement("Name", "agent"), new DataElement("Count", new Integer(3)),
            new DataElement("When", new Date(0)), new DataElement("None", null)});
        assertEquals(new Integer(3), cd.getValue("Count"));
        try {
            // StringBuffer is not among the OpenData types, so construction must throw
            // IllegalArgumentException.
            new CompositeData(new DataElement[] {new DataElement("Bad", new StringBuffer("x"))});
            fail("non-open value accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tabularRowsAreFoundByIndexElements() {
        // Columns Name and Size with Name as the index; the lookup by Name=b returns the whole
        // row, and row[1] is the Size cell, compared by name and value.
        TabularData t = new TabularData(new String[] {"Name", "Size"}, new String[] {"Name"},
            new Object[][] {{"a", new Integer(1)}, {"b", new Integer(2)}});
        DataElement[] row = t.getRow(new DataElement[] {new DataElement("Name", "b")});
        assertEquals(new DataElement("Size", new Integer(2)), row[1]);
        // The same rows in reverse order; equals must still hold.
        TabularData same = new TabularData(new String[] {"Name", "Size"}, new String[] {"Name"},
            new Object[][] {{"b", new Integer(2)}, {"a", new Integer(1)}});
        assertTrue(t.equals(same));
    }
}
