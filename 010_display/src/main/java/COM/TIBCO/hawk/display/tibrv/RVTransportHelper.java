/*
 * Pulls command entries out of a Rendezvous-backed message wrapper. When given a HawkRvMsg holding
 * a TibrvMsg, it reads the nested "commandList" message and appends each field's data to the
 * caller's Vector.
 */
package COM.TIBCO.hawk.display.tibrv;

import COM.TIBCO.hawk.display.TransportHelper;
import COM.TIBCO.hawk.util.HawkRvMsg;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.util.Vector;

/*------------------------------------------------------------------------
 *
 * RVTransportHelper
 *
 * This is the wrapper class for the RV transport
 *
 *----------------------------------------------------------------------*/

public class RVTransportHelper implements TransportHelper
{
    public RVTransportHelper() {
    }

    public void getCommandList(Object msg, Vector commands) throws Exception
    {
        // An object that is not a HawkRvMsg, including null, falls through and adds nothing.
        if (msg instanceof HawkRvMsg) {
            HawkRvMsg hrm = (HawkRvMsg)msg;
            TibrvMsg tibrvMsg = hrm.getTibrvMsg();
            if (tibrvMsg != null) {
                TibrvMsg commandList = (TibrvMsg)tibrvMsg.get("commandList");
                // Fields are read by position, so commands are appended in submessage order after
                // whatever the Vector already holds.
                for (int i = 0; i < commandList.getNumFields(); i++) {
                    TibrvMsgField tibrvmsgfield = commandList.getFieldByIndex(i);
                    if (tibrvmsgfield != null) {
                        Object obj = tibrvmsgfield.data;
                        commands.addElement(tibrvmsgfield.data);
                    }
                }
            }
        }
    }
}
