/*
 * Declares a factory that builds a TibrvTransport from an untyped parameter array.
 */
package COM.TIBCO.hawk.agent.msghma;

import com.tibco.tibrv.TibrvTransport;

public interface MsgHmaTransport {

    public TibrvTransport createMsgHmaTransport(Object[] params);

}
