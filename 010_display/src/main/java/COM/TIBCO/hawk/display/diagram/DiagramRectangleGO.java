package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFRectangleGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** 
 * Custom GFRectangleGO implementation that takes care of model 
 * persistency both at canvas documment restore phase and 
 * populating the comnponent pallate.
 *
 * @see GFRectangleGO
 */
public class DiagramRectangleGO extends GFRectangleGO 
	implements CanvasPersistanceObject, ActionListener
{
	static final long 		serialVersionUID = -4496405630350616255L;
	static final String 	CNAME = DiagramRectangleGO.class.getName();
	private static final String	colorCommand = "Color...";

	DiagramRectangleGO () 
	{
		// The default shape is a 10 by 10 box at the origin. copyForCreation and
		// getPersistanceObject both start from this size.
		super (0.0f, 0.0f, 10.0f, 10.0f);
	}
	
	public GFGO copyForCreation () 
	{
		return new DiagramRectangleGO ();
	}

	public CanvasPersistanceObject getPersistanceObject() 
	{
		// The snapshot is a fresh instance that holds only the fill color, size and position.
		// Anything else about the shape is not carried over.
		DiagramRectangleGO r = new DiagramRectangleGO();
		r.setFillColor(getFillColor());
		r.reshape (displayBox());	
		r.translateLeftTop (displayLeftTop());	
		return (CanvasPersistanceObject) r;
	}
	
	public Object restorePersistanceObject(ClusterViewProxy hnc)
	{
		return this ;
	}
	public JPopupMenu getPopupMenu()
	{
		// Asks the manager for the shared canvas menu and copies its items in below the shape's
		// own entries.
		JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
		JPopupMenu hostPopup = new JPopupMenu();
		hostPopup.add (new DiagramRectangleGOMenuItem(colorCommand));
		hostPopup.addSeparator();
		// Adding a Swing component to a new parent removes it from the old one, so
		// getComponentCount shrinks as the loop runs and the first item is always the next to move.
		while (pm.getComponentCount() > 0)
			hostPopup.add(pm.getComponent(0));
		pm = null;
		return hostPopup;
	}
	public void actionPerformed(ActionEvent e)
	{
		// This compares references, not text. It works only because the menu item passes the same
		// interned literal as its action command.
		if (e.getActionCommand() == colorCommand)
		{
			JColorChooser colorChosser = new JColorChooser();
			// showDialog returns null when the user cancels, and the current fill color is then
			// kept.
			Color color = JColorChooser.showDialog(getManager().getCanvas(),
					"Fill Color",getFillColor());
			if(color != null)
				setFillColor(color);
			colorChosser = null;
		}
	}

	protected class DiagramRectangleGOMenuItem extends JMenuItem
	{
		DiagramRectangleGOMenuItem(String cmd)
		{
			setText(cmd);
			setActionCommand(cmd);
			addActionListener(DiagramRectangleGO.this);
			setEnabled(true);
		}
	}
}
