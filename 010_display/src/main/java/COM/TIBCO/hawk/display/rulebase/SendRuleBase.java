package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.SendConfigObject;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MicroAgentException;

import java.util.Vector;

/**
 * Wraps a rulebase send or delete as a config request; the message getters below switch wording on
 * isDelete() so one class covers both directions.
 */
public class SendRuleBase extends SendConfigObject {
    static final String CNAME = SendRuleBase.class.getName();

    /**
    Constructor
    @param frame Top level frame on which the controls are displayed
    @param param HawkAgentInfo/HawkDomainInfo Collection
    @param methName send/delete
    @param rbName RuleBase Name
    @param rbToSend Rulebase object to be sent
    @param isReqToRepository whether the request goes to the repository
    @exception MicroAgentException
    */
    public SendRuleBase(   TopLevelFrame frame,
        Vector param,
        String methName,
        String rbName,
        HawkRuleBase rbToSend,
        boolean isReqToRepository)
        throws MicroAgentException
    {       
        super(frame, param, rbName, methName);

        // get appropriate implementation of Rule RuleBase
        RuleBaseAgentBroker hruleBaseAI = new RuleBase31AI();
        // The method invocation is built once here from the rulebase, method name and repository
        // flag; the superclass only receives it through set31MethodInvocation.
        set31MethodInvocation(hruleBaseAI.constructMethodInvocation(rbToSend,
            methName, isReqToRepository));
    }
    
    protected String getSendMsg() {
        if (isDelete()) {
            return "Unable to Delete RuleBase";
        }
        else {
            return "Unable to Send RuleBase";
        } 
    }
    
    protected String getHostMsg() {
        if (isDelete()) {
            return "from";
        }
        else {
            return "to";
        } 
    }
    
    protected String getTitleMsg() {
        if (isDelete()) {
            return "Delete From";
        }
        return "Send Selected To";
    }

    protected String getAddMsg() {
        if (isDelete()) {
            return "Delete From";
        }
        // Keeps a trailing space so the caller can append the target host name directly after the
        // rulebase name.
        return "Send rulebase " + getCoName() + " ";
    }
}
