package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.ClusterView;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.event.FrameMenuBroker;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

/**
*  Define the internal frame which will be displayed in
*  the Workspace Desktop
* 
*/
public class ChildFrame extends JInternalFrame 
{
    /** Class name */
    static final String CNAME = ChildFrame.class.getName();

    /** Workspace desktop manager, from which this frame is created  */
    private WorkspaceManager desktopManager;

    /**  The pane in which  client-specified JComponent is shown  */
    private ViewScrollPane viewPanel;

    /**  Optional status panel.  Currently not used  */
    private JComponent statusPanel;
    
    /**  Extra DATA which a client wants to attach with this frame   */ 
    private Object userObject ;

    /**  boolean indicates whether this frame has been maximized */
    private boolean isMaximize;

    /**  boolean indicates whether initialization has completed  */ 
    private boolean doneInit;
    
    /**  Default icon to used */ 
    private static final String defaultFrameIcon = "hawkChildFrame.gif";

    /**
    *  Private constructor for internal use
    *  Set the basic property for this child frame
    */
    private ChildFrame() 
    {
        // Hidden while being set up; the public constructor shows the frame only after its content
        // is added.
        setVisible(false);
        setIconifiable(true);
        setResizable(true);
        setMaximizable(true);
        setClosable(true);
        setFrameIcon();
        isMaximize = false;
        doneInit = false;
        userObject = null;
        viewPanel = new ViewScrollPane() ;
        // The content pane holds only the scroll pane, which fills the centre.
        JComponent c = (JComponent) getContentPane();
        c.setLayout(new BorderLayout());
        c.add(viewPanel, BorderLayout.CENTER);
    }

    /**
    *  Constructor:  A valid title string and valid JComponent is 
    *  required to create this frame object
    * 
    *  @param  dm    a workspace manager for this frame to be created
    *  @param  title  a valid title string
    *  @param  c  a valid JComponent 
    */
    public ChildFrame(WorkspaceManager dm , String title , JComponent c) {
        this();
        desktopManager = dm;
        setTitle (title);
        if (c != null) {
            viewPanel.setComponent(c);
        }
        // Shown before restoreWindowPosition and updateWindow so positioning and layout apply to a
        // visible frame.
        setVisible(true);
        desktopManager.restoreWindowPosition(this);
        updateWindow();
        // Set last so that updateWindow during construction does not call setMaximum.
        doneInit = true ;
    }

    /** 
    *  Constructor:  A valid title string and valid ClusterView is 
    *  required to create this frame object
    *
    *  @param  dm    a workspace manager for this frame to be created
    *  @param  title  a valid title string
    *  @param  p  a valid ClusterView 
    */
    public ChildFrame(WorkspaceManager dm , String title , ClusterView p) {
        // With a null view the frame stays hidden, untitled and unpositioned, because
        // setVisible(true) is never called on this path.
        this();
        desktopManager = dm;
        if (p != null) {
            replaceContent(title, p);
        }
        // Set last so that updateWindow during construction does not call setMaximum.
        doneInit = true ;
    }

    protected void setFrameIcon() {
        ImageIcon hawkIcon = HawkDisplay.getDisplay().getImageIcon(defaultFrameIcon);
        if (hawkIcon != null) {
            setFrameIcon(hawkIcon);
        }
    }

    /** 
    *  Replace the content of the child frame with a new view, changing the title.
    *
    *  @param  title  a title string, which may be null
    *  @param  p      a valid ClusterView
    */
    public void replaceContent(String title, ClusterView p) {
        // Read before the view changes so a first-time title can be detected.
        String initialTitle = getTitle();
        viewPanel.setView(p);
        // p is declared as ClusterView, so this branch is always taken when p is not null; the
        // view sets the frame title itself and the title argument is ignored.
        if (p instanceof ClusterView) {
            p.setTitle(this);
        } else {
            setTitle(title);
        }

        // getTitle() is "" for a new frame, so this is the first content placed in it.
        if (initialTitle.length() == 0) {
            // The frame had no title yet, so position it now
            desktopManager.restoreWindowPosition(this);
        }
        updateWindow();
    }

    /**  
    *  Perform necessary UI update to this frame
    */
    public void updateWindow() {
        // Before init is done the stored maximized state is not applied; a vetoed change is
        // ignored and the frame keeps its current state.
        if (doneInit) {
            try {
                super.setMaximum(isMaximize);
            } catch (PropertyVetoException pve) {}
        }
        validate();
        repaint();
    }

    /**
    *  Retrieve the view inside this frame object
    *  @return  the view inside this frame object
    */ 
    public ClusterView getView () {
        return viewPanel.getView();
    }

    /** 
    *  Bring this frame in front
    */   
    public void moveToFront() {
        // Selection can be vetoed; any failure leaves the frame where it is without reporting it.
        try {
            setSelected(true);
            super.moveToFront();
        } catch (Exception e) {
        }
    }

    /**
    *  Assign a client-specified Object to be attached to this child frame
    *  @param  o a client-specified object
    */
    public void setUserObject(Object o) {
        userObject = o;
    }

    /**
    *  Retrieve the client-specified  Object associated with this object
    * @return an Object associated with this object
    */
    public Object getUserObject() {
        return userObject;
    }

    /**
    *  Remember the requested maximized state and apply it through updateWindow
    *  @param  b  true to maximize this frame
    */
    public void setMaximum(boolean b) throws PropertyVetoException {
        // The flag is stored first so that updateWindow applies it; the veto exception declared
        // here is never thrown.
        isMaximize = b;
        updateWindow();
    }

    /**
     * Scroll pane holding either a ClusterView or a plain component, and managing the view's menu
     * listeners.
     */
    private class ViewScrollPane extends JScrollPane {
        JComponent view = null;

        public ViewScrollPane() {
        }

        public boolean isOpaque() {
            return true;
        }

        /**
         * A view that supplies menus gets its menu bar installed on this frame and its listeners
         * attached. If the menu bar is null, the frame's previous menu bar stays.
         */
        private void addView(ClusterView p)
        {
            // Set up the menubar
            if (p instanceof FrameMenuBroker) {
                FrameMenuBroker fmb = (FrameMenuBroker)p;
                JMenuBar mb = fmb.createMenuBar(desktopManager);
                if (mb != null) {
                    ChildFrame.this.setJMenuBar(mb);
                }
                fmb.addMenuActionListeners();
            }
            // Add the module view into this frame
            view = (JComponent) p;
            getViewport().add(view);
            getViewport().repaint();
        }

        private void removeView(ClusterView p)
        {
            if (p != null) {
                if (p instanceof FrameMenuBroker) {
                    FrameMenuBroker fmb = (FrameMenuBroker)p;
                    fmb.removeMenuActionListeners();
                }
                // Removes the stored view field rather than p; both are the same in setView.
                getViewport().remove(view);
                view = null;
            }
        }

        private void setView(ClusterView p) {
            // The old view's listeners are detached before the new view's are added, so two views
            // never listen at once.
            removeView((ClusterView)view);
            addView(p);
        }

        /**
         * Removing first avoids adding the same component twice; it does not clear other content
         * already in the viewport.
         */
        private void setComponent(JComponent c) {
            getViewport().remove(c);
            getViewport().add(c);
        }

        private ClusterView getView() {
            return (ClusterView) view;
        }
    }
}
