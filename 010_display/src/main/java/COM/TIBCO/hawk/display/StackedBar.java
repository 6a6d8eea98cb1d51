/*
 * Draws a tree cell as a small gauge with a name beside it. The gauge is a box: its upper half is
 * filled with the first value's color and shows the summed total, and its lower half is a stacked
 * bar with one segment per value. A JTree calls getTreeCellRendererComponent for each row. That
 * call loads the name and values from the node's HawkNetworkCluster user object into this one
 * shared component and returns it for painting. setValues keeps total and values consistent for
 * paint.
 */
package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class StackedBar
    extends JComponent
    implements TreeCellRenderer {
  static final String CNAME = StackedBar.class.getName();
  private static BarValue[] default_values = {
                                             new BarValue(0,
                                                          StateDefines.
                                                          getStateColors()[StateDefines.
                                                          OK])};

  /**
   * Fixed size returned by getPreferredSize, getMiniumSize and getMaximumSize; the gauge box takes
   * the left third, 60 of the 180 pixels.
   */
  private Dimension mysize = new Dimension(180, 51);
  private BarValue[] values;
  /**
   * Sum of the non-null entries' value fields; paint displays it and divides by it, using 1 in its
   * place when it is 0.
   */
  private int total = 0;
  private Font font;
  private FontMetrics metrics;
  private int fontAscent;
  private int fontDescent;
  private String displayString;
  private static final int OFFSET = 8;
  protected boolean selected;

  public StackedBar(BarValue[] newValues, String name) {
    setValues(newValues);
    font = new Font("SansSerif", Font.BOLD, 12);
    metrics = getFontMetrics(font);
    fontAscent = metrics.getMaxAscent();
    fontDescent = metrics.getMaxDescent();
    displayString = name;
  }

  public StackedBar() {
    this(default_values, "default");
  }

  /**
   * Synchronized so total and values are rebuilt together; a null array selects the default entry
   * and leaves total at 0.
   */
  public synchronized void setValues(BarValue[] newValues) {
    total = 0;
    values = newValues;
    if (newValues == null) {
      values = default_values;
    }
    else {
      int trueLength = 0;
      for (int i = 0; i < newValues.length; i++) {
        if (values[i] != null) {
          total += values[i].value;
          trueLength++;
        }
      }
      // An array that is all nulls falls back to the single default entry, so paint always has a
      // last element to draw; null entries are left out of the array that paint uses.
      if (trueLength == 0) {
        values = default_values;
      }
      else if (trueLength < newValues.length) {
        values = BarValue.nonNull(newValues, trueLength);
      }
    }
    repaint();
  }

  public BarValue[] getValues() {
    return values;
  }

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {
    // The same component is reused for every row, so name, values and selection are overwritten on
    // each call; value must be a DefaultMutableTreeNode holding a HawkNetworkCluster or the casts
    // throw.
    displayString = value.toString();
    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) value;
    HawkNetworkCluster hnc = (HawkNetworkCluster) tn.getUserObject();
    setValues(hnc.getValues());
    this.selected = selected;
    return this;
  }

  public void paint(Graphics g) {
    int x = 1;
    // The lower half holds the stacked bar: at height 51, y starts at 26 and the height is 25.
    int y = getSize().height / 2 + 1;
    int height = getSize().height - getSize().height / 2 - 2 + 1;

    g.setColor(Color.black);
    g.drawRect(0, 4, getSize().width / 3 - 1, getSize().height - 4 - 1);
    g.drawLine(1, getSize().height / 2, getSize().width / 3 - 1,
               getSize().height / 2);

    // Each entry except the last gets a width proportional to its share of the 58-pixel inner
    // width; with values 1 and 3, the first gets 1*58/4 = 14 pixels after integer division.
    for (int i = 0; i < values.length - 1; i++) {
      g.setColor(values[i].color);
      int width = (values[i].value * (getSize().width / 3 - 2)) /
          (total == 0 ? 1 : total);
      g.fillRect(x, y, width, height - 1);
      x += width;
    }
    // The last entry fills whatever remains up to the box edge, so it absorbs rounding losses; in
    // the example it spans x 15 to 59, 44 pixels.
    g.setColor(values[values.length - 1].color);
    g.fillRect(x, y, getSize().width / 3 - 1 - x, height - 1);

    // The upper half is filled with the first entry's color, behind the total drawn next.
    g.setColor(values[0].color);
    g.fillRect(1, 5, getSize().width / 3 - 2, getSize().height / 2 - 1 - 4);

    g.setFont(font);
    g.setColor(Color.black);
    String message = String.valueOf(total);
    int messWidth = metrics.stringWidth(message);
    // Centers the total horizontally in the box, whose middle lies at a sixth of the component
    // width.
    int startX = (getSize().width / 6) - (messWidth / 2);
    int startY = getSize().height / 4 + 4 - fontDescent / 2 + fontAscent / 2 -
        1;
    g.drawString(message, startX, startY);

    String netStr = displayString;
    metrics.stringWidth(netStr);
    int sX = getSize().width / 3 + 2;
    int sY = getSize().height / 2 - fontDescent / 2 + fontAscent / 2;

    // Selected rows draw the name in blue; otherwise it stays black from the earlier setColor.
    if (selected == true) {
      g.setColor(Color.blue);
    }
    g.drawString(netStr, sX, sY);
  }

  public Dimension getPreferredSize() {
    return mysize;
  }

  public Dimension getMiniumSize() {
    return mysize;
  }

  public Dimension getMaximumSize() {
    return mysize;
  }

  public String toString() {
    return displayString;
  }

}
