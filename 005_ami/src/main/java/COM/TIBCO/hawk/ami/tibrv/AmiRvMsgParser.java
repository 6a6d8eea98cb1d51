package COM.TIBCO.hawk.ami.tibrv;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Parse method invocations received via TibrvMsg
 */
public class AmiRvMsgParser {

    /**
     * The session is used only for its trace.
     */
    private AmiSession m_ami;

    /**
     * Creates a new AmiMsgParser to support an AMI session.
     */
    public AmiRvMsgParser(AmiSession ami) {
	m_ami = ami;
    }

    /**
     * Checks whether a TibrvMsg contains the required fields for a valid
     * AMI method invocaton message.
     *
     * @param methodinvocation message received from a Hawk Console
     *
     * @exception AmiException if TibrvMsg is malformed
     *
     * @exception TibrvException if error occurs when retrieving field from TibrvMsg
     *
     */

    public void checkMethodMsg(TibrvMsg methodMsg)
        	   throws AmiException, TibrvException{

	Object msgField = null;
	String methodName = null;

	// Checks that the TibrvMsg is for a valid AMI method
	// and retrieves its name.
	methodName=_checkMethodNameField(methodMsg);

	// Check the method context field.
	msgField = methodMsg.get("CONTEXT");
	// CONTEXT must be exactly an Integer. Any other numeric type is rejected.
	if ( msgField == null || msgField instanceof Integer == false)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                            "Method [" + methodName +
                    				"] has no valid method context");

	// Check the argument value.
	msgField = methodMsg.get("ARGUMENTS");
	// ARGUMENTS must be present as a nested TibrvMsg even when the method takes no arguments.
	if ( msgField == null || msgField instanceof TibrvMsg == false)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                        "Method [" + methodName +
                                 "] has no valid ARGUMENTS field type or value");


	// TYPE is optional. A TYPE field that is not a String is not checked at all.
	msgField = methodMsg.get("TYPE");

	// Check the method type field, when one is given as a String.

        if ( msgField != null && msgField instanceof String) {
	    String typeName = (String)msgField;
	    // Types are compared as strings, which is the same form AmiRvMsgBuilder sends in method
	    // descriptions.
	    if(!typeName.equals(AmiConstants.METHOD_TYPE_INFO.toString()) && 
	       !typeName.equals(AmiConstants.METHOD_TYPE_ACTION.toString()) &&
	       !typeName.equals(AmiConstants.METHOD_TYPE_ACTION_INFO.toString()))
	
                throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                        "Method [" + methodName +
                                 "] contains illegal type string [" + typeName +"]");
	}

	// Check the index value
	msgField = methodMsg.get("INDEX");
	// INDEX is optional, but if present it must be a non-empty String.
	if ( msgField != null){
	   if(msgField instanceof String) {
		String indexName = (String)msgField;
		if (indexName.length() < 1)
		    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
				      "Method [" + methodName +
						       "] contains invalid parameter index name");
	    }else {
		throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
				      "Method [" + methodName +
						       "] contains invalid parameter index type");
	    }
	}
    }

    /**
     * Checks whether a TibrvMsg contains the required fields for a valid
     * _startRepeatingMethod repeating method invocation.
     *
     * @param methodinvocation message received from a Hawk Console
     *
     * @exception AmiException if TibrvMsg is malformed
     *
     * @exception TibrvException if error occurs when retrieving field from TibrvMsg
     *
     */

    public void checkRepeatingMethod(TibrvMsg methodMsg)
	    	throws AmiException, TibrvException {

	Object msgField = null;

	// Checks that the TibrvMsg is for a valid AMI method
	// and retrieves its name.
	String methodName=_checkMethodNameField(methodMsg);

	msgField = methodMsg.get("ARGUMENTS");
        if (msgField == null || msgField instanceof TibrvMsg == false)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid ARGUMENT type or value");

	TibrvMsg arg = (TibrvMsg)msgField;

	// For any other method name, only the ARGUMENTS check above applies.
	if (methodName.equals("_startRepeatingMethod")) {
	    msgField = arg.get("INTERVAL");
            if (msgField == null || msgField instanceof Integer == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid INTERVAL field type or value");
	    msgField = arg.get("REPEAT_COUNT");
            if (msgField == null || msgField instanceof Integer == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid REPEAT_COUNT field type or value");

	    msgField = arg.get("METHOD");
            if (msgField == null || msgField instanceof TibrvMsg == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid METHOD field type or value");
	    TibrvMsg invokeMethodMsg = (TibrvMsg)msgField;

	    // Check the TibrvMsg of the repeating method.
	    checkMethodMsg(invokeMethodMsg);

 	// For the _stopRepeatingMethod, the following checks are
	// executed:
	//
     	// 1) the REPLY_SUBJECT argument must exist and be of
        //    type String.
	//
	// 2) the CONTEXT argument must exist and be of type Integer.

	} else if (methodName.equals("_stopRepeatingMethod")) {
	    // Both fields are read from ARGUMENTS. This method does not check the top-level CONTEXT.
	    msgField = arg.get("REPLY_SUBJECT");
            if (msgField == null || msgField instanceof String == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid REPLY_SUBJECT field type or value");

	    msgField = arg.get("CONTEXT");
            if (msgField == null || msgField instanceof Integer == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
                                 "] has no valid CONTEXT field type or value");
	}
    }


   /**
    * Checks whether a TibrvMsg contains the required fields for a valid
    * _startAsyncMethod invocation.
    *
    * @param methodinvocation message received from a Hawk Console
    *
    * @exception AmiException if TibrvMsg is malformed
    *
    * @exception TibrvException if error occurs when retrieving field from TibrvMsg
    *
    */

    public void checkAsyncMethod(TibrvMsg methodMsg)
                throws AmiException, TibrvException{

	Object msgField = null;

	// Checks that the TibrvMsg is for a valid AMI method
	// and retrieves its name.
	String methodName=_checkMethodNameField(methodMsg);

  	msgField = methodMsg.get("ARGUMENTS");
        if (msgField == null || msgField instanceof TibrvMsg == false)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
	                        "] has no arguments or its type is not of TibrvMsg");

	TibrvMsg arg = (TibrvMsg)msgField;

        // For any other method name, only the ARGUMENTS check above applies.
        if(methodName.equals("_startAsyncMethod")) {

	    msgField = arg.get("DURATION");
	    if (msgField == null || msgField instanceof Integer == false)
		throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
		         "] has no duration or its type is not Integer");
	    Integer duration = (Integer)msgField;

 	    // Retrieve the method specification.
   	    msgField = arg.get("METHOD");
            if (msgField == null || msgField instanceof TibrvMsg == false)
	        throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method [" + methodName +
	                        "] has no method or its type is not of TibrvMsg");

 	    TibrvMsg methodField = (TibrvMsg)msgField;

	    // Check the TibrvMsg for the _startAsyncMethod.
            checkMethodMsg(methodField);

	} else if (methodName.equals("_stopAsyncMethod")) {
	      msgField = arg.get("REPLY_SUBJECT");
	      if( msgField == null || msgField instanceof String == false)
                throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                        "Method [" + methodName +
                                 "] has no reply subject or its type is not of String");

	      msgField = arg.get("CONTEXT");
	      if( msgField == null || msgField instanceof Integer == false)
                throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                        "Method [" + methodName +
                                 "] has no context or its type is not of Integer");
	}
    }

    /**
     * Constructs a list of AmiParameters and populates it with values from
     * the list of parameter values in a TibrvMsg.
     *
     * @param method AmiMethodInterace whose AmiParameters are the basis for
     *			      the new list of AmiParameters
     *
     * @param paramListMsg TibrvMsg containing the parameter list to be used
     *                          to populate the new AmiParameterList object
     *
     * @return new AmiParameterList object representing the list of parameters
     *                  used as arguments when invoking an AMI method
     *
     * @exception TibrvException if error occurs when retrieving field from TibrvMsg
     *
     */

    public AmiParameterList newParamListFromRvMsg( AmiMethodInterface method,
					TibrvMsg paramListMsg) throws TibrvException {

	AmiTraceInterface trace = m_ami.getTrace();
	AmiParameterList inParamList = method.getArguments();
	AmiParameterList args = new AmiParameterList();
	Enumeration iterator = null;

	// The result follows the method's declared arguments, not the fields in the message. Extra
	// fields are ignored. A null argument list or message gives an empty list.
	if (inParamList != null && paramListMsg != null) {
	    iterator = inParamList.elements();
	    while (iterator.hasMoreElements()) {
	        AmiParameter currParam = (AmiParameter) iterator.nextElement();
	        String name = currParam.getName();
	        String help= currParam.getHelp();
	        Object value = null;
	        AmiParameter newParam = null;
	        // Each value is looked up by the declared parameter name.
	        value = paramListMsg.get(name);
	        if (value == null) {
	            // A missing field is only traced at level 16. The parameter is still added with a
	            // null value.
	            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
	                trace.log(AmiTraceInterface.AMI_AMI,
				  Thread.currentThread().getName()
				      + "RVMsg contains null value for parameter, "
					  + name + ", of method, "
					      + method.getName() + ".");
		    }
		}


                // When the declared sample is a BigInteger, the incoming value is expected as the
                // byte encoding AmiRvMsgBuilder sends. For example, {0x01, 0x00} becomes 256.
                if ( value != null && currParam.getValue() instanceof BigInteger) {
		    BigInteger theBiginteger = new BigInteger((byte[])value);
		    newParam = new AmiParameter(name, help, theBiginteger);
		}
		else {
		    newParam = new AmiParameter(name, help, value);
		}
	        args.addElement(newParam);
	    }
	}
	return args;
    }

    /**
     * Check whether a TibrvMsg contains the required NAME field field,
     * whose name is specified for a valid AMI method.
     *
     * @param methodMsg message received from a Hawk Console
     *
     * @return AMI method name associated with a message
     *
     * @exception AmiException if TibrvMsg is malformed
     *
     * @exception TibrvException if error occurs when retrieving field from TibrvMsg
     *
     */

    private String _checkMethodNameField(TibrvMsg methodMsg)
                throws AmiException, TibrvException {

      	Object msgField = null;
	String methodName = null;

	// A null message is rejected before any field is read.
	if ( methodMsg == null)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method invocation TibrvMsg is null");

	//======================================================================
	//
	// Each method invocation message must contain the following
	// fields:
	//
	// 1) a method name field
	//
	// 2) a context field, a unique method instance identifier
	//
	// 3) an arguments field
	//
	// Note the _startRepeatingMethod method invocation message must also
	// contain INTERVAL, REPEAT_COUNT and METHOD argument fields.
	//
	//======================================================================

	// Check the method name.
	msgField = methodMsg.get("NAME");
	if ( msgField == null || msgField instanceof String == false)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Method invocation TibrvMsg has no valid NAME field type or value");

	methodName = (String)msgField;
	// Only the empty string is rejected here. Whether the name is a registered method is not
	// checked.
	if (methodName.length() < 1)
	    throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
			"Invalid method name (empty string)");

	return methodName;
    }
}
