package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFEllipseGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * ellipse graphic object
 * added persistence and menu
 * 
 */
public class DiagramEllipseGO extends GFEllipseGO implements CanvasPersistanceObject, ActionListener {
    static final long serialVersionUID = 8673449697562642044L;
    static final String CNAME = DiagramEllipseGO.class.getName();
    
    private static final String colorCommand = "Color..."; // ellipse color

    /**
     * DiagramEllipseGO constructor comment.
     */
    DiagramEllipseGO() {
        // A new ellipse starts as 10 by 10 at the origin.
        super(0.0F, 0.0F, 10.0F, 10.0F);
    }

    /*
     * copy for use as a palette item
     * 
     * @return @see com.objectshare.gf.base.GFGO#copyForCreation()
     */
    public GFGO copyForCreation() {
        return (new DiagramEllipseGO());
    }

    /*
     * return a persistant object
     * 
     * @return CanvasPersistanceObject
     */
    public CanvasPersistanceObject getPersistanceObject() {
        DiagramEllipseGO r = new DiagramEllipseGO();
        r.setFillColor(this.getFillColor());
        // The saved copy gets the same box and fill color; nothing else is saved.
        r.reshape(this.displayBox());
        r.translateLeftTop(this.displayLeftTop());
        return r;
    }
    /**
     * so I can restore myself
     *
     * @param hnc reference
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc) {
        return this;
    }
    /**
     * build ellipse specific menu
     * @return JPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        // Assumes the manager is a DiagramManager; any other manager type causes a
        // ClassCastException.
        JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
        
        JPopupMenu hostPopup = new JPopupMenu(); 
        hostPopup.add(new DiagramEllipseGOMenuItem(colorCommand));
        hostPopup.addSeparator();
        // Copying the shared canvas menu's items puts them below the ellipse's own Color entry.
        while (pm.getComponentCount() > 0) {
            hostPopup.add(pm.getComponent(0));
        }
        pm = null;
        return(hostPopup);
    }
    
    /**
     * handle the fill color change
     *
     * @param e the menu action
     */
    public void actionPerformed(ActionEvent e) {
        JColorChooser colorChosser;
        // This matches by reference, which works because the menu item was built with this same
        // constant.
        if (e.getActionCommand() == colorCommand) {
        	colorChosser = new JColorChooser();
            Color color = JColorChooser.showDialog(this.getManager().getCanvas(), "Fill Color",
        			this.getFillColor());
        	// A null result means the chooser was cancelled, and the fill color stays as it was.
        	if (color != null) this.setFillColor(color);
        	colorChosser = null;
        }
    }
    /**
     * overrides, ease GFMenuItem constuction.
     *
     */
    protected class DiagramEllipseGOMenuItem extends JMenuItem {
        /**
         * constructor comment.
         *
         * @param cmd command the same a label
         */
        DiagramEllipseGOMenuItem(String cmd) {
            this.setText(cmd);
            this.setActionCommand(cmd);
            this.addActionListener(DiagramEllipseGO.this);
            this.setEnabled(true);
        }
    }
}
