/*
 * Wraps one JOptionPane message dialog as a Runnable so callers can show it on a thread of their
 * own; after the modal dialog closes, run reactivates the parent frame when there is one.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import javax.swing.JOptionPane;

public class ShowMessageDialog implements Runnable
{
    static final String CNAME = ShowMessageDialog.class.getName();
    TopLevelFrame parentFrame;
    String dialogMsg;
    String dialogTitle;
    int dialogType;

    public ShowMessageDialog(TopLevelFrame pFrame, String msg, String title,
        int type)
    {
        dialogMsg = msg;
        dialogTitle = title;
        dialogType = type;
        parentFrame = pFrame;

    }

    public ShowMessageDialog(String msg, int type)
    {
        this(HawkDisplay.getTopLevelFrame(), msg, "Error", type);
    }

    /**
     * Calls run on the Thread object directly, so the dialog shows on the caller's thread, not a
     * new one.
     */
    public void show()
    {
        Thread t = new Thread(this, "ShowMessageDialog");
        t.run();
    }

    public void run()
    {
        JOptionPane.showMessageDialog(parentFrame, dialogMsg, dialogTitle,
            dialogType);

        if (parentFrame == null) {
            return;
        }

        parentFrame.activate();
    }
}
