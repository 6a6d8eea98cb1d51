package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ShowMessageDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *  Top level frame used by Hawk Display
 *
 */
public class TopLevelFrame extends JFrame {

    /**
     *  Name of this class
     */
    final static String CNAME = TopLevelFrame.class.getName();

    /**
     *  Current desktop manager
     */
    private static WorkspaceManager desktopManager;

    private ModalDialog currentDialog;
    private TopLevelFrameCloser windowAdapter;
    private boolean alwaysVisible;
    /**
     * An empty adapter that handles no mouse events.
     */
    private static final MouseAdapter mouseWaitAdapter = new MouseAdapter() {};

    //default frame icon
    private static final String defaultFrameIcon = "hawkDialog.gif";


    public TopLevelFrame() {
        this((TopLevelFrameCloser)null, null);
    }

    public TopLevelFrame(String title) {
        this((TopLevelFrameCloser)null, title);
    }

    public TopLevelFrame(String title, TopLevelFrameCloser closer) {
        this(closer, title);
    }

    private TopLevelFrame(TopLevelFrameCloser closer, String title) {
        super();

        // The desktop manager is shared by all frames and fetched once; it may still be null, so
        // every use below checks it.
        if (desktopManager == null)
            desktopManager = HawkDisplay.getDisplay().getDesktopManager();

        //override the closing operation so that we can do
        //things like save the window position
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        windowAdapter = closer;

        // Only titled frames restore a saved position.
        if (title != null) {
            setTitle(title);

            //attempt to restore the window's position
            if (desktopManager != null)
                desktopManager.restoreWindowPosition(this);
        }

        //add a listener to detect when the frame closes
        addWindowListener(new TopLevelFrameWindowListener());

        setFrameIcon();

        alwaysVisible = false;

        setBackground(Color.lightGray);
    }

    /**
     * Method to set the frame icon.
     */
    protected void setFrameIcon() {
        //set a default icon
        ImageIcon hawkIcon = HawkDisplay.getDisplay().getImageIcon(defaultFrameIcon);
        if (hawkIcon != null)
            setIconImage(hawkIcon.getImage());
    }

    public void center() {
        Dimension screenSize = getToolkit().getScreenSize();
        Rectangle abounds = this.getBounds();
        this.setLocation((screenSize.width - abounds.width) / 2,
                         (screenSize.height - abounds.height) / 2);
    }


    /**
     *  To be called to show the dialog for the first time
     */
    public void open() {
    }

    /**
     *  Closes this frame, saving its position and notifying the closer
     */
    public synchronized void close() {
        if (isVisible()) {
            // An always-visible frame is saved and the closer is notified, but it is neither
            // hidden nor disposed.
            if (!alwaysVisible)
                setVisible(false);

            //save the window's position
            if (desktopManager != null)
                desktopManager.saveWindowPosition(this);

            if (windowAdapter != null)
                windowAdapter.onClosing();

            if (!alwaysVisible)
                dispose();
        }
    }

    /**
     *  Enables or disables this frame and its current dialog, if any
     *
     * @param  dlg     dialog which is to be enabled/disabled
     * @param  enable  true to enable, false to disable
     */
    public void setEnabled(ModalDialog dlg, boolean enable) {
        if (!enable) {
            // Dialogs form a stack: each one disabling the frame records the previous current
            // dialog as its parent and becomes current.
            dlg.setParentDialog(currentDialog);
            currentDialog = dlg;

            // Only a non-modal dialog disables the frame here.
            if (!dlg.isModal()) {
                super.setEnabled(false);
            }
        } else {
            if (currentDialog != null) {
                // Enabling pops the stack back to the parent dialog, and activate then brings that
                // dialog forward if there is one.
                currentDialog = currentDialog.getParentDialog();
            }

            activate();
        }
    }

    /**
     *  Gets the current dialog of this frame, that is, the dialog set by
     *  disabling this frame the last time (or null otherwise)
     *
     * @return    the Modal Dialog set enabled
     */
    public ModalDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     *  Enables, validates and repaints this frame
     */
    public void update() {
        super.setEnabled(true);
        validate();
        repaint();
    }

    /**
     *  Make this frame visible, take it to the front of other windows and
     *  enable it. If a current dialog is set, that dialog is enabled and
     *  brought to the front instead.
     */
    public void activate() {
        // While a dialog is current, it is raised and the frame is left as it is.
        if (currentDialog != null) {
            currentDialog.setEnabled(true);
            currentDialog.toFront();
            return;
        }

        if (!this.isVisible())
            setVisible(true);

        toFront();

        if (!isEnabled())
            super.setEnabled(true);
    }

    public void activate(int x, int y, int cx, int cy) {
        // The given bounds apply only when there is no desktop manager or no saved position is
        // found.
        boolean bFound = desktopManager != null && desktopManager.restoreWindowPosition(this);
        if (!bFound) {
            setBounds(x, y, cx, cy);
            setLocation(x, y);
            setSize(cx, cy);
        }
        activate();
    }

    /**
     *  Sets this frame to be visible or invisible
     *
     * @param  visible  true to make it visible, or false to make it hidden
     */
    public void setVisible(boolean visible) {
        if (alwaysVisible) {
            //make it visible if asked for, but never make
            //it not visible
            if (!isVisible())
                super.setVisible(true);
        } else
            super.setVisible(visible);

        //a frame cannot be visible if it has a current
        //modal dialog set
        if (visible)
            currentDialog = null;
    }

    /**
     *  Show the mouse cursor as a waiting cursor
     */
    public void showWaitCursor() {
        //install the waiting cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     *  Show the mouse as the default mouse cursor
     *
     */
    public void hideWaitCursor() {
        //revert back to the default cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public Rectangle getDefauldBounds() {
        Dimension screenSize = getToolkit().getScreenSize();
        int w = screenSize.width;
        int h = screenSize.height;

        //dimensions for a window that fills 75% of the screen
        int x = w / 16;
        int y = h / 16;
        // Removing four sixteenths keeps three quarters of each dimension; a 1600 by 1200 screen
        // gives a 1200 by 900 window at (100, 75).
        w = w - 4 * x;
        h = h - 4 * y;
        return new Rectangle(x, y, w, h);
    }

    /**
     *  Tells whether this window will always be visible
     *
     * @return    whether this window will always be visible
     */
    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    /**
     *  Sets whether this window will always be visible
     *
     * @param  b  true to keep this window always visible, false otherwise
     */
    public void setAlwaysVisible(boolean b) {
        alwaysVisible = b;
    }

    public void showInfoDialog(String text) {

        ShowMessageDialog smd = new ShowMessageDialog(this,
                                        text,
                                        "Information",
                                        JOptionPane.INFORMATION_MESSAGE);

        // The message dialog runs on its own thread, so the caller returns straight away and the
        // frame is raised while the message shows.
        Thread thread = new Thread(smd, "ShowMessageDialog");
        thread.start();

        activate();

    }


    public void showWarningDialog(String text) {

        ShowMessageDialog smd = new ShowMessageDialog(this,
                                        text,
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);

        Thread thread = new Thread(smd, "ShowMessageDialog");
        thread.start();

        activate();

    }


    public void showErrorDialog(String text) {

        ShowMessageDialog smd = new ShowMessageDialog(this,
                                        text,
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);

        Thread thread = new Thread(smd, "ShowMessageDialog");
        thread.start();

        activate();

    }



    /**
     *  The window listener that informs the desktop manager when this frame
     *  opens and closes.
     *
     */
    private class TopLevelFrameWindowListener extends WindowAdapter {

        TopLevelFrameWindowListener() {
        }

        /**
         *  This allows for associating a window session with this window.
         *
         * @param  e  the window event
         */
        public void windowOpened(WindowEvent e) {
            //let the window manager know we opened
            if (desktopManager != null)
                desktopManager.openSessionWindow(TopLevelFrame.this);
        }

        /**
         *  When the window is closing.
         *
         * @param  e  the window event
         */
        public void windowClosing(WindowEvent e) {
            //let the window manager know we closed
            if (desktopManager != null)
                desktopManager.closeSessionWindow(TopLevelFrame.this);

            close();
        }
    }
}
