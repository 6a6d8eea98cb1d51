/*
 * Lets the user pick a microagent method invocation for an action and passes the choice back to
 * the ActionEditor that opened it. The constructor fills the window with the host node's
 * microagent descriptors, preselects an existing invocation if one is given, and then shows the
 * dialog. On OK, the selected microagent ID and invocation are read back from the window and
 * handed to the parent editor. Cancel just notifies the parent.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MadWindow;
import COM.TIBCO.hawk.display.MicroAgentMethodDisplay;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import javax.swing.JPanel;

public class ActionMAD extends MicroAgentMethodDisplay
{
    static final String CNAME = ActionMAD.class.getName();

    private ActionEditor parentEditor;

    public ActionMAD(HawkHostNode hhn, MicroAgentID maid, MethodInvocation mi, ActionEditor parent, String hostName)
    {
        super(hhn);
        parentEditor = parent;

        // _madWnd must exist before the loop and setInvocation below, because both write into it.
        _madWnd = new MadWindow(MadWindow.INVOCATION, MadWindow.ACTION_METHODS, true, parentEditor.getTestParameterNames());

        MicroAgentID maids[] = hhn.getMicroAgents();
        if (maids != null)
        {
            for (int i = 0; i < maids.length; i++)
            {
                MicroAgentID key = maids[i];
                MicroAgentDescriptor mad = hhn.getMicroAgentDescriptor(key);
                // Microagents whose descriptor lookup returns null are left out of the window.
                if (mad != null)
                { // filter the list of MAs containing problems
                    _madWnd.addDescriptor(key, mad);
                }
            }
        }
        if (mi != null && mi instanceof MethodInvocation)
        {
            try
            {
                // If preselecting the invocation throws, the error is dropped and the window opens
                // with no selection.
                _madWnd.setInvocation(maid, mi);
            }
            catch (Exception ex)
            {
            }
        }
        // display runs last so the window is fully populated before it appears on the parent's
        // frame.
        display(parentEditor.getFrame(), "MicroAgents, Methods and Arguments");
    }

    public boolean onOk()
    {
        try
        {
            // The parent editor is told only when both reads succeed; any exception shows the
            // reselect message and returns false instead.
            MicroAgentID maid = getMadWindow().getSelectedMicroAgentID();
            MethodInvocation mi = getMadWindow().getInvocation();
            parentEditor.clickedOKOnMethodDisplay(maid, mi);
            return true;
        }
        catch (Exception e)
        {
            showReselectDialog(e.toString());
            return false;
        }
    }

    public void onCancel()
    {
        parentEditor.clickedCancelOnMethodDisplay();
    }

    protected void constructBottoms(JPanel bottomPanel)
    {
        // Intentionally empty so that no extra buttons or fields
        // from the superclass are constructed on this panel.
    }
}
