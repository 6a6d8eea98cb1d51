/*
 * Sends a Schedules object to a set of hosts through the SendConfigObject base, which is given the
 * schedules' name and the method name. The list window builds the method invocation as XML, and
 * the result is handed to the base. Any failure while building it is rethrown as a
 * MicroAgentException carrying the original exception's text. The four overrides supply the
 * dialog's error, title and add texts; the host text is empty.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.SendConfigObject;
import COM.TIBCO.hawk.talon.MicroAgentException;

import java.util.Vector;

//--------------------SendSchedules ----------------------------------------------------------------

public class SendSchedules extends SendConfigObject {
    static final String CNAME = SendSchedules.class.getName();

    public SendSchedules(ScheduleListWindow slw, Vector hosts, String methodName, Schedules schedulesToSend, boolean isReqToRepository) throws MicroAgentException {
        super(slw.getFrame(),
                hosts,
                schedulesToSend.getName(),
                methodName);
        try {
            // The invocation is built after the base constructor runs, so the base has the frame,
            // hosts and names before it receives the XML.
            set31MethodInvocation(slw.constructMethodInvocationAsXML(schedulesToSend, methodName, isReqToRepository));
        } catch (Exception ioe) {
            throw new MicroAgentException(ioe.toString());
        }
    }

    protected String getSendMsg() { return "Unable to Send Schedules";}
    protected String getHostMsg() { return "";}
    protected String getTitleMsg() { return "Send Schedules";}
    protected String getAddMsg() { return "Send Schedules";}
}
