package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.msgdisplay.AlertDisplayData;
import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.QuickSorter;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Table model whose rows are sorted on a column when its header is clicked; a second click on the
 * same column reverses the order. Rows may be any objects as long as getValueAt reads them, so the
 * data vector is never reshaped into vectors.
 */
public class TableSorter extends DefaultTableModel
{
	static final String CNAME = TableSorter.class.getName();

	/** The columns sorted on, first one first; empty while unsorted. */
	private Vector _sortingColumns = new Vector();
	private boolean _ascending = true;

	public TableSorter(Vector data, Vector columnNames)
	{
		super();
		// Fields are assigned directly, not through the super setters, which would pad every row
		// into a Vector of the column count.
		columnIdentifiers = (columnNames == null) ? new Vector() : columnNames;
		dataVector = (data == null) ? new Vector() : data;
		// Tells listeners the columns may be new.
		fireTableStructureChanged();
	}

	/** The rows, whatever objects they are. */
	public Vector getDataVector()
	{
		return dataVector;
	}

	public Vector getSortingColumnVector()
	{
		return _sortingColumns;
	}

	public boolean isSortAscending()
	{
		return _ascending;
	}

	/**
	 * Replaces the rows, keeping the columns.
	 */
	public void setDataVector(Vector data)
	{
		dataVector = (data == null) ? new Vector() : data;
		fireTableDataChanged();
	}

	public synchronized void insertRow(Object rowData, int row)
	{
		((Vector)dataVector).insertElementAt(rowData, row);
		fireTableRowsInserted(row, row);
	}

	/**
	 * Alert rows go in like any other row; the message display's sorter overrides this to place
	 * and count them.
	 */
	public synchronized void insertRow(AlertDisplayData aData, int pos)
	{
		// The cast selects the Object overload; without it this method would call itself forever.
		insertRow((Object)aData, pos);
	}

	public synchronized void deleteAllRows()
	{
		dataVector.removeAllElements();
		fireTableDataChanged();
	}

	/**
	 * Comparator for the column, chosen by the type of the first non-null value; with the util.sort
	 * sorters the greater object goes first, so ascending compares in reverse.
	 */
	protected Comparator getComparator(int column, boolean ascending)
	{
		Object first = null;
		// Takes the first non-null cell. A column that is empty or all null falls through to
		// string comparison.
		for (int i = 0; i < getRowCount() && first == null; i++)
			first = getValueAt(i, column);
		if (first instanceof FormattedDate)
			return FormattedDate.getComparator(ascending ? 1 : 0);
		if (first instanceof Number)
		{
			final boolean asc = ascending;
			return new Comparator() {
				public int compare(Object a, Object b)
				{
					// A number meets a non-number only when null cells were turned into "" by
					// sortByColumn. The number then counts as greater, so ascending gives "", 1,
					// 3.
					int c = (a instanceof Number && b instanceof Number)
						? Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue())
						: (a instanceof Number ? 1 : 0) - (b instanceof Number ? 1 : 0);
					return asc ? -c : c;
				}
			};
		}
		return new StringComparator(ascending ? Comparator.ASCENDING : Comparator.DESCENDING);
	}

	/**
	 * Sorts the rows on the column's values. Null values sort as empty text.
	 */
	public synchronized void sortByColumn(int column, boolean ascending)
	{
		_ascending = ascending;
		// Only one sort column is ever kept; the header listener and renderer read element 0.
		_sortingColumns.removeAllElements();
		_sortingColumns.addElement(new Integer(column));

		int size = dataVector.size();
		// Each value is paired with its row before sorting, because getValueAt reads by index and
		// would see rows moving during the sort.
		Object[][] pairs = new Object[size][];
		for (int i = 0; i < size; i++)
		{
			Object value = getValueAt(i, column);
			// Comparators never see null; the cell itself keeps its null.
			pairs[i] = new Object[] {value == null ? "" : value, dataVector.elementAt(i)};
		}
		final Comparator valueComparator = getComparator(column, ascending);
		QuickSorter sorter = new QuickSorter(new Comparator() {
			public int compare(Object a, Object b)
			{
				return valueComparator.compare(((Object[])a)[0], ((Object[])b)[0]);
			}
		});
		sorter.sort(pairs);
		for (int i = 0; i < size; i++)
			((Vector)dataVector).setElementAt(pairs[i][1], i);
		fireTableDataChanged();
	}

	/**
	 * A click on a column header sorts on that column, ascending first and reversed on the next
	 * click of the same column.
	 */
	public void addMouseListenerToHeaderInTable(final JTable table, TableColumnModel columnModel)
	{
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel cm = table.getColumnModel();
				int viewColumn = cm.getColumnIndexAtX(e.getX());
				// -1 when the click lies past the last column.
				if (viewColumn < 0)
					return;
				int column = table.convertColumnIndexToModel(viewColumn);
				if (column < 0)
					return;
				boolean ascending = true;
				// Same column again reverses the order; a different column starts ascending.
				if (_sortingColumns.size() > 0 && ((Integer)_sortingColumns.elementAt(0)).intValue() == column)
					ascending = !_ascending;
				sortByColumn(column, ascending);
				// Repaints the header so the arrow moves to the sorted column.
				table.getTableHeader().repaint();
			}
		});
	}

	/**
	 * Shows an arrow in the header of the sorted column.
	 */
	public void setHeaderRendererInTable(TableColumnModel columnModel)
	{
		TableCellRenderer renderer = new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				// One component is shared by all header cells, so its text is set on every call;
				// otherwise an arrow would stay on an old column.
				Component c = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (c instanceof JLabel)
				{
					// _sortingColumns holds model indices, so the view column is converted first.
					int modelColumn = table.convertColumnIndexToModel(column);
					boolean sorted = _sortingColumns.size() > 0
						&& ((Integer)_sortingColumns.elementAt(0)).intValue() == modelColumn;
					String text = value == null ? "" : value.toString();
					((JLabel)c).setText(sorted ? text + (_ascending ? " \u25b2" : " \u25bc") : text);
				}
				return c;
			}
		};
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setHeaderRenderer(renderer);
	}
}
