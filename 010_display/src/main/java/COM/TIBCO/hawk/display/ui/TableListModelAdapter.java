package COM.TIBCO.hawk.display.ui;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model reading a TableListModel: its headings name the columns. Cells are not
 * editable unless a subclass says so.
 */
public class TableListModelAdapter extends AbstractTableModel
{
	/**
	 * Not read in the code shown.
	 */
	static final String CNAME = TableListModelAdapter.class.getName();

	protected TableListModel _model;

	public TableListModelAdapter(TableListModel model)
	{
		_model = model;
	}

	public TableListModel getTableListModel()
	{
		return _model;
	}

	public int getRowCount()
	{
		return _model.getRowCount();
	}

	public int getColumnCount()
	{
		return _model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		String[] headings = _model.getColumnHeadings();
		// Headings may be null or shorter than the column count; missing names fall back to
		// AbstractTableModel's letter names (A, B, ...).
		if (headings != null && column < headings.length)
			return headings[column];
		return super.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		Class c = _model.getColumnClass(column);
		// A null class is replaced so JTable can still find its default Object renderer.
		return c == null ? Object.class : c;
	}

	public Object getValueAt(int row, int column)
	{
		return _model.getValueAt(row, column);
	}
}
