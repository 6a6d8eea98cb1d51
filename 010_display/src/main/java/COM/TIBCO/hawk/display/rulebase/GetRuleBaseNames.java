/*
 * Background task that fetches rulebase names, then schedule names, from one agent and hands both
 * to a RuleBaseListWindow. The constructor target is a host node or a repository component. For a
 * repository, the Repository microagent on its host node is queried; otherwise the RuleBaseEngine
 * microagent is queried. If the rulebase names cannot be fetched, the window is closed and an
 * error is shown on a separate thread. If the schedule names cannot be fetched, the error is
 * ignored and they stay null.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;

import java.util.Vector;

import javax.swing.JOptionPane;

public class GetRuleBaseNames implements Runnable 
{
    static final String CNAME = GetRuleBaseNames.class.getName();

    private RuleBaseListWindow _parentEditor;

    private HawkHostNode _hhn = null;
    private RepositoryComponent _repositoryComp = null;

    /**
     * For a repository component, both fields are set, and _hhn comes from the repository's host
     * node.
     */
    public GetRuleBaseNames (RuleBaseListWindow rbw, Object o)
    {
        _parentEditor = rbw;
        if (o instanceof HawkHostNode)
            _hhn = (HawkHostNode)o;
        else if (o instanceof RepositoryComponent) {
            _repositoryComp = (RepositoryComponent)o;
            _hhn = _repositoryComp.getHawkHostNode();
        }
    }

    public void run() 
    {
        // Status text and the progress bar start before the blocking remote calls, and the error
        // path and normal path both stop them.
        _parentEditor.getStatusArea().writeText("Retrieving Rulebases ...");
        _parentEditor.getStatusArea().startProgressBar();
        _parentEditor.enableSelf();

        MicroAgentID maid = null;
        Vector ruleBases = new Vector();
        String scheduleNames[] = null;
        try 
        {
            // A non-null _repositoryComp selects the Repository microagent; otherwise the rulebase
            // engine microagent is used.
            if(_repositoryComp != null)
            {
                maid = _hhn .getMicroAgentID("COM.TIBCO.hawk.microagent.Repository");
            }
            else
                maid = _hhn.getMicroAgentID("COM.TIBCO.hawk.microagent.RuleBaseEngine");
            // Called with no arguments; the first column of each returned row is taken as a
            // rulebase name.
            MethodInvocation mi = new MethodInvocation("getRuleBaseNames",null);
            MicroAgentData mad = _hhn.invoke(maid, mi);
            TabularData tabData = (TabularData)mad.getData();
            if(tabData != null)
            {
                DataElement[][] d = tabData.getAllDataElements();
                // A null or empty table leaves ruleBases as an empty Vector, so the window never
                // receives null for the names.
                if(d != null && d.length > 0)
                {
                    ruleBases = new Vector(d.length);
                    for(int i=0;i<d.length;i++)
                        ruleBases.addElement(d[i][0].getValue());
                }
            }
        }
        catch(Exception exc)
        {
            // The session window is closed and its frame disposed before the error is shown,
            // because this window cannot be used without rulebase names.
            _parentEditor.getStatusArea().stopProgressBar();
            TopLevelFrame frame = _parentEditor.getFrame();
            HawkDisplay.getDisplay().getDesktopManager().closeSessionWindow(frame);
            frame.dispose();
            String msg = null;
            String msg2 = null;
            if(_repositoryComp != null)
            {
                msg = new String("Repository - " + _repositoryComp);
                msg2 = "No rulebase repository microagent found.";
            }
            else
            {
                msg = new String("Agent - " + _hhn.getName());
                msg2 = "No rulebase microagent found.";
            }

            // If maid is still null, the microagent lookup failed and the fixed text is used;
            // otherwise the exception message is shown. For example: "Unable to retrieve rulebases
            // from Agent - host1.\nNo rulebase microagent found."
            ShowMessageDialog smd = 
                new ShowMessageDialog(HawkDisplay.getTopLevelFrame(),
                                      "Unable to retrieve rulebases from " + msg + 
                                      ".\n" + (maid == null ? msg2 : exc.getMessage()),
                                      "Error", JOptionPane.ERROR_MESSAGE);
            // The dialog runs on its own thread so that this task can return at once.
            new Thread (smd,"ShowMessageDialog").start();  
            return;
        }
        try {
            // Uses the same microagent ID that returned the rulebase names.
            MethodInvocation mi = new MethodInvocation("getScheduleNames",null);
            MicroAgentData mad = _hhn.invoke(maid, mi);
            TabularData tabData = (TabularData)mad.getData();
            if(tabData != null)
            {
                DataElement[][] de = tabData.getAllDataElements();
                if(de != null && de.length > 0)
                {
                    // Allocated only when rows exist, so with no rows or an error scheduleNames
                    // stays null.
                    scheduleNames = new String[de.length];
                    for (int i=0;i<de.length;i++)
                        scheduleNames[i] = (String)de[i][0].getValue();
                }   
            }
        }
        catch(Exception e){}

        _parentEditor.getStatusArea().stopProgressBar();

        // Called after the progress bar has stopped, with a non-null rulebase Vector and possibly
        // null schedule names.
        _parentEditor.onRuleBaseNamesRetrieved(ruleBases, scheduleNames);
    }
}
