/*
 * An open polyline for diagrams that starts with no points and can be copied for persistence. Its
 * popup menu offers a line color chooser and a Width submenu with widths 1 to 3, placed ahead of
 * the canvas menu. It has no transient parts, so restoring it only returns the object itself.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFPolylineGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class  DiagramPolylineGO extends GFPolylineGO implements CanvasPersistanceObject, ActionListener {
    static final long serialVersionUID = 4083442502260495456L;
    static final String  CNAME = DiagramPolylineGO.class.getName();
    private  static final String colorCommand = "Color...";
    /**
     * These strings are both the Width submenu labels and the action commands that actionPerformed
     * compares to pick a width of 1, 2 or 3.
     */
    private  static final String width1   = "1";
    private  static final String width2   = "2";
    private  static final String width3   = "3";

    DiagramPolylineGO()
    {
        // The polyline starts with an empty point list, and points are added afterwards.
        super(new Vector<>());
    }

    public GFGO copyForCreation()
    {
        return new DiagramPolylineGO();
    }

    //// ============================ CanvasPersistanceObject
    public CanvasPersistanceObject getPersistanceObject()
    {
        // The copy takes the point list, fill color, line color and width, then is moved to this
        // polyline's top-left.
        DiagramPolylineGO r = new DiagramPolylineGO();
        r.setPolygon(getPolygon());
        r.setFillColor(getFillColor());
        r.setLineColor(getLineColor());
        r.setLineWidth(getLineWidth());

        r.translateLeftTop(displayLeftTop());
        return r;
    }

    /**
     * There is no transient state to rebuild, so the object is returned as is.
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc)
    {
        return this;
    }

    public JPopupMenu  getPopupMenu()
    {
        // The manager must be a DiagramManager; the canvas menu's items are moved below the Color
        // item and the Width submenu.
        JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
        JPopupMenu hostPopup = new JPopupMenu();
        hostPopup.add(new DiagramPolylineGOMenuItem(colorCommand));
        hostPopup.add(new DiagramPolylineWidthMenu());
        hostPopup.addSeparator();

        // adding a component removes it from pm, so always take the first one
        while (pm.getComponentCount() > 0)
            hostPopup.add(pm.getComponent(0));

        pm = null;
        return hostPopup;
    }

    public void actionPerformed(ActionEvent e)
    {
        // A cancelled color chooser returns null and leaves the line color unchanged; the width
        // commands set the width directly.
        if ( e.getActionCommand() == colorCommand)
        {
            JColorChooser colorChosser = new JColorChooser();
            Color color = colorChosser.showDialog(getManager().getCanvas(), "Line Color", getLineColor());
            if (color != null)
                setLineColor(color);
            colorChosser = null;
        }
        else if ( e.getActionCommand() == width1)
            setLineWidth(1);
        else if ( e.getActionCommand() == width2)
            setLineWidth(2);            
        else if ( e.getActionCommand() == width3)
            setLineWidth(3);            
    }

    protected class DiagramPolylineGOMenuItem
        extends JMenuItem
    {
        DiagramPolylineGOMenuItem( String cmd)
        {
            super();
            setText(cmd);
            setActionCommand(cmd);
            addActionListener(DiagramPolylineGO.this);
            setEnabled(true);
         }
    }

    /**
     * A Width submenu whose three items share the polyline as their action listener.
     */
    protected class DiagramPolylineWidthMenu
        extends JMenu
    {
        DiagramPolylineWidthMenu()
        {
            super();
            setText("Width");
            add(new DiagramPolylineGOMenuItem(width1));
            add(new DiagramPolylineGOMenuItem(width2));
            add(new DiagramPolylineGOMenuItem(width3));
         }
    }
}
