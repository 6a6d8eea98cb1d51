/*
 * Operations an AmiSession delegates to its messaging layer. The session calls init before
 * announce, and announce calls init again after stop has cleared its initialized flag.
 */
package COM.TIBCO.hawk.ami;

import java.util.Map;

public interface AmiSessionTransport {
	public void sendUnsolicitedMsg(AmiAlertType type,
			   String text,
			   Integer id)
			throws AmiException;
	
	public void stop() throws AmiException;
	
	public void sendData(AmiMethodContext context, AmiParameterList data)
	throws AmiException;
	
	public void sendError(AmiMethodContext context, String error) 
	throws AmiException;
	
	public void re_announce() throws Exception;
	
	public void announce() throws AmiException;
	
	public void init(AmiSession amiSession, 
	        Map config) throws AmiException;
	
	/**
	 * AmiSession.getRvQueue casts this result to TibrvQueue.
	 */
	public Object getQueue();
	
	/**
	 * Called by AmiSession.addMethod before the method joins the list, so throwing rejects it.
	 */
	public void checkMethodSpec(AmiMethodInterface method) throws AmiException;
	
	public Object invoke(AmiMethodContext context);

	public Object sendMessage(AmiMethodContext context, AmiParameterList data) throws Exception;

	public void sendErrorMsg(AmiMethodContext context, Integer num, Exception e)
	throws Exception;
	
	public void send(Object msg) throws Exception;
}
