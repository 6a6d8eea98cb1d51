package COM.TIBCO.hawk.display.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Grid layout with fixed column widths and row heights given in pixels; a size of 0 takes the
 * largest preferred size of the components placed in that single column or row. Space beyond the
 * preferred size goes to the columns and rows in proportion to their weights. Components fill the
 * cells they span.
 */
public class HIGLayout implements LayoutManager2
{
	static final String CNAME = HIGLayout.class.getName();

	private int[] _widths;
	private int[] _heights;
	private int[] _columnWeights;
	private int[] _rowWeights;
	private Hashtable _constraints = new Hashtable();

	public HIGLayout(int[] widths, int[] heights)
	{
		// Cloned so the caller's arrays cannot change the grid later; weights start at 0, so no
		// extra space is shared until set.
		_widths = widths.clone();
		_heights = heights.clone();
		_columnWeights = new int[widths.length];
		_rowWeights = new int[heights.length];
	}

	/** Column and row numbers start at 1. */
	public void setColumnWeight(int column, int weight)
	{
		// Column 0 or past the last column throws ArrayIndexOutOfBoundsException.
		_columnWeights[column - 1] = weight;
	}

	public void setRowWeight(int row, int weight)
	{
		_rowWeights[row - 1] = weight;
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Components added without HIGConstraints are never placed and keep their bounds.
		if (constraints instanceof HIGConstraints)
			_constraints.put(comp, constraints);
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		_constraints.remove(comp);
	}

	/** Sizes of the columns (or rows) before extra space is shared out. */
	private int[] sizes(Container parent, boolean columns)
	{
		int[] fixed = columns ? _widths : _heights;
		int[] answer = fixed.clone();
		Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			HIGConstraints c = (HIGConstraints)_constraints.get(comps[i]);
			// Hidden components do not size a 0 column or row, though layoutContainer still places
			// them.
			if (c == null || !comps[i].isVisible())
				continue;
			int index = (columns ? c.column : c.row) - 1;
			int span = columns ? c.width : c.height;
			// Only a one-cell component in a column or row given as 0 sizes it; spanning
			// components and fixed sizes are skipped.
			if (span != 1 || index < 0 || index >= fixed.length || fixed[index] != 0)
				continue;
			Dimension d = comps[i].getPreferredSize();
			answer[index] = Math.max(answer[index], columns ? d.width : d.height);
		}
		return answer;
	}

	private static int sum(int[] a)
	{
		int s = 0;
		for (int i = 0; i < a.length; i++)
			s += a[i];
		return s;
	}

	/** Shares extra space out by weight; answers the start of each column (or row) and the end. */
	private static int[] offsets(int[] sizes, int[] weights, int available, int start)
	{
		int extra = available - sum(sizes);
		int totalWeight = sum(weights);
		int[] answer = new int[sizes.length + 1];
		answer[0] = start;
		for (int i = 0; i < sizes.length; i++)
		{
			int size = sizes[i];
			if (extra > 0 && totalWeight > 0)
				size += extra * weights[i] / totalWeight;
			answer[i + 1] = answer[i] + size;
		}
		return answer;
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets in = parent.getInsets();
			int[] xs = offsets(sizes(parent, true), _columnWeights,
				parent.getWidth() - in.left - in.right, in.left);
			int[] ys = offsets(sizes(parent, false), _rowWeights,
				parent.getHeight() - in.top - in.bottom, in.top);
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				HIGConstraints c = (HIGConstraints)_constraints.get(comps[i]);
				if (c == null)
					continue;
				// Clamped into the grid: a cell outside it goes to the nearest edge cell, and the
				// span always covers at least one cell.
				int c0 = Math.max(0, Math.min(c.column - 1, _widths.length - 1));
				int c1 = Math.max(c0 + 1, Math.min(c.column - 1 + c.width, _widths.length));
				int r0 = Math.max(0, Math.min(c.row - 1, _heights.length - 1));
				int r1 = Math.max(r0 + 1, Math.min(c.row - 1 + c.height, _heights.length));
				comps[i].setBounds(xs[c0], ys[r0], xs[c1] - xs[c0], ys[r1] - ys[r0]);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Insets in = parent.getInsets();
		// Weights play no part here; the preferred size is the summed sizes plus insets.
		return new Dimension(sum(sizes(parent, true)) + in.left + in.right,
			sum(sizes(parent, false)) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	/**
	 * Nothing is cached; sizes are worked out again on every call.
	 */
	public void invalidateLayout(Container target)
	{
	}
}
