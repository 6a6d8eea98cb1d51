/*
 * Defines a rounded-rectangle graphic object for the diagram canvas that can be saved as a
 * detached copy and recolored from its popup menu. getPersistanceObject copies fill color, box and
 * position into a new instance, and restorePersistanceObject hands the stored instance back
 * unchanged. getPopupMenu puts a Color... item ahead of the manager's canvas menu items. That item
 * routes back to actionPerformed, which opens a color chooser on the manager's canvas.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFRoundedRectangleGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** 
 * Custom GFRoundedRectangleGO implementation that takes care of model 
 * persistency both at canvas documment restore phase and 
 * populating the comnponent pallate.
 *
 * @see GFRoundedRectangleGO
 */
public class DiagramRoundRectangleGO extends GFRoundedRectangleGO 
	implements CanvasPersistanceObject, ActionListener
{
	static final long		serialVersionUID = -8200994119495381507L;
	static final String 	CNAME = DiagramRoundRectangleGO.class.getName();
	private static final String	colorCommand = "Color...";

	DiagramRoundRectangleGO () 
	{
		// Every new shape starts at the origin, 100 by 50 units.
		super (0.0f, 0.0f, 100.0f, 50.0f);
	}
	
	public GFGO copyForCreation () 
	{
		// Returns a fresh default shape, so no fill color, size or position of the copied object
		// carries over.
		return new DiagramRoundRectangleGO ();
	}

	public CanvasPersistanceObject getPersistanceObject() 
	{
		DiagramRoundRectangleGO r = new DiagramRoundRectangleGO();
		r.setFillColor(getFillColor());
		// The box is applied first and displayLeftTop second, so the copy's position comes from
		// the original's display position.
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
		JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
		JPopupMenu hostPopup = new JPopupMenu();
		hostPopup.add (new DiagramRoundRectangleGOMenuItem(colorCommand));
		hostPopup.addSeparator();
		// Moving items from pm to hostPopup removes them from pm, so the first remaining
		// item is moved until pm is empty.
		while (pm.getComponentCount() > 0)
			hostPopup.add(pm.getComponent(0));
		pm = null;
		return hostPopup;
	}
	public void actionPerformed(ActionEvent e)
	{
		// Reference comparison works only because the menu item's command is this same constant
		// string.
		if (e.getActionCommand() == colorCommand)
		{
			JColorChooser colorChosser = new JColorChooser();
			Color color = JColorChooser.showDialog(getManager().getCanvas(),
					"Fill Color",getFillColor());
			// showDialog returns null when the chooser is cancelled, and then the fill color stays
			// as it was.
			if(color != null)
				setFillColor(color);
			colorChosser = null;
		}
	}

	protected class DiagramRoundRectangleGOMenuItem extends JMenuItem
	{
		DiagramRoundRectangleGOMenuItem(String cmd)
		{
			setText(cmd);
			setActionCommand(cmd);
			addActionListener(DiagramRoundRectangleGO.this);
			setEnabled(true);
		}
	}
}
