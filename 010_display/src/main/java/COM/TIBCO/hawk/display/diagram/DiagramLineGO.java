/*
 * A straight diagram line that can be copied for persistence and offers a popup menu for its line
 * color and a Width submenu with widths 1 to 3, placed ahead of the canvas menu. It has no
 * transient parts, so restoring it only returns the object itself.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFLineGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class  DiagramLineGO extends GFLineGO implements CanvasPersistanceObject, ActionListener {
    static final long serialVersionUID = 8815421644301333727L;
    static final String  CNAME = DiagramLineGO.class.getName();
    private  static final String colorCommand = "Color...";
    private  static final String LineStartSymbolCommand = "StartSymbol...";
    private  static final String LineEndSymbolCommand = "EndSymbol...";
    /**
     * These strings are both the Width submenu labels and the action commands that actionPerformed
     * compares to select a width of 1, 2 or 3.
     */
    private  static final String width1   = "1";
    private  static final String width2   = "2";
    private  static final String width3   = "3";

    DiagramLineGO()
    {
        super();
    }

    public GFGO copyForCreation()
    {
        return new DiagramLineGO();
    }
    //// ============================ CanvasPersistanceObject
    public CanvasPersistanceObject getPersistanceObject(DiagramLineGO r)
    {
        // Copies this line's geometry, color, width and position into a line the caller supplies,
        // rather than into a new one as the no-argument version does.
        r.setLine(getLine());
        r.setLineColor(getLineColor());
        r.setLineWidth(getLineWidth());
        r.translateLeftTop(displayLeftTop());
        return r;
    }

    public CanvasPersistanceObject getPersistanceObject()
    {
        // A fresh line gets the same end points, color and width and is moved to this line's
        // top-left.
        DiagramLineGO r = new DiagramLineGO();
        r.setLine(getLine());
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
        hostPopup.add(new DiagramLineGOMenuItem(colorCommand));
        hostPopup.add(new DiagramLineWidthMenu());
        hostPopup.addSeparator();

        // adding a component removes it from pm, so always take the first one
        while (pm.getComponentCount() > 0)
            hostPopup.add(pm.getComponent(0));

        pm = null;
        return hostPopup;
    }

    public void actionPerformed(ActionEvent e)
    {
        // A cancelled color chooser returns null and leaves the line color unchanged; width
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

    protected class DiagramLineGOMenuItem
        extends JMenuItem
    {
        DiagramLineGOMenuItem( String cmd)
        {
            super();
            setText(cmd);
            setActionCommand(cmd);
            addActionListener(DiagramLineGO.this);
            setEnabled(true);
         }
    }

    /**
     * A Width submenu whose three items share the line as their action listener.
     */
    protected class DiagramLineWidthMenu
        extends JMenu
    {
        DiagramLineWidthMenu()
        {
            super();
            setText("Width");
            add(new DiagramLineGOMenuItem(width1));
            add(new DiagramLineGOMenuItem(width2));
            add(new DiagramLineGOMenuItem(width3));
         }
    }
}
