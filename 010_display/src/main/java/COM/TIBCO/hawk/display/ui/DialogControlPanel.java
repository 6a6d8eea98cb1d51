/*
 * Makes an abstract panel whose children are placed by DialogLayout at explicit x, y, width and
 * height values. add, move and remove keep the container's children and the layout's records in
 * step, and subclasses supply their controls through addControls.
 */
package COM.TIBCO.hawk.display.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

public abstract
class DialogControlPanel extends JPanel 
{
	/* Constants. */
	static final String CNAME = DialogControlPanel.class.getName();

	/* Members. */
	Container _owner;
	DialogLayout _layout;
	Dimension _size;

	public DialogControlPanel(){
		// With no arguments there is no owner and the starting size is 200 by 100.
		this(null, new Dimension(200, 100));
	}

	public DialogControlPanel(Container c, Dimension size){
		_size = size;
		_owner = c;
		_layout = new DialogLayout(this, _size);
		_layout.setFormat(true);
		setLayout(_layout);
		setBackground(Color.lightGray);
	}

	protected abstract boolean addControls();

	public void
	add(Component c, int x, int y, int w, int h)
	{
		super.add(c);
		_layout.addComponent(c, x, y, w, h);
	}

	public void
	move(Component c, int x, int y, int w, int h)
	{
		// Only the layout record changes; the component stays in the container.
		_layout.removeComponent(c);
		_layout.addComponent(c, x, y, w, h);
	}

	public void
	remove(Component c)
	{
		super.remove(c);
		_layout.removeComponent(c);
	}
	public void
	setSize(Dimension d)
	{
		Dimension size;
		// A width or height of zero or less falls back to the layout's own dialog size.
		if(d.width > 0 && d.height > 0)
		{
			size = new Dimension(d.width, d.height);
		}
		else
			size = _layout.getDialogSize();
		_layout.resize(this, size.width, size.height);
		size = _layout.preferredLayoutSize(this);
	}
}
