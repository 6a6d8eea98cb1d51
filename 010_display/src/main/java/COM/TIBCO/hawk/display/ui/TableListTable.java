/*
 * Shows a TableListModel in a JTable through a TableListModelAdapter, and passes settled selection
 * changes and mouse clicks to the empty hooks onSelectionChanged, onMouseClick and onDoubleClick
 * for subclasses to fill. Column widths are recomputed from the model's column sizes and the
 * rendered cells whenever resizeAndRepaint runs.
 */
package COM.TIBCO.hawk.display.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table showing a TableListModel. Selection changes and mouse clicks are handed to the hooks
 * onSelectionChanged, onMouseClick and onDoubleClick.
 */
public class TableListTable extends JTable
{
	static final String CNAME = TableListTable.class.getName();

	protected TableListModelAdapter _adapter;

	public TableListTable(TableListModel tableListModel)
	{
		this(new TableListModelAdapter(tableListModel));
	}

	public TableListTable(TableListModelAdapter dataModelAdapter)
	{
		super(dataModelAdapter);
		// Any resizeAndRepaint reached from the super constructor runs before this assignment and
		// sees a null adapter, so it skips the width pass; the call at the end of this constructor
		// does it instead.
		_adapter = dataModelAdapter;
		getTableHeader().setReorderingAllowed(false);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				// Swing delivers the first click of a double click with count 1, so a double click
				// reaches onMouseClick first and then onDoubleClick.
				if (e.getClickCount() == 2)
					onDoubleClick();
				else
					onMouseClick();
			}
		});
		resizeAndRepaint();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		// Events sent while a drag is still changing the selection are skipped, so the hook runs
		// once the selection settles.
		if (!e.getValueIsAdjusting())
			onSelectionChanged();
	}

	public void onSelectionChanged()
	{
	}

	public void onDoubleClick()
	{
	}

	public void onMouseClick()
	{
	}

	/**
	 * Recomputes the column widths, each at least its given column size and as wide as its widest
	 * cell, then lays out and repaints.
	 */
	protected void resizeAndRepaint()
	{
		// Widths are only computed while the view has exactly one column per adapter column;
		// otherwise the loop is skipped and only the normal layout happens.
		if (_adapter != null && getColumnModel().getColumnCount() == _adapter.getColumnCount())
		{
			int[] sizes = _adapter.getTableListModel().getColumnSizes();
			for (int col = 0; col < getColumnModel().getColumnCount(); col++)
			{
				TableColumn column = getColumnModel().getColumn(col);
				// The starting width is the model's size for the column, or 75 when there is none;
				// sizes {50} gives column 0 a floor of 50 and column 1 a floor of 75.
				int width = (sizes != null && col < sizes.length) ? sizes[col] : 75;
				// Cell values are read by the column's model index, while the renderer is picked
				// by view row and column.
				int model = column.getModelIndex();
				for (int row = 0; row < getRowCount(); row++)
				{
					TableCellRenderer r = getCellRenderer(row, col);
					Component c = r.getTableCellRendererComponent(this, _adapter.getValueAt(row, model),
						false, false, row, col);
					// 4 pixels of margin are added to each renderer's preferred width; a cell
					// rendered 120 wide over a floor of 75 makes the column 124.
					width = Math.max(width, c.getPreferredSize().width + 4);
				}
				column.setPreferredWidth(width);
			}
		}
		super.resizeAndRepaint();
	}
}
