/*
 * Keeps the alert table's rows ordered as alerts arrive, clear or get purged, and keeps the owning
 * MessageDisplay's unread-active counter in step with those rows. Each row is an AlertDisplayData
 * whose display vector supplies the cell values by column index. The filter type read from the
 * MessageDisplay decides which alerts enter or leave the table, and positionToInsert picks each
 * new row's index by binary search, either in generation order or by the primary sort column.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.ui.FormattedDate;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class MessageDisplaySorter extends TableSorter {
	static final String CNAME = MessageDisplaySorter.class.getName();
	
	private MessageDisplay _msgDisplay;
	/**
	 * One comparator and searcher are shared by all instances; they are used only for
	 * retransmitted alerts when no sort column is set.
	 */
	private static AlertGeneratedComparator comparator = new AlertGeneratedComparator (0);
	private static BinarySearcher searcher = new BinarySearcher (comparator);
 	
	MessageDisplaySorter(Vector rowData, Vector colHdrs, MessageDisplay md) {
		super (rowData, colHdrs);
		_msgDisplay = md;
	}
	
	public Object getRow(int aRow) {
		return super.getDataVector().elementAt(aRow);
	}
	
	@Override
	public Object getValueAt(int aRow, int aColumn) {
		AlertDisplayData aData  = (AlertDisplayData)super.getDataVector().elementAt(aRow);
		Vector v = aData.getDisplayVector ();
		return v.elementAt(aColumn);
	}
	
	// Filter types: 0 = all, 1 = active, 2 = cleared
	@Override
	public synchronized void insertRow (AlertDisplayData aData, int pos) {     
		// The pos argument is ignored because the index is always recomputed; with filter 0 every
		// alert is inserted, but only active ones raise the unread count.
		if (_msgDisplay.getFilterType () == 0) {
			super.insertRow (aData, positionToInsert(aData));
	
			if (aData.isActive ()){
				_msgDisplay.incrementNumOfUnReadActive();
			}
		} else if (_msgDisplay.getFilterType () == 1 &&
					aData.isActive ()) {
			super.insertRow (aData, positionToInsert(aData));
			_msgDisplay.incrementNumOfUnReadActive();		
		} else if (_msgDisplay.getFilterType () == 2 &&
					aData.isCleared ()) {
			super.insertRow (aData, positionToInsert(aData));
		}
	} // insertRow
	
	public synchronized void messagesCleared (final Vector clearedData) {
		int size;
		int i;
		int numUnread = 0;
		// Filter 2 lists cleared alerts, so here cleared alerts are added to the table rather than
		// removed.
		if (_msgDisplay.getFilterType () == 2) {
			// add the clear data into the table which is in this filter type
			size = clearedData.size ();
			for (i = 0; i < size; i ++) {
				AlertDisplayData aData = (AlertDisplayData)(clearedData.elementAt (i));
				super.insertRow (aData, positionToInsert(aData));
			}
			fireTableChanged (new TableModelEvent (this));
		} else if (_msgDisplay.getFilterType () == 1 ||
					_msgDisplay.getFilterType () == 0) {
			size = clearedData.size ();
			for (i = 0; i < size; i++) {
				AlertDisplayData aData = (AlertDisplayData)(clearedData.elementAt (i));
				// Under filter 1 cleared alerts leave the table; under filter 0 they stay as rows.
				if (_msgDisplay.getFilterType () == 1)
					super.getDataVector ().removeElement(aData);

				// Each unread cleared alert lowers the counter by one, e.g. a count of 5 with 2
				// unread among 3 cleared alerts becomes 3.
				if (!aData.isRead ()) {
					numUnread ++;
				}
			}
			fireTableChanged (new TableModelEvent (this));
			int newcount = 0;
			// numUnread should contain only the unread ones
			if (_msgDisplay.getFilterType () == 0) {
				newcount = _msgDisplay.getNumOfUnReadActive() - numUnread;
				_msgDisplay.setNumOfUnReadActive (newcount);
			} else {
				newcount = _msgDisplay.getNumOfUnReadActive() - numUnread;
				_msgDisplay.setNumOfUnReadActive (newcount);
			}
		}
	} // messagesCleared
	
	public synchronized int getNumOfRows () {
		int rowCount = 0;
		rowCount = super.getDataVector ().size ();
		return rowCount;
	}

	public synchronized void messagesPurged  () {
		int i, size ;
		int numUnread = 0;
		Vector originalVec, newDataVec;

		originalVec = super.getDataVector();
		size = originalVec.size();

		if (size == 0) return;
			
		newDataVec = new Vector(size);
		for (i = 0; i < size; i++) {
			AlertDisplayData aData = (AlertDisplayData)originalVec.elementAt(i);

			if (!aData.isPurged()) {
				newDataVec.addElement(aData);
			} else {
				// Only purged rows that were both unread and active are subtracted from the
				// counter.
				if (!aData.isRead() && aData.isActive()) {
					numUnread ++;
				}
			} // if purged
		} // for
		
		// The data vector is replaced and listeners notified only when at least one row was
		// dropped.
		if (size != newDataVec.size()) {
			super.setDataVector(newDataVec);
			fireTableChanged (new TableModelEvent (this));
			int newcount = 0;
			newcount = _msgDisplay.getNumOfUnReadActive() - numUnread;
			_msgDisplay.setNumOfUnReadActive (newcount);
		} // if just send notification when something is purged 
	} // messagesPurged
	
	public int positionToInsert(AlertDisplayData aData) {
		Vector dataVec, sortColumn;
		
		dataVec = super.getDataVector();
		
		if (dataVec == null || dataVec.size() == 0) return 0;
		
		sortColumn = super.getSortingColumnVector();
		// Without a sort column, live alerts go on top so the newest shows first, while
		// retransmitted alerts are placed by the shared generation comparator.
		if (sortColumn.size() == 0) {
			if (aData.isRetransmittedAlert()) {
				return searcher.locateIndex (dataVec, aData);
			} else {
				return 0; // insert on top
			}
		} else {
			int i, size;
			size = dataVec.size();
			int colNum;
			
			// Only the first sort column counts; its cell values are copied into their own vector
			// so the searcher compares plain values against the new alert's cell.
			colNum= ((Integer)sortColumn.elementAt( 0 )).intValue();
			// we will just get the column of interest
			Vector columnDataVec = new Vector(size);
			
			for (i = 0; i < size; i++) {
				AlertDisplayData ad = (AlertDisplayData)dataVec.elementAt(i);
				columnDataVec.addElement(ad.getDisplayVector().elementAt(colNum));
			}
			
			Comparator comparator = null;
				   
			// The comparator kind comes from the first row's cell: dates compare as FormattedDate,
			// anything else as strings, and the direction flag is inverted between the two kinds
			// for the same ascending setting.
			Object co = columnDataVec.get (0);

			if (co instanceof FormattedDate) {
				comparator = FormattedDate.getComparator(super.isSortAscending() ? 1 : 0);
			} else {
				comparator = new StringComparator(super.isSortAscending() ? 0 : 1);
			}
			
			BinarySearcher bs = new BinarySearcher(comparator);
			return bs.locateIndex( columnDataVec, aData.getDisplayVector().elementAt(colNum));
		}
	}
	
	// Only the first column is editable.
	@Override
	public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return true;
				} else {
					return false;
				}
			}
			
	@Override
	public Class getColumnClass(int col) {
		// The class is read from the row 0 cell of that column.
		return getValueAt(0, col).getClass();
	}
	
}
