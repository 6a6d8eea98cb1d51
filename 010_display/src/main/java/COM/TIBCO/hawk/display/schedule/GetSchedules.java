/*
 * Fetches a host's schedule definitions on a background thread and hands them to a
 * ScheduleListWindow. The constructor records the host node, either directly or through a
 * RepositoryComponent, and starts the thread at once. run updates the window's status area, then
 * invokes "getSchedules" on either the repository microagent or the rulebase-engine microagent. It
 * builds a Schedules object from the returned XML and passes it to the window. Any failure stops
 * the progress bar, closes and disposes the window, logs the error and shows an error dialog on a
 * thread of its own.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

public class GetSchedules extends Thread
{
  final static String CNAME = GetSchedules.class.getName();

  private ScheduleListWindow _parentEditor;
  private HawkHostNode       _hhn;
  private RepositoryComponent _repositoryComp = null;

  private boolean     DEBUG = true;

  public GetSchedules (ScheduleListWindow slw, Object o)
  {
    _parentEditor = slw;
    if (o instanceof HawkHostNode)
      _hhn = (HawkHostNode) o;
    else if (o instanceof RepositoryComponent)  {
      _repositoryComp = (RepositoryComponent) o;
      // A repository component carries its own host node. A non-null _repositoryComp is what later
      // makes run query the repository microagent and word any error as a repository error.
      _hhn = _repositoryComp.getHawkHostNode();
    }
    // The thread starts only after both fields are assigned, so run sees them set.
    start ();
  }

  public void run ()
  {
    _parentEditor.getStatusArea().writeText ("Retrieving Schedules...");
    _parentEditor.getStatusArea().startProgressBar ();
    _parentEditor.enableSelf ();
    _parentEditor.rePaintList ();
    
    Schedules scheduleList = null;
    MicroAgentData mad = null;
    MicroAgentID  maid = null;

    try  {
      if (_repositoryComp != null)  {
	maid = _hhn.getMicroAgentID ("COM.TIBCO.hawk.microagent.Repository");
      } else  {
	maid = _hhn.getMicroAgentID ("COM.TIBCO.hawk.microagent.RuleBaseEngine");
      }
      MethodInvocation mi = new MethodInvocation ("getSchedules", null);
      mad = _hhn.invoke (maid, mi);

      // The payload is cast to SchedulesXML only for 3.1 and 4.x agents. Any other agent reaches
      // the catch block through the thrown ScheduleException, and a failed cast ends up there too.
      if (_hhn.is31Agent () || _hhn.is4XAgent ())  {
	SchedulesXML scheduleXML = (SchedulesXML) mad.getData ();
	scheduleList = new Schedules(scheduleXML.getXMLReader());
      }
      else
	throw new ScheduleException ("Only 3.1 and above agents are supported in this version.");
		

      _parentEditor.getStatusArea().stopProgressBar();
      _parentEditor.onSchedulesRetrieved (scheduleList);
    } catch (Exception exc)  {

      if (DEBUG) exc.printStackTrace();
      _parentEditor.getStatusArea().stopProgressBar ();
      TopLevelFrame frame = _parentEditor.getFrame ();
      // On failure the list window is removed from the desktop and disposed rather than left open
      // and empty.
      HawkDisplay.getDisplay ().getDesktopManager ().closeSessionWindow (frame);
      frame.dispose ();

      String msg = null, msg2 = null;

      if (_repositoryComp != null)  {
	msg = new String ("Repository - " + _repositoryComp);
	msg2 = "No rulebase repository microagent found.";
      } else  {
	msg = new String ("Agent - " + _hhn.getName());
	msg2 = "No rulebase microagent found.";
      }

      Log.error (CNAME, MsgId.MSG_ID_01, "Unable to retrieve schedules from " +
		 msg + "; Exception - " +
		 exc.toString ());
      // If the failure came before maid was assigned, for example because the microagent lookup
      // threw, the dialog shows the "no microagent found" text instead of the exception message.
      ShowMessageDialog smd = new ShowMessageDialog (HawkDisplay.getTopLevelFrame (),
						     "Unable to retrieve schedules from " +
						     msg + ".\n" + 
						     ((maid == null) ? msg2 :
						      exc.getMessage()),
						     "Error",
						     0);
      Thread smdr = new Thread (smd, "ShowMessageDialog");
      smdr.start();
    }
  }
}
