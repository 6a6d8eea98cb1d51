/*
 * Checks incoming TibrvMsg method invocations and turns their argument sub-messages into
 * AmiParameterList objects. All three check methods start with _checkMethodNameField and then
 * require an ARGUMENTS sub-message. The repeating-method and async-method checks then read their
 * control fields from ARGUMENTS and pass the nested METHOD payload to checkMethodMsg. Every
 * failure throws AmiException with code 5002 and, once it is known, the method name.
 * newParamListFromRvMsg is driven by the method's declared arguments, and it rebuilds BigInteger
 * values from the byte arrays that AmiRvMsgBuilder writes.
 */
package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;

class AmiRvMsgParser
{
	//------------------------------------------------------------
	// member variables
	//------------------------------------------------------------
	private AmiSession m_ami = null;
	
	//------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------
	protected AmiRvMsgParser(AmiSession ami)
	{
		m_ami = ami;
	}
	
	protected void checkMethodMsg(TibrvMsg methodMsg)
		throws AmiException, TibrvException
	{
		Object msgField = null;
		String methodName = null;
		
		methodName = _checkMethodNameField(methodMsg);
		
		msgField = methodMsg.get("CONTEXT");
		if ( msgField == null || !(msgField instanceof Integer) )
		{
			throw new AmiException(5002,
			"Method [" + methodName + "] has no valid method context");
		}

		msgField = methodMsg.get("ARGUMENTS");
		if ( msgField == null || !(msgField instanceof TibrvMsg) )
		{
			throw new AmiException(5002,
			"Method [" + methodName + "] has no valid ARGUMENTS field type or value");
		}

		// A TYPE field that is absent or is not a String is not checked.
		msgField = methodMsg.get("TYPE");
		if (msgField != null && (msgField instanceof String) ) {
			String typeName = (String)msgField;
			
			// validity check on method's TYPE field
			if ( !( typeName.equals(AmiConstants.METHOD_TYPE_INFO.toString())   ||
			        typeName.equals(AmiConstants.METHOD_TYPE_ACTION.toString()) ||
			        typeName.equals(AmiConstants.METHOD_TYPE_ACTION_INFO.toString())) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] contains illegal type string [" + typeName + "]");
			}
		}
		
		// Check INDEX field
		msgField = methodMsg.get("INDEX");
		// If INDEX is present, it must be a non-empty String.
		if (msgField != null)
		{
			if ( !(msgField instanceof String) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] contains invalid parameter index type");
			}
			else
			{
				String indexName = (String)msgField;
				if (indexName.length() < 1)
				{
					throw new AmiException(5002,
					"Method [" + methodName + "] contains invalid parameter index name");
				}
			}
		}
	}

	protected void checkRepeatingMethod(TibrvMsg methodMsg)
		throws AmiException, TibrvException
	{
		Object msgField = null;
		String methodName = null;
		
		methodName = _checkMethodNameField(methodMsg);
		
		msgField = methodMsg.get("ARGUMENTS");
		if ( msgField == null || !(msgField instanceof TibrvMsg) )
		{
			throw new AmiException(5002,
			"Method [" + methodName + "] has no valid ARGUMENT type or value");
		}
		TibrvMsg arg = (TibrvMsg)msgField;
		
		// Any other name is accepted after only the NAME and ARGUMENTS checks.
		if ( methodName.equals("_startRepeatingMethod") )
		{

			// interval between successive firings of method
			msgField = arg.get("INTERVAL");
			// Only the types are checked here, so a zero or negative INTERVAL or REPEAT_COUNT
			// passes.
			if (msgField == null || !(msgField instanceof Integer) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no valid INTERVAL field type or value");
			}

			// number of times the method should fire
			msgField = arg.get("REPEAT_COUNT");
			if (msgField == null || !(msgField instanceof Integer) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no valid REPEAT_COUNT field type or value");
			}

			// method payload to fire
			msgField = arg.get("METHOD");
			if (msgField == null || !(msgField instanceof TibrvMsg) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no valid METHOD field type or value");
			}
			
			// checks to ensure that the nested method payload conforms to the
			// minimum criteria
			TibrvMsg invokeMethodMsg = (TibrvMsg)msgField;
			// The nested payload goes through the full invocation check, so it needs its own NAME,
			// CONTEXT and ARGUMENTS.
			checkMethodMsg(invokeMethodMsg);
		}
		else if ( methodName.equals("_stopRepeatingMethod") )
		{
			// check to ensure the replySubject exists
			msgField = arg.get("REPLY_SUBJECT");
			if (msgField == null || !(msgField instanceof String) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no valid REPLY_SUBJECT field type or value");
			}

			// check to ensure the method context exists
			msgField = arg.get("CONTEXT");
			if (msgField == null || !(msgField instanceof Integer) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no valid CONTEXT field type or value");
			}
		}
	}	

	protected void checkAsyncMethod(TibrvMsg methodMsg)
		throws AmiException, TibrvException
	{
		Object msgField = null;
		String methodName = null;
		
		methodName = _checkMethodNameField(methodMsg);
		
		msgField = methodMsg.get("ARGUMENTS");
		if ( msgField == null || !(msgField instanceof TibrvMsg) )
		{
			throw new AmiException(5002,
			"Method [" + methodName + "] has no arguments or its type is not of TibrvMsg");
		}
		TibrvMsg arg = (TibrvMsg)msgField;
		
		if ( methodName.equals("_startAsyncMethod") )
		{

			// duration to collect data
			msgField = arg.get("DURATION");
			// DURATION must be an Integer. Its value is not range-checked.
			if (msgField == null || !(msgField instanceof Integer) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no duration or its type is not Integer");
			}
			Integer integer = (Integer)msgField;

			// method payload to fire
			msgField = arg.get("METHOD");
			if (msgField == null || !(msgField instanceof TibrvMsg) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no method or its type is not of TibrvMsg");
			}
			TibrvMsg methodField = (TibrvMsg)msgField;

			// checks to ensure that the nested method payload conforms to the
			// minimum criteria
			checkMethodMsg(methodField);
		}
		else if ( methodName.equals("_stopAsyncMethod") )
		{
			// check to ensure the replySubject exists
			msgField = arg.get("REPLY_SUBJECT");
			if (msgField == null || !(msgField instanceof String) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no reply subject or its type is not of String");
			}

			// check to ensure the method context exists
			msgField = arg.get("CONTEXT");
			if (msgField == null || !(msgField instanceof Integer) )
			{
				throw new AmiException(5002,
				"Method [" + methodName + "] has no context or its type is not of Integer");
			}
		}
	}	
	
	// construct an AmiParameterList from a TibrvMsg
	protected AmiParameterList 
	newParamListFromRvMsg(AmiMethodInterface method, TibrvMsg paramListMsg)
		throws TibrvException
	{
		AmiTraceInterface trace = m_ami.getTrace();
		AmiParameterList inParamList = method.getArguments();
		AmiParameterList args = new AmiParameterList();
		Enumeration iterator = null;

		// The result is built from the declared arguments, in their order. Message fields with no
		// declared argument are ignored. If either input is null, an empty list is returned.
		if ((inParamList != null) && (paramListMsg != null))
		{
			iterator = inParamList.elements();
			while (iterator.hasMoreElements())
			{
				AmiParameter currParam = (AmiParameter)iterator.nextElement();
				String name = currParam.getName();
				String help = currParam.getHelp();
				Object value = null;
				AmiParameter newParam = null;
				
				// A declared argument missing from the message still gets a parameter, with a null
				// value. This is only logged, at trace level 16.
				value = paramListMsg.get(name);
				if (value == null && trace.isLevelOn(16))
				{
					trace.log(16, Thread.currentThread().getName() +
						"RVMsg contains null value for parameter, " + name +
						", of method, " + method.getName() + ".");
				}
				
				// convert value, if needed
				if (value != null && currParam.getValue() instanceof java.math.BigInteger)
				{
					BigInteger theBiginteger = new BigInteger((byte [])value);
					newParam = new AmiParameter(name, help, theBiginteger);
				}
				else
					newParam = new AmiParameter(name, help, value);
				args.addElement(newParam);
			}
		}
		
		return args;
	}

	
	//----------------------------------------------------------
	// private helper methods
	//----------------------------------------------------------
	private String _checkMethodNameField(TibrvMsg methodMsg)
		throws AmiException, TibrvException
	{
		Object msgField = null;
		String methodName = null;
		
		// A null message is rejected before any field is read.
		if (methodMsg == null)
			throw new AmiException(5002,
			"Method invocation TibrvMsg is null");
		
		msgField = methodMsg.get("NAME");
		if ( msgField == null || !(msgField instanceof String) )
		{
			throw new AmiException(5002,
			"Method invocation TibrvMsg has no valid NAME field type or value");
		}
		
		methodName = (String)msgField;
		// Only an empty name is refused here. Leading underscores are allowed because the control
		// method names use them.
		if (methodName.length() < 1)
		{
			throw new AmiException(5002,
			"Invalid method name (empty string)");
		}
		
		return methodName;
	}
}
