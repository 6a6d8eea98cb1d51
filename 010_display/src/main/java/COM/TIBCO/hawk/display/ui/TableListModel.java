/*
 * Read access to a table list's column headings, sizes and classes, cell values, counts and
 * backing Vector.
 */
package COM.TIBCO.hawk.display.ui;

import java.util.Vector;

public interface TableListModel
{
  public String[] getColumnHeadings();
  public int[] getColumnSizes();
  public Class getColumnClass(int column);
  public Object getValueAt(int row, int column);
  public Vector getDataVector();
  public int getRowCount();
  public int getColumnCount();
}
