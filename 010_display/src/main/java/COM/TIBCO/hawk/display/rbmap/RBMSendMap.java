/*
 * Sends a rulebase map to the given hosts using the send dialog machinery in SendConfigObject. The
 * constructor asks the window to build the method invocation for the map and methodName. The
 * getters supply the dialog title and messages.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.SendConfigObject;
import COM.TIBCO.hawk.talon.MicroAgentException;

import java.util.Vector;

public class RBMSendMap extends SendConfigObject
{
	static final String CNAME = RBMSendMap.class.getName();
	public RBMSendMap(RuleBaseMapWindow rbmw,Vector hosts,String methodName,RBMapUiModel rbMap) throws MicroAgentException
	{
		super(rbmw.getFrame(),hosts,rbMap.getName(),methodName);
		try{
			set31MethodInvocation(rbmw.constructMethodInvocation(methodName, rbMap));
		}catch(Exception ioe){
			throw new MicroAgentException(ioe.toString());
		}
	}
   
	protected String getSendMsg()
	{
		return "Unable to Send Rulebase Map";
	}
   
	protected String getHostMsg()
	{
		return "";
	}
	protected String getTitleMsg()
	{
		return "Send Rulebase Map";
	}
   
	protected String getAddMsg()
	{
		return "Send Rulebase Map";
	}
}
