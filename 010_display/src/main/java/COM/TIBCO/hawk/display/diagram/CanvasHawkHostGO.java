/*
 * Shows a monitored host on the diagram as an optional image with a name label under it, rebuilt
 * from a live display object. The constructors send host nodes through reviveGO, which finds the
 * display object in a cluster view, fills in any missing agent identifier and image name, and then
 * calls update to rebuild the children. Persistence works with a bare snapshot that holds only the
 * name, agent identifier, image name and location, so restoring depends on reviveGO finding the
 * display object again. Popup menu items send an image name to actionPerformed, which applies it
 * to every selected canvas object.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkDisplayObject;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.HawkHostNodeListener;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFImageGO;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class CanvasHawkHostGO extends CanvasHawkGO
    implements ActionListener
{
    static final long serialVersionUID = 3041161727750419048L;

    static final String CNAME = CanvasHawkHostGO.class.getName();
    /**
     * Transient, so it is not serialized; when it is null, reviveGO falls back to looking the host
     * up by name.
     */
    protected transient AgentIdentifier goAgentIdentifier;

    /**
     * Leaves the display object unset; copyForCreation and getPersistanceObject use this to make
     * blank instances.
     */
    CanvasHawkHostGO()
    {
        goAgentIdentifier = null;
    }

    /**
     * Host nodes are wired through their own cluster view frame; any other display object goes
     * straight to update.
     */
    CanvasHawkHostGO(HawkDisplayObject dpo)
    {
        super(dpo);
        goName = dpo.getName();
        goAgentIdentifier = dpo.getAgentIdentifier();
        if (dpo instanceof HawkHostNode)
        {
            reviveGO(((HawkHostNode)dpo).getClusterViewFrame());
        }
        else
        {
            update(dpo);
        }
    }

    /**
     * Same as the one-argument constructor, but host nodes are revived against the given cluster
     * view instead of the node's own frame.
     */
    CanvasHawkHostGO(HawkDisplayObject dpo, ClusterViewProxy cvf)
    {
        super(dpo);
        goName = dpo.getName();
        goAgentIdentifier = dpo.getAgentIdentifier();
        if (dpo instanceof HawkHostNode)
        {
            reviveGO(cvf);
        }
        else
        {
            update(dpo);
        }
    }

    public void setAgentIdentifier(AgentIdentifier aid)
    {
        goAgentIdentifier = aid;
    }

    public AgentIdentifier getAgentIdentifier()
    {
        return goAgentIdentifier;
    }

    /**
     * With null, labels are kept but turned white and every other child is dropped, so the host
     * appears without data; otherwise this registers as the object's listener and rebuilds all
     * children.
     */
    public void update(HawkDisplayObject dpo)
    {
        if (dpo == null)
        {
            Object[] gos = this.getChildren().toArray();
            for (int i = 0; i < gos.length; i++)
            {
                if (gos[i] instanceof DiagramLabelGO)
                {
                    DiagramLabelGO rr = (DiagramLabelGO)gos[i];
                    rr.setAsLabel(true);
                    rr.setFillColor(Color.white);
                }
                else if (gos[i] != null)
                {
                    remove((GFGO)gos[i]);
                }
            }
            return;
        }
        goDisplayProxyObject = dpo;
        goDisplayProxyObject.setDisplayObjectListener(this);

        // The location is captured only the first time, before removeAll, so each rebuild is moved
        // back to the same spot at the end.
        if (goLocation == null)
        {
            goLocation = displayLeftTop();
        }
        removeAll();
        try
        {
            goDisplayProxyObject = dpo;
            goName = dpo.getName();
            goAgentIdentifier = dpo.getAgentIdentifier();

            goLabel = new DiagramLabelGO(goName);
            goLabel.setAsLabel(true);
            goLabel.setFillColor(goDisplayProxyObject.getColor());
            goLabel.resetLabel();

            // An empty image name gives a label-only host.
            if (goImageName.length() > 0)
            {
                ImageIcon ii = null;
                // An image named after the host's OS takes its icon from the host component's
                // table; when that gives nothing, or the name differs, the display's named image
                // lookup is used.
                if (goImageName.equals(((HawkHostNode)goDisplayProxyObject).getOsName()))
                {
                    ii = ((HawkHostNode)goDisplayProxyObject).getHostComponent().getIconFromTable();
                }
                if (ii == null)
                    ii = HawkDisplay.getDisplay().getImageIcon(goImageName);

                if (ii != null)
                {
                    Image shapeImage = ii.getImage();
                    GFImageGO imageGO = new GFImageGO(shapeImage);

                    // The label's center goes to the image's bottom center, moved down by the
                    // label height minus 8; for a label 20 high, the center lands 12 below the
                    // image and the label top 2 below it.
                    goLabel.displayLeftTop();
                    GF2DPoint ibc = imageGO.displayBottomCenter();
                    ibc = ibc.add(0.0f,(goLabel.displayBox().height - 8.0f));
                    if (goLabel != null)
                        goLabel.translateCenter(ibc);
                    goLabel.displayLeftTop();

                    add(imageGO);
                }
            }
            add(goLabel);
            // Moves the rebuilt group from its local origin to the saved location.
            translateLeftTop(goLocation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("CanvasHawkHostGO - HawkDisplayObject=[" + dpo + "]    e=" + e);
        }
        // A group not yet placed in a manager skips the repaint.
        GFDrawingManager manager = getManager();
        if (manager != null)
        {
            manager.damageViewPort();
            manager.redraw();
        }
    }

    /**
     * Looks up the display object by agent identifier when one is known, otherwise by name, and
     * returns without updating if none is found; with a null view it only reruns update on the
     * current object.
     */
    public void reviveGO(ClusterViewProxy cvf)
    {
        try
        {
            if (cvf != null)
            {
                DiagramView dv = (DiagramView)cvf.getView();
                if (goDisplayProxyObject == null)
                {
                    if (goAgentIdentifier != null)
                        goDisplayProxyObject = dv.findHawkDisplayObject(goAgentIdentifier);
                    else
                        goDisplayProxyObject = dv.findHawkDisplayObject(goName, null);
                }

                if (goDisplayProxyObject == null)
                    return;

                if (goAgentIdentifier == null)
                {
                    goAgentIdentifier = goDisplayProxyObject.getAgentIdentifier();
                }

                // A null or empty image name defaults to the host's OS name, which update then
                // resolves through the host's icon table.
                if (goImageName == null)
                    goImageName = ((HawkHostNode)goDisplayProxyObject).getOsName();
                else if (goImageName.length() == 0)
                    goImageName = ((HawkHostNode)goDisplayProxyObject).getOsName();

                HawkHostNode hhn = (HawkHostNode)goDisplayProxyObject;
                HawkHostNodeListener hawkHostNodeListener = new HawkHostNodeListener(hhn);
                hawkHostNodeListener.setClusterViewFrame(cvf);
            }
            update(goDisplayProxyObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("CanvasHawkHostGO::reset -  e=" + e);
        }
    }

    /**
     * The copy is bound to the same display object, or is a blank instance if there is none.
     */
    public GFGO copyForCreation()
    {
        CanvasHawkGO hawkGO;
        if (goDisplayProxyObject == null)
            hawkGO = new CanvasHawkHostGO();
        else
            hawkGO = new CanvasHawkHostGO(goDisplayProxyObject);
        return hawkGO;
    }

    /**
     * The snapshot holds no display object and no children; restorePersistanceObject must revive
     * it against a view before it shows anything.
     */
    public CanvasPersistanceObject getPersistanceObject()
    {
        CanvasHawkHostGO cpd = new CanvasHawkHostGO();
        cpd.setName(getName());
        cpd.setAgentIdentifier(getAgentIdentifier());
        cpd.setImageName(getImageName());
        cpd.setLocation(displayLeftTop());
        return cpd;
    }

    /**
     * Rebinds to live data through the given view and returns this same object as the restored
     * result.
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc)
    {
        reviveGO(hnc);
        return this;
    }

    /**
     * Puts an Image submenu first, offering the host's OS image, fixed image kinds, none, and a
     * file chooser; the shared canvas items are then moved in under a separator.
     */
    public JPopupMenu getPopupMenu()
    {
        JPopupMenu pm = ((DiagramManager)this.getManager()).createPopupMenu("canvasPO");
        JMenu menu = new JMenu("Image");
        menu.add(new DiagramCompositeGO.CanvasMenuItem(((HawkHostNode)goDisplayProxyObject).getOsName(), this));
        menu.addSeparator();
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Workstation", "workstation", this));
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Server", "server", this));
        menu.add(new DiagramCompositeGO.CanvasMenuItem("PC", "pc", this));
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Laptop", "laptop", this));
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Mini", "minicomputer", this));
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Mainframe", "mainframe", this));
        menu.addSeparator();
        menu.add(new DiagramCompositeGO.CanvasMenuItem("None", "blank", this));
        menu.addSeparator();
        menu.add(new DiagramCompositeGO.CanvasMenuItem("Bitmap...", "bitmap", this));

        JPopupMenu hostPopup = new JPopupMenu();
        hostPopup.add(menu);
        hostPopup.addSeparator();
        // adding a component to hostPopup removes it from pm
        while (pm.getComponentCount() > 0)
        {
            hostPopup.add(pm.getComponent(0));
        }
        pm = null;
        return hostPopup;
    }

    /**
     * The action command is the image name; "bitmap" asks for a file name and does nothing if none
     * is given. The image is applied to every selected canvas object, not only this one.
     */
    public void actionPerformed(ActionEvent e)
    {
        String newImage = e.getActionCommand();
        if (newImage.equals("bitmap"))
        {
            String bitmapFile = ((DiagramManager)this.getManager()).getDiagramActionManager().getBitmapFileName();
            if ((bitmapFile != null) && (bitmapFile.length() > 0))
                newImage = bitmapFile;
            else
                return;
        }
        Object[] gos = this.getManager().getSelectedGOs().toArray();
        for (int i = 0; i < gos.length; i++)
        {
            if (gos[i] instanceof CanvasHawkGO)
                ((CanvasHawkGO)gos[i]).changeImage(newImage);
        }
    }
}
