/*
 * Contract for diagram objects that can be saved as a snapshot, rebuilt against a cluster view,
 * and offer a popup menu.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFGO;

import javax.swing.JPopupMenu;

public interface CanvasPersistanceObject extends GFGO
{
    public CanvasPersistanceObject getPersistanceObject();
    public Object restorePersistanceObject(ClusterViewProxy hnc);
    public JPopupMenu getPopupMenu();
}
