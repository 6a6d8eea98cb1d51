/*
 * Builders that turn heartbeats, alerts, stop and announce notices, method descriptions and invoke
 * or error replies into message objects, typed Object so each implementation chooses its own
 * message form.
 */
package COM.TIBCO.hawk.ami;

/**
 * Helper Interface for AmiMessageTransport
 */
public interface AmiMsgBuilder 
{
	public Object newHeartbeatMsg(Object info) throws Exception;
	public Object newAlertMsg(String subject, String message, Integer level, String topic) throws Exception;
	public Object newStopMsg(String subject, boolean local) throws Exception;
	public Object newAnnounceMsg(String subject, String name, String version, String hostname) throws Exception;

	/**
	 * Description messages are built from the shared list types, so clients receive method and
	 * parameter metadata.
	 */
	public Object newMethodDescMsg(AmiMethodList info) throws Exception;
	public Object newParameterListDescMsg(AmiParameterList info) throws Exception;
	public Object newChoicesDescMsg(Object parmMonikerObject, Object[] info) throws Exception;

	/**
	 * A reply pairs the request context with the output parameters.
	 */
	public Object newMethodInvokeReplyMsg(AmiMethodContext ctx, AmiParameterList outParms) throws Exception;
	public Object newMethodErrorReplyMsg(Integer errcode, String errmsg) throws Exception;

	/**
	 * Method checks report rejection by throwing AmiException, not by returning a value.
	 */
	public void checkMethodSpec(AmiMethodInterface method) throws AmiException;
	public void _checkMethodIndexName(AmiMethodInterface method) throws AmiException;
}
