/*
 * Builds the TibrvMsg messages an AMI session sends (heartbeats, alerts, stop notices,
 * announcements, method descriptions and method replies) and checks method specifications before
 * they are registered. Method descriptions nest three levels: one message per method, one per
 * parameter list, and one per choice list. Any BigInteger is sent as the byte array from
 * toByteArray, which AmiRvMsgParser turns back into a BigInteger. checkMethodSpec runs the name,
 * type, parameter-list and index checks in that order. Each check throws AmiException on the first
 * problem it finds.
 */
package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

class AmiRvMsgBuilder
{
	//------------------------------------------------------------
	// member variables
	//------------------------------------------------------------
	private AmiSession m_ami = null;
	
	//------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------
	protected AmiRvMsgBuilder(AmiSession inAmiSession)
	{
		// The session supplies the display name for announcements, the trace object, and the
		// registered method list used for the duplicate-name check.
		m_ami = inAmiSession;
	}
	
	//------------------------------------------------------------
	// methods
	//------------------------------------------------------------
	protected TibrvMsg
	newHeartbeatMsg(TibrvMsg heartbeatRequest)
		throws TibrvException
	{
		TibrvMsg heartbeat = new TibrvMsg();

		// Check the CONTEXT field in the heartbeat request message.
		// If it is a valid Integer, add it to the heartbeat message.
		Object context = heartbeatRequest.get("CONTEXT");
		if (context != null && context instanceof java.lang.Integer)
		{
			heartbeat.add("CONTEXT", context);
		}
		// If CONTEXT is missing or is not an Integer, the heartbeat goes back with no fields at
		// all.
		return heartbeat;
	}

	
	/**
	 * Builds a flat message of four fields taken directly from the arguments, with no checks on
	 * any of them.
	 */
	protected TibrvMsg
	newAlertMsg(String inType, String inText, Integer inId, String inListenSubject)
		throws TibrvException
	{
		TibrvMsg alertMsg = new TibrvMsg();
		alertMsg.add("TYPE", inType);
		alertMsg.add("TEXT", inText);
		alertMsg.add("ID", inId);
		alertMsg.add("INBOX", inListenSubject);

		return alertMsg;
	}


	protected TibrvMsg 
	newStopMsg(String inListenSubject, boolean inStop)
			throws TibrvException {
		TibrvMsg stopMsg = new TibrvMsg();
		// STOP is sent whether it is true or false, so the receiver always finds the field.
		stopMsg.add("STOP", new Boolean(inStop));
		stopMsg.add("INBOX", inListenSubject);

		return stopMsg;
	}

	protected TibrvMsg 
	newAnnounceMsg(String inAmiName, String inHelpText, String inSubject, String inVersion)
			throws TibrvException {
		TibrvMsg msg = new TibrvMsg();

		msg.add("APP_NAME", inAmiName);
		msg.add("HELP", inHelpText);
		msg.add("INBOX", inSubject);
		msg.add("AMI_VERSION", inVersion);
		// The display name is read from the session each time the message is built. It is not
		// passed in by the caller.
		msg.add("DISPLAY_NAME", m_ami.getDisplayName());
		
		return msg;
	}


	protected TibrvMsg
	newMethodDescMsg(AmiMethodList methodList)
		throws TibrvException
	{
		AmiMethodInterface currMethod = null;
		String methodName = null;
		AmiParameterList inParamList = null;
		AmiParameterList outParamList = null;
		Enumeration iterator = null;

		m_ami.getTrace();

		TibrvMsg msg = new TibrvMsg();
		// These header fields use the same names as the reply messages built further down, so a
		// receiver can read a description reply and an invoke reply the same way.
		msg.add("ERROR", new Boolean(false));
		msg.add("ERROR_MSG", "");
		msg.add("CONTEXT", new Integer(0));
		
		// Each method adds one nested message under the repeated field name RETURNS. An empty
		// method list gives only the three header fields.
		iterator = methodList.elements();
		while (iterator.hasMoreElements())
		{
			TibrvMsg descMsg = new TibrvMsg();
			currMethod = (AmiMethodInterface)iterator.nextElement();
			
			methodName = currMethod.getName();
			descMsg.add("NAME", methodName);

			inParamList = currMethod.getArguments();
			// ARGUMENTS is left out when the list is null or empty. The same applies to RETURNS
			// below, so a receiver must treat a missing field as an empty list.
			if ( inParamList != null && inParamList.size() > 0 )
			{
				descMsg.add("ARGUMENTS",
					newParameterListDescMsg(inParamList));
			}
			
			outParamList = currMethod.getReturns();
			if ( outParamList != null && outParamList.size() > 0 )
			{
				descMsg.add("RETURNS",
					newParameterListDescMsg(outParamList));
			}

			// index name, if specified, is returned as individual string values
			// in separate "INDEX" fields
			String[] indexNames = currMethod.getIndexName();
			String thisIndex = null;
			// Null entries are skipped. For example, {"host", null, "port"} adds two INDEX fields.
			if (indexNames != null) {
				for (int i = 0; i < indexNames.length; i++) {
					thisIndex = indexNames[i];
					if (thisIndex != null) {
						descMsg.add("INDEX", thisIndex);
					}
				}
			}
			
			descMsg.add("HELP", currMethod.getHelp());
			// This throws NullPointerException if getType() returns null. _checkMethodTypeSpec
			// rejects such methods.
			descMsg.add("TYPE", currMethod.getType().toString());
			descMsg.add("TIMEOUT", new Integer(currMethod.getTimeout()));
			
			// Asynchronous methods are recognised by the interface they implement, not by a flag.
			if (currMethod instanceof AmiAsyncMethodInterface)
				descMsg.add("SYNCHRONOUS", new Boolean(false));
			else
				descMsg.add("SYNCHRONOUS", new Boolean(true));
				
			msg.add("RETURNS", descMsg);
		}
		
		return msg;
	}

	protected TibrvMsg
	newParameterListDescMsg(AmiParameterList args)
		throws TibrvException
	{
		m_ami.getTrace();

		TibrvMsg argsDescMsg = new TibrvMsg();
		
		Enumeration iterator = null;
		AmiParameter currArg = null;
		Object[] choices = (Object[])null;
		String argName = null;
		String argHelp = null;
		Object argValue = null;
		TibrvMsg argMsg = null;
		
		// Each parameter becomes one nested message under the repeated field name
		// PARAMETER_DESCRIPTOR, kept in list order.
		iterator = args.elements();
		while (iterator.hasMoreElements())
		{
			currArg = (AmiParameter)iterator.nextElement();
			argName = currArg.getName();
			argValue = currArg.getValue();
			argHelp = currArg.getHelp();
			
			argMsg = new TibrvMsg();
			argMsg.add("NAME", argName);
			argMsg.add("HELP", argHelp);

			// A BigInteger is sent as its two's-complement bytes, so 255 becomes the two bytes
			// 0x00 0xFF. VALUE_TYPE marks the field so the bytes can be read back as a BigInteger.
			if (argValue instanceof java.math.BigInteger) {
				argMsg.add("SAMPLE_VALUE", ((BigInteger)argValue).toByteArray());
				argMsg.add("VALUE_TYPE", "java.math.BigInteger");
			} else {
				argMsg.add("SAMPLE_VALUE", argValue);
			}
			
			// Legal choices take priority. VALUE_CHOICES is looked up only when getLegalChoices
			// returns null, so a descriptor never carries both fields.
			choices = currArg.getLegalChoices();
			if (choices != null) {
				argMsg.add("LEGAL_VALUE_CHOICES",
					newChoicesDescMsg(argValue, choices));
			}
			else
			{
				choices = currArg.getValueChoices();
				if (choices != null) {
					argMsg.add("VALUE_CHOICES",
					newChoicesDescMsg(argValue, choices));
				}
			}

			argsDescMsg.add("PARAMETER_DESCRIPTOR", argMsg);
		}
		
		return argsDescMsg;
	}

	
	protected TibrvMsg
	newChoicesDescMsg(Object argValue, Object[] choices)
		throws TibrvException
	{
		TibrvMsg choicesMsg = new TibrvMsg();

		// All choices share one field name, so the receiver can only read them in order.
		for (int i=0; i<choices.length; i++) {
			// The encoding follows the type of the sample value, not of each choice. With a
			// BigInteger sample, every choice must also be a BigInteger, or the cast throws
			// ClassCastException.
			if (argValue instanceof java.math.BigInteger) {
				choicesMsg.add("", ((BigInteger)choices[i]).toByteArray());
			} else {
				choicesMsg.add("", choices[i]);
			}
		}
	
		return choicesMsg;
	}
	
	
	protected TibrvMsg
	newMethodInvokeReplyMsg(AmiMethodContext methodContext, AmiParameterList returns)
		throws TibrvException
	{
		AmiMethodInterface method = methodContext.getMethod();
		Integer context = methodContext.getContext();

		AmiParameterList rets = method.getReturns();

		int numParams = 0, numRets = 0;
		int i = 0, j = 0;
		AmiParameter currParam = null;
		String paramName = null;
		Object paramValue = null;

		TibrvMsg replyMsg = new TibrvMsg();
		Boolean noError = new Boolean(false);

		// The declared return count sets how many values go into each RETURNS row. If no returns
		// are declared, no rows are written.
		if (rets != null)
			numParams = rets.size();

		// ERROR is false on this path.
		replyMsg.add("ERROR", noError);
		replyMsg.add("CONTEXT", context);

		// A null returns list gives a reply with only ERROR and CONTEXT and no RETURNS field.
		if (returns == null) {
			return replyMsg;
		} 
		
		numRets = returns.size();
		TibrvMsg parameter = null;
		j = 0;
		// The flat returns list is split into rows of numParams values, and each row becomes one
		// RETURNS sub-message. For example, with 2 declared returns and 5 values, the rows hold
		// values 0–1, then 2–3, then 4 alone. The last row is short because the j < numRets check
		// skips the rest.
		while (numParams > 0 && j < numRets) {
			parameter = new TibrvMsg();
			for (i = 0; i < numParams; i++) {
				if (j < numRets) {
					currParam = (AmiParameter)returns.elementAt(j);
					paramName = currParam.getName();
					paramValue = currParam.getValue();

					// A null value is sent as a String, so the field is still present in the row.
					if (paramValue == null) {
						parameter.add(paramName, "");
					} else if (paramValue instanceof java.math.BigInteger) {
						parameter.add(paramName, ((BigInteger)paramValue).toByteArray());
					} else {
						parameter.add(paramName, paramValue);
					}
				}
				j++;
			}
			replyMsg.add("RETURNS", parameter);
		}

		return replyMsg;
	}

	
	protected TibrvMsg
	newMethodErrorReplyMsg(Integer context, String errorText)
		throws TibrvException
	{
		TibrvMsg reply = new TibrvMsg();
		reply.add("ERROR", new Boolean(true));
		reply.add("ERROR_MSG", errorText);
		reply.add("CONTEXT", context);
		// An empty RETURNS sub-message is added so the field is present on error replies too.
		reply.add("RETURNS", new TibrvMsg());
		
		return reply;
	}

	private void
	_checkRvMsgAppend(boolean isOK, String fieldName, Object value)
	{
		// Only logs the failure. Nothing is thrown, and value must not be null or toString throws.
		if (!isOK)
		{
			AmiTraceInterface trace = m_ami.getTrace();
			trace.logAmi("TibrvMsg.add(" + fieldName + "," + value.toString() +
				") of object class [" + value.getClass().getName() + "] has failed");
		}
	}
	
	// Validates a single AmiMethodInterface
	protected void checkMethodSpec(AmiMethodInterface inMethod) 
		throws AmiException 
	{
		// The name check runs first and rejects a null method, so the later checks can call it
		// directly. The type check must come before the parameter-list check, which calls equals
		// on the method type.
		_checkMethodNameSpec(inMethod);
		_checkMethodTypeSpec(inMethod);
		_checkMethodParamListSpec(inMethod);
		_checkMethodIndexName(inMethod);
	}
	
	private String _checkMethodNameSpec(AmiMethodInterface inMethod)
		throws AmiException
	{
		String methodName = null;
		AmiMethodList methodList = m_ami._getMethodList();

		AmiMethodInterface methodRef = null;
		Enumeration iterator = null;
		
		if (inMethod == null)
			throw new AmiException(3,
					"Invalid argument. Null AmiMethodInterface object specified.");

		methodName = inMethod.getName();
		if (methodName == null)
			throw new AmiException(4,
			"Invalid argument. Null AMI method name specified.");

		if (methodName.equals(""))
			throw new AmiException(4,
			"Invalid argument. Zero-length AMI method name specified.");
		
		// A leading underscore is refused. The control method names that AmiRvMsgParser handles,
		// such as _startRepeatingMethod, use that prefix.
		if (methodName.startsWith("_"))
			throw new AmiException(4,
			"Invalid argument. AMI method name specified, " + methodName +
				", starts with an invalid character.");
		
		// check for duplicate method names
		iterator = methodList.elements();
		while (iterator.hasMoreElements())
		{
			methodRef = (AmiMethodInterface)iterator.nextElement();
			if ( methodName.equals(methodRef.getName()) )
				throw new AmiException(5001,
				"Method name specified, " + methodName + 
					", has already been added to this AMI session.");
		}

		return methodName;
	}
	
	private AmiMethodType _checkMethodTypeSpec(AmiMethodInterface method)
		throws AmiException
	{
		String methodName = method.getName();
		AmiMethodType methodType = method.getType();
		if (methodType == null)
			throw new AmiException(4,
			"No type specified for AMI method " + methodName + ".");
		
		// Only the three method types in AmiConstants pass, compared with equals.
		if (!(methodType.equals(AmiConstants.METHOD_TYPE_INFO)        || 
			 methodType.equals(AmiConstants.METHOD_TYPE_ACTION)      ||
			 methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO)))
		{
			throw new AmiException(4,
			"Method type, " + methodType.toString() + ", specified for AMI " +
			 "method, " + methodName + ", is invalid.");
		}
		
		return methodType;
	}
	
	/**
	 * Helper method to validate the index names specified for an AMI method.
	 * Index names, if specified, must be non-empty and correspond to
	 * existing return parameter names.
	 *
	 * @param inMethod the method to be checked.
	 * @throws AmiException if an error is encountered when checking the index names.
	 */
	protected void _checkMethodIndexName(AmiMethodInterface inMethod)
		throws AmiException 
	{
		String methodName = inMethod.getName();
		String[] indexName = inMethod.getIndexName();

		if (indexName != null)
		{
			String thisIndex = null;
			
			for (int i=0; i<indexName.length; i++)
			{
				thisIndex = indexName[i];

				if (thisIndex.equals("")) {
					throw new AmiException(4,
						"Zero-length index name specified for method " + methodName + ".");
				}

				// Each index name must equal the name of one of the method's return parameters.
				// For example, index "port" passes when the returns are host and port.
				AmiParameterList returns = inMethod.getReturns();
				boolean pFound = false;
				AmiParameter paramRef = null;
				Enumeration iterator = null;

				iterator = returns.elements();
				while (iterator.hasMoreElements())
				{
					paramRef = (AmiParameter)iterator.nextElement();
					if ( thisIndex.equals(paramRef.getName()) )
					{
						pFound = true;
						break;
					}
				}
				
				if (!pFound) {
					throw new AmiException(4,
						"Index, " + thisIndex + ", specified for AMI method, " +
						 methodName + ", is not a return parameter of this method.");
				}
			}
		}
	}
	
	private void _checkMethodParamListSpec(AmiMethodInterface inMethod)
		throws AmiException 
	{
		String methodName = inMethod.getName();
		AmiMethodType methodType = inMethod.getType();
		AmiParameterList arguments = inMethod.getArguments();
		AmiParameterList returns = inMethod.getReturns();
		
		// arguments: optional for all types of methods
		if (arguments != null)
			_checkAmiParameterListSpec(inMethod, arguments);
		
		// return parameters: optional for ACTION methods, mandatory for INFO and
		// ACTION_INFO methods
		if (returns != null)
			_checkAmiParameterListSpec(inMethod, returns);
		
		if (methodType.equals(AmiConstants.METHOD_TYPE_INFO) ||
		    methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO))
		{
			// A missing list is reported with code 5001 and an empty list with code 4.
			if (returns == null)
				throw new AmiException(5001,
					"No return parameter list specified for " + methodType.toString() +
					" method, " + methodName + ".");
			
			if (returns.size() < 1)
				throw new AmiException(4,
					"Empty return parameter list specified for " + methodType.toString() +
					" method, " + methodName + ".");
		}
	}
	
	private void _checkAmiParameterListSpec(AmiMethodInterface inMethod,
		AmiParameterList inAmiParamList)
		throws AmiException
	{
		String methodName = inMethod.getName();
		// Names are tracked within one list only. Because arguments and returns are checked in
		// separate calls, the same name may appear in both.
		Vector knownParamNames = new Vector();
		Enumeration iterator = null;
		AmiParameter paramRef = null;
		String paramName = null;
		
		iterator = inAmiParamList.elements();
		while (iterator.hasMoreElements())
		{
			paramRef = (AmiParameter)iterator.nextElement();
			paramName = paramRef.getName();
			// Each parameter is checked before the duplicate test, so a null or empty name is
			// reported as such rather than as a duplicate.
			_checkAmiParameterSpec(methodName, paramRef);
			
			if (knownParamNames.contains(paramName))
				throw new AmiException(5001,
					"Duplicate parameter, " + paramName +
					", specified for AMI method, " + methodName);
			
			knownParamNames.addElement(paramName);
		}
	}

	private void _checkAmiParameterSpec
		(String inMethodName, AmiParameter inAmiParameter)
			throws AmiException
	{
		String paramName = inAmiParameter.getName();
		if (paramName == null)
			throw new AmiException(4,
				"Null parameter name specified for method " + inMethodName + ".");
		
		if (paramName.equals(""))
			throw new AmiException(4,
				"Zero-length parameter name specified for method " + inMethodName + ".");
		
		Object paramValue = inAmiParameter.getValue();
		// A value is required because it also serves as the sample value and decides the encoding.
		// BigInteger passes the type check below because it is a Number.
		if (paramValue == null)
			throw new AmiException(4,
				"Parameter, " + paramName + ", specified for AMI method, " +
					inMethodName + ", has no value.");
		
		if (!((paramValue instanceof String) || (paramValue instanceof Boolean) ||
				 (paramValue instanceof Number)))
		{
			throw new AmiException(4,
				"Parameter, " + paramName + ", specified for AMI method, " +
					inMethodName + ", has invalid type. Type must be String, " +
					"Number, or Boolean class");
		}
	}
}
