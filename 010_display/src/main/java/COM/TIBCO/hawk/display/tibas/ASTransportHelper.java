package COM.TIBCO.hawk.display.tibas;

import COM.TIBCO.hawk.display.TransportHelper;

import com.tibco.as.space.Tuple;

import java.util.Iterator;
import java.util.Vector;

/*------------------------------------------------------------------------
 *
 * ASTransportHelper
 *
 * This is the wrapper class for the AS transport
 *
 *----------------------------------------------------------------------*/

public class ASTransportHelper implements TransportHelper
{
    public ASTransportHelper() {
    }

    /**
     * Appends each field value of the nested "commandList" tuple to commands, in field order;
     * the caller's vector is only added to, never cleared.
     */
    public void getCommandList(Object msg, Vector commands) throws Exception
    {
        // Any other message type leaves commands unchanged.
        if (msg instanceof Tuple) {
            // A missing commandList field, or one that is not a tuple, adds nothing.
            Object commandList = ((Tuple)msg).get("commandList");
            if (commandList instanceof Tuple) {
                Tuple t = (Tuple)commandList;
                for (Iterator i = t.getFieldNames().iterator(); i.hasNext(); ) {
                    // Each value is added as the tuple holds it, in the order getFieldNames
                    // answers.
                    commands.addElement(t.get((String)i.next()));
                }
            }
        }
    }
}
