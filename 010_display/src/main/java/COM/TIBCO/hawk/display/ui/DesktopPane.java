package COM.TIBCO.hawk.display.ui;

import javax.swing.JDesktopPane;

/**
*  Define a desktop pane in which all child frames are to be managed 
*
*/
public class DesktopPane extends JDesktopPane {
    
    /**
    *  The pane is constructed based on a specified desktop internal frame
    *  manager
    *  @param  desktopMgr a valid desktop internal frame manager
    */
    DesktopPane(WorkspaceManager desktopMgr) {
        // The workspace manager handles placing, maximizing and iconifying every frame on this
        // pane.
        setDesktopManager(desktopMgr);
    }
}
