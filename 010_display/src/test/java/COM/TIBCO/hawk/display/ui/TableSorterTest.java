package COM.TIBCO.hawk.display.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TableSorterTest {

    private static Vector row(Object... cells) {
        return new Vector(Arrays.asList(cells));
    }

    private static String column0(TableSorter ts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ts.getRowCount(); i++) sb.append(ts.getValueAt(i, 0));
        return sb.toString();
    }

    @Test
    public void sortsTextAndNumbersBothWaysAndRemembersTheColumn() {
        Vector data = new Vector();
        data.add(row("b", Integer.valueOf(10)));
        data.add(row("c", Integer.valueOf(9)));
        data.add(row("a", Integer.valueOf(100)));
        TableSorter ts = new TableSorter(data, row("name", "size"));

        ts.sortByColumn(0, true);
        assertEquals("abc", column0(ts));
        ts.sortByColumn(0, false);
        assertEquals("cba", column0(ts));
        // numbers sort by value, not by their text
        ts.sortByColumn(1, true);
        assertEquals("cba", column0(ts));
        assertEquals(Integer.valueOf(1), ts.getSortingColumnVector().elementAt(0));
        assertEquals(true, ts.isSortAscending());
    }
}
