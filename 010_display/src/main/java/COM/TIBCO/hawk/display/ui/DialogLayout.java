package COM.TIBCO.hawk.display.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Places each component at the x, y, width and height it was added with, inside the container's
 * insets. The preferred size is the dialog size; when formatting, it grows to hold every
 * component.
 */
public class DialogLayout implements LayoutManager
{
	static final String CNAME = DialogLayout.class.getName();

	private Container _parent;
	private Dimension _dialogSize;
	private boolean _format;
	private Hashtable _bounds = new Hashtable();

	public DialogLayout(Container parent, Dimension size)
	{
		_parent = parent;
		// Copied so later changes to the caller's Dimension do not alter the dialog size.
		_dialogSize = new Dimension(size);
	}

	public void setFormat(boolean format)
	{
		_format = format;
	}

	public Dimension getDialogSize()
	{
		// A copy, so callers cannot change the layout's size through it.
		return new Dimension(_dialogSize);
	}

	public void addComponent(Component c, int x, int y, int w, int h)
	{
		_bounds.put(c, new Rectangle(x, y, w, h));
	}

	public void removeComponent(Component c)
	{
		_bounds.remove(c);
	}

	/** Makes the given size the dialog size and lays the container out again. */
	public void resize(Container parent, int width, int height)
	{
		_dialogSize = new Dimension(width, height);
		// Invalidate first; validate alone may skip the layout of a container that still counts as
		// valid.
		parent.invalidate();
		parent.validate();
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		_bounds.remove(comp);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets in = parent.getInsets();
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				Rectangle r = (Rectangle)_bounds.get(comps[i]);
				// Components not added through addComponent keep whatever bounds they have.
				if (r != null)
					comps[i].setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension d = new Dimension(_dialogSize);
		if (_format)
		{
			Insets in = parent.getInsets();
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				Rectangle r = (Rectangle)_bounds.get(comps[i]);
				if (r == null)
					continue;
				// Example: insets 5 each side, x 300, width 120 gives 430, kept only if wider than
				// the dialog.
				d.width = Math.max(d.width, in.left + r.x + r.width + in.right);
				d.height = Math.max(d.height, in.top + r.y + r.height + in.bottom);
			}
		}
		return d;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// Minimum equals preferred, so the container never asks for less than the dialog size.
		return preferredLayoutSize(parent);
	}
}
