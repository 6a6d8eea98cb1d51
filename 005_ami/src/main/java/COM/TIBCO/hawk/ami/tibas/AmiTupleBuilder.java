package COM.TIBCO.hawk.ami.tibas;

import COM.TIBCO.hawk.ami.AmiAsyncMethodInterface;
import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiMethodList;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiMsgBuilder;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;

import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
* A class that builds Tuples for AMI API to use when communicating to a remote microagent
 */
public class AmiTupleBuilder implements AmiMsgBuilder
{
    private AmiSession       m_ami = null;

    /**
     * Creates a builder bound to the given AMI session.
     * 
     */
    protected AmiTupleBuilder (AmiSession inAmiSession)
    {
        m_ami = inAmiSession;
    }

   
    /**
     * Creates a heartbeat message Tuple, copying the request's Integer
     * CONTEXT field if present.
     * 
     * 
     */
    protected Tuple newHeartbeatMsg (Tuple heartbeatRequest) 
    throws Exception 
    {
        Tuple heartbeat = Tuple.create();
        Object context;

        // Only an Integer context is copied. A missing context, or one of any other type, gives a
        // heartbeat with no CONTEXT field.
        if ((context = heartbeatRequest.get("CONTEXT")) != null && context instanceof Integer)
            heartbeat.put("CONTEXT", (Integer)context);

        return heartbeat;
   } // newHeartbeatMsg (Tuple)

    /**
     * Creates an alert message Tuple.
     * 
     * @param inType
     *                Alert type (warn, error, fatal)
     * @param inText
     *                Free-format alert message text.
     * @param inId
     *                A monotonically increasing alert id.
     * @param amiSessionId
     *                AMI session ID.
     * @return Constructed Tuple.
     */
    @Override
    public Tuple newAlertMsg (String inType, String inText, Integer inId, String amiSessionId) 
    throws Exception 
    {
        Tuple alertMsg = Tuple.create ();

        alertMsg.put("TYPE", inType);
        alertMsg.put("TEXT", inText);
        alertMsg.put("ID", inId);
        alertMsg.put("INBOX", amiSessionId);
        return alertMsg;
    }

    /**
     * Creates a "stop" message Tuple.
     * 
     * @param amiSessionId
     *                AMI session ID.
     * @param inStop
     *                Flag indicating the time to stop.
     *
     * @return Constructed Tuple.
     */
    @Override
    public Tuple newStopMsg (String amiSessionId, boolean inStop) 
    throws Exception 
    {
        Tuple stopMsg = Tuple.create();

        stopMsg.put("STOP", new Boolean (inStop));
        stopMsg.put("INBOX", amiSessionId);
        return stopMsg;
    }

    /**
     * Creates a service announcement Tuple.
     * 
     * @param inAmiName
     *                AMI name of source.
     * @param inHelpText
     *                Free-format description of AMI.
     * @param amiSessionId
     *                AMI session ID.
     * @param inVersion
     *                AMI protocol version under which this interface
     *                communicates.
     * @return Constructed Tuple.
     */
    @Override
    public Tuple newAnnounceMsg (String inAmiName, String inHelpText, String amiSessionId, String inVersion)
    throws Exception 
    {
        Tuple msg = Tuple.create ();

        msg.put("APP_NAME", inAmiName);
        msg.put("HELP", inHelpText);
        msg.put("INBOX", amiSessionId);
        msg.put("AMI_VERSION", inVersion);
        msg.put("DISPLAY_NAME", m_ami.getDisplayName());
        return msg;
    }

    /**
     * Constucts a Tuple containing formal AMI method definitions.
     * 
     * @return A Tuple containing method descriptions.
     * 
     * @param methodList
     *                AmiMethodList of all possible AmiMethodInterface objects.
     * @throws Exception
     *                 Thrown if the AmiSession is not correctly initialized, or
     *                 if an expected value was not found.
     */
    @Override
    public Tuple newMethodDescMsg (AmiMethodList methodList) 
    throws Exception 
    {
        AmiMethodInterface currMethod = null;
        String methodName = null;
        AmiParameterList inParamList = null;
        AmiParameterList outParamList = null;
        Enumeration iterator = null;
        m_ami.getTrace ();
        Tuple descMsg = null;
        // Every method description reply starts as a success with context 0 and an empty error
        // text, so a receiver can read ERROR, ERROR_MSG and CONTEXT the same way it reads them in
        // an error reply.
        Tuple msg = Tuple.create();
        int i = 0;

        msg.put("ERROR", new Boolean (false));
        msg.put("ERROR_MSG", "");
        msg.put("CONTEXT", new Integer (0));
    
        // For each method in the list, place its
        // method description into the under construction Tuple message.
        // Multiple methods will result in multiple method description
        // fields in the message ...

        iterator = methodList.elements();
        // Each method becomes one serialized Tuple under "RETURNS-0", "RETURNS-1" and so on, and
        // the count is written last. For example, three methods give RETURNS-0..RETURNS-2 and
        // RETURNS_CNT 3. An empty list gives only RETURNS_CNT 0.
        while (iterator.hasMoreElements())
        {
            descMsg = Tuple.create();
            currMethod = (AmiMethodInterface) iterator.nextElement();
            methodName = currMethod.getName();

            // Method must have name ...

            descMsg.put("NAME", methodName);

            // Method may have input parameter list...

            inParamList = currMethod.getArguments();
            // ARGUMENTS and RETURNS are left out entirely when the list is null or empty, so a
            // receiver has to treat a missing field as "no parameters".
            if (inParamList != null && inParamList.size() > 0)
                descMsg.put("ARGUMENTS", newParameterListDescMsg (inParamList).serialize());

            // Method may have output (return) parameter list...

            outParamList = currMethod.getReturns();
            if (outParamList != null && outParamList.size() > 0)  
                descMsg.put("RETURNS", newParameterListDescMsg (outParamList).serialize());
            // Method may specify its table index by name ...

            String[] indexNames = currMethod.getIndexName ();
            String   thisIndex = null;

            // A null index name is skipped, but its position still counts. INDEX_CNT is the array
            // length, not the number of names written, so for {"a", null, "c"} the fields are
            // INDEX-0, INDEX-2 and INDEX_CNT 3.
            if (indexNames != null)
            {
                // Put out the array of index names.

            	int j;
            	
                for (j = 0; j < indexNames.length; j++)
                {
                    thisIndex = indexNames[j];
                    if (thisIndex != null)
                        descMsg.put("INDEX-" + j, thisIndex);
                } // for each index name

                descMsg.put("INDEX_CNT", j);

            } // if indices specified

            // The remaining method description fields must be supplied ...

            descMsg.put("HELP", currMethod.getHelp());
            // getType() has to be non-null here or a NullPointerException is thrown.
            // checkMethodSpec rejects a null type, so methods that passed that check are covered.
            descMsg.put("TYPE", currMethod.getType().toString());
            descMsg.put("TIMEOUT", new Integer (currMethod.getTimeout()));
            // The SYNCHRONOUS flag depends only on whether the method implements
            // AmiAsyncMethodInterface.
            if (currMethod instanceof AmiAsyncMethodInterface)
                descMsg.put("SYNCHRONOUS", new Boolean (false));
            else
                descMsg.put("SYNCHRONOUS",new Boolean (true));
            // When we've reached this point, we have a complete
            // method description. Pack it into the returning message.

            msg.put("RETURNS-" + i, descMsg.serialize());
            
            i++;
        } // for each method

        msg.put("RETURNS_CNT", i);
        return msg;
    } // newMethodDescMsg (AmiMethodList)

    /**
     * Creates a Tuple message containing a formal AMI parameter list
     * definition and describing each parameter in that list.
     * 
     * @param args
     *                AmiParameterList containing a formal AMI parameter list
     *                definition.
     * @throws Exception
     *                 Thrown if the AmiSession is not correctly initialized, or
     *                 if an expected value was not found.
     * @return A completed Tuple message.
     */
    @Override
    public Tuple newParameterListDescMsg (AmiParameterList args) 
    throws Exception 
    {
        m_ami.getTrace ();
        Tuple argsDescMsg = Tuple.create();
        Enumeration iterator = null;
        AmiParameter currArg = null;
        Object[] choices = null;
        String argName = null;
        String argHelp = null;
        Object argValue = null;
        Tuple argMsg = null;
        boolean isOK = false;
        int i = 0;

        // Method arguments are modeled as a vector of AmiParameter objects.
        //
        // Encode each parameter in a single field, indexed from the beginning
        // of the message.

        iterator = args.elements ();
        while (iterator.hasMoreElements())
        {
            currArg = (AmiParameter) iterator.nextElement();

            // Get the parameter's name, value and help ...

            argName = currArg.getName();
            argValue = currArg.getValue();

            argHelp = currArg.getHelp ();

            // Constuct a message describing the AMI parameter.

            argMsg = Tuple.create();
            argMsg.put("NAME", argName);			      
            argMsg.put("HELP", argHelp);
                	
            // A BigInteger goes out as its two's-complement byte array together with a VALUE_TYPE
            // tag. The parser uses the declared parameter's BigInteger value to rebuild the number
            // from those bytes, so both sides must keep this encoding.
            if (argValue instanceof BigInteger)
            {
                argMsg.put("SAMPLE_VALUE", ((BigInteger)argValue).toByteArray());
                argMsg.put("VALUE_TYPE", "java.math.BigInteger");
            }
            else
            {
                putSampleValue (argMsg, argValue);
            }

            // If this parameter is configured to only accept certain
            // legal values, append a field providing those.

            choices = currArg.getLegalChoices ();
            // Legal choices take priority. Value choices are only looked at when getLegalChoices()
            // returns null, so a parameter never carries both fields.
            if (choices != null)
            {
                argMsg.put("LEGAL_VALUE_CHOICES", newChoicesDescMsg (argValue,choices).serialize());
            }

            // If this parameter is configured to provide a combo box
            // of suggested value choices, append a field providing
            // those.

            else
            {
                choices = currArg.getValueChoices ();
                if (choices != null)
                {
                    argMsg.put("VALUE_CHOICES", newChoicesDescMsg (argValue,choices).serialize());
                }
            }

            // Place this new argument into the argument set
            // description message.

            argsDescMsg.put("PARAMETER_DESCRIPTOR-" + i, argMsg.serialize());
            // Parameter descriptors are numbered in list order under "PARAMETER_DESCRIPTOR-i", and
            // PARAMETER_DESCRIPTOR_CNT holds the total.
            i++;
        } // for each argument

        argsDescMsg.put("PARAMETER_DESCRIPTOR_CNT", i);
        return argsDescMsg;
   } // newParameterListDescMsg (AmiParameterList)
   

   /**
    * Puts the sample value into the tuple using the default tuple codec.
    * @param tuple
    * @param value
    * @throws Exception
    */
   private void  
   putSampleValue ( Tuple tuple, Object value) 
   throws Exception 
   {
	       DefaultTupleCodec.getInstance().putInTuple(tuple, "SAMPLE_VALUE", value);
   }

   /**
     * Creates a Tuple that describes the method's legal and valid choices
     * (if any).
     * 
     * @param argValue
     *                argument value.
     * @param choices
     *                Pointer to an array of legal or valid values
     * @returns AsTuple that describes the choices list.
     */
   @Override
   public Tuple newChoicesDescMsg (Object argValue, Object[] choices)
   throws Exception 
   {
        // The BigInteger test is made on argValue, not on each choice. When argValue is a
        // BigInteger, every choice is cast to BigInteger, and a choice of any other type throws
        // ClassCastException.
        Tuple choicesMsg = Tuple.create ();
        int i;
        
        // Create and populate and return a Message with the choices list ...
            	
        for (i = 0; i < choices.length; i++)
        {
        	if (argValue instanceof BigInteger)
        	{
                choicesMsg.put("choice-" + i, ((BigInteger)choices[i]).toByteArray());
        	}
        	else
        	{
                DefaultTupleCodec.getInstance().putInTuple(choicesMsg, "choice-" +i, choices[i]);
        	}
        	
        } // for each choice

        // The counter ends at choices.length, so choice_cnt always equals the number of choices
        // written. Passing a null array throws before anything is returned.
        choicesMsg.put("choice_cnt", i);
        return choicesMsg;
   } // newChoicesDescMsg  ()

    /**
     * Builds an AsTuple containing the correct method return values.
     * 
     * @param methodContext
     *                A method invocation context. Contains information
     *                identifying and describing a specific invocation on a
     *                particular method.
     * @param returns
     *                An AmiParameterList representing the actual values returned
     *                by the named method.
     * @return Constructed Tuple.
     * @throws Exception
     *                 Thrown if the AmiSession is not correctly initialized, or
     *                 if an expected value was not found.
     */
    @Override
    public Tuple newMethodInvokeReplyMsg (AmiMethodContext methodContext, AmiParameterList returns) 
    throws Exception 
    {
        AmiMethodInterface method = methodContext.getMethod();
        Integer context = methodContext.getContext();
        AmiParameterList rets = method.getReturns();
        AmiParameter currParam = null;
        String paramName = null;
        Object paramValue = null;
        int numParams = 0;
        int numRets = 0;
        int i = 0;
        int j = 0;
        int k = 0;
        Tuple parameter = null;

        Tuple replyMsg = Tuple.create ();
        // Despite its name, noError holds false, and that false is what ERROR needs to be in a
        // success reply.
        Boolean noError = new Boolean (false);
        
        // numParams is the declared width of one result row. If the method declares no returns, it
        // stays 0.
        if (rets != null) numParams = rets.size ();

        // Package up response and send back to our client.

        replyMsg.put("ERROR", noError);
        replyMsg.put("CONTEXT", context);
        if (returns != null)
        {
            numRets = returns.size ();
            j = 0;
            k = 0;
            // The flat returns list is cut into rows of numParams values each. If the list does
            // not fill the last row, that row just holds fewer fields. For example, with 2
            // declared returns and 5 values, the rows are [0,1], [2,3] and [4], so RETURNS_CNT is
            // 3. If numParams is 0, no rows are built and RETURNS_CNT is 0.
            while (numParams > 0 && j < numRets)
            {
                // Each pass builds one result row of numParams values.

                parameter = Tuple.create ();

                // Process each return value.
                            
                for (i = 0; i < numParams; i++)
                {
                    if (j < numRets)
                    {
                        currParam = (AmiParameter) returns.elementAt(j);
                        paramName = currParam.getName ();
                        paramValue = currParam.getValue ();
                        // A null return value is sent as an empty string, because no null field is
                        // put in the row.
                        if (paramValue == null)
                        {
                            parameter.put(paramName, "");
                        }
                        else if (paramValue instanceof BigInteger)
                        {
                        	parameter.put(paramName, ((BigInteger)paramValue).toByteArray());
                        }
                        else 
                        {
                            DefaultTupleCodec.getInstance().putInTuple(parameter, paramName, paramValue);
                        }
                    }
                    j++;
                } // For each parameter in method spec

                replyMsg.put("RETURNS-" + k, parameter.serialize());
                k++;
            } // For each result row

            replyMsg.put("RETURNS_CNT", k);
        } // if returns supplied

        return replyMsg;
    } // newMethodInvokeReplyMsg (AmiMethodContext, AmiParameterList)

    /**
     * Build a method error reply AsTuple.
     * 
     * @param context
     *                Synchronous method context number to be returned.
     * @param errorText
     *                Method error text to be returned.
     * @return Constructed Tuple.
     */

    @Override
    public Tuple newMethodErrorReplyMsg (Integer context, String errorText) 
    throws Exception 
    {
        Tuple reply = Tuple.create();

        reply.put("ERROR", new Boolean (true));
        reply.put("ERROR_MSG", errorText);
        reply.put("CONTEXT", context);
        // An error reply still carries a RETURNS field, holding an empty serialized Tuple, so
        // receivers can read it without checking whether it exists.
        reply.put("RETURNS", Tuple.create().serialize());
        return reply;
    }

    /**
     * Checks the validity of a method specification.
     * 
     * @param inMethod
     *                AmiMethodInterface object that contains a complete method
     *                specification.
     * @exception AmiException
     *                    Invalid argument or duplicate method.
     */

    @Override
    public void checkMethodSpec (AmiMethodInterface inMethod) 
    throws AmiException 
    {
        String methodName = null;

        // The checks run in this order on purpose. The name check is the only one that rejects a
        // null method, and the type check has to come before the parameter-list check, which calls
        // equals on the type.
        methodName = _checkMethodNameSpec (inMethod);
        _checkMethodTypeSpec (inMethod);
        _checkMethodParamListSpec (inMethod);
        _checkMethodIndexName (inMethod);
    }

    //
    // ------------------------------------------------------------------------

    private String _checkMethodNameSpec (AmiMethodInterface inMethod)
    throws AmiException 
    {
        String methodName = null;
        AmiMethodList methodList = m_ami.getMethodList();
        AmiMethodInterface methodRef = null;
        Enumeration iterator = null;

        if (inMethod == null)
            throw new AmiException (4, "Invalid argument. Null AmiMethodInterface object specified."); 

        methodName = inMethod.getName();

        // Method must have name ...

        if (methodName == null) 
            throw new AmiException (4, "Invalid argument. Null AMI method name specified."); 

        // Names beginning with an underscore are rejected because that prefix is used by built-in
        // methods such as _startRepeatingMethod.
        if (methodName.equals(""))
            throw new AmiException (4, "Invalid argument. Zero-length AMI method name specified."); 

        // Method cannot start with an underscore ...

        if (methodName.startsWith("_"))
            throw new AmiException (4, 
            "Invalid argument. AMI method name specified, " + methodName + ", starts with an invalid character."); 

        // Method name must be unique ...

        iterator = methodList.elements();
        // Uniqueness is checked against the methods already in the session's list, so this check
        // has to run before the method is added.
        while (iterator.hasMoreElements())
        {
            methodRef = (AmiMethodInterface) iterator.nextElement();
            if (methodName.equals(methodRef.getName()))
                throw new AmiException (AmiErrors.AMI_INVALID_OPERATION_ERR, "Method name specified, " + methodName +
                ", has already been added to this AMI session."); 
        } // for each method

        return methodName;
   } // _checkMethodNameSpec (AmiMethodInterface)

    //
    // ------------------------------------------------------------------------

    private AmiMethodType _checkMethodTypeSpec (AmiMethodInterface method)
    throws AmiException 
    {
        String methodName = method.getName ();
        AmiMethodType methodType = method.getType();

        // Method must have a type ...

        if (methodType == null)
            throw new AmiException (4,
                    "No type specified for AMI method " + methodName + "."); 
   
        // Method type must be formally correct ...

        if (!methodType.equals (AmiConstants.METHOD_TYPE_INFO)
        &&  !methodType.equals(AmiConstants.METHOD_TYPE_ACTION)
        &&  !methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO))
            throw new AmiException (4,
                "Method type, "
                + methodType.toString ()
               + ", specified for AMI method, " + methodName   + ", is invalid."); 

        return methodType;
    } // _checkMethodTypeSpec (AmiMethodInterface)

    /**
     * Checks the index name(s) specified for the method.
     * 
     * @param inMethod
     *                AmiMethodInterface object containing the set of return
     *                parameters.
     * @exception AmiException
     *                    A specified index name does not belong to the return
     *                    parameter set of this method.
     */
    @Override
    public void _checkMethodIndexName (AmiMethodInterface inMethod) throws AmiException 
    {
        String methodName = inMethod.getName ();
        String[] indexName = inMethod.getIndexName ();

        if (indexName != null)
        {
            String thisIndex = null;

            for (int i = 0; i < indexName.length; i++)
            {
                // For each name, make sure that:
                //  (a) the name is nonempty, and
                //  (b) it is a return parameter.
                    
                thisIndex = indexName[i];
                // A null entry in the index array throws NullPointerException here. The builder,
                // by contrast, skips null entries.
                if (thisIndex.equals (""))
                    throw new AmiException (4,
                          "Zero-length index name specified for method " + methodName + ".");

                // This assumes getReturns() is non-null whenever index names are given. INFO-type
                // methods are already guaranteed to have returns, but for other types a null list
                // throws NullPointerException.
                AmiParameterList returns = inMethod.getReturns ();
                boolean pFound = false;
                AmiParameter paramRef = null;
                Enumeration iterator = null;
 
                iterator = returns.elements();
                while (iterator.hasMoreElements())
                {
                    paramRef = (AmiParameter) iterator.nextElement();
                    if (thisIndex.equals (paramRef.getName ()))
                    {
                        pFound = true;
                        break;
                    }
                } // for each method parameter

                if (!pFound)
                    throw new AmiException (4, "Index, " + thisIndex +
                ", specified for AMI method, " + methodName + ", is not a return parameter of this method."); 
            } // for each index name
            
        } // If index was specified.

    } // _checkMethodIndexName (AmiMethodInterface)

    private void
    _checkMethodParamListSpec (AmiMethodInterface inMethod) 
    throws AmiException 
    {
        String methodName = inMethod.getName();
        AmiMethodType methodType = inMethod.getType();
        AmiParameterList arguments = inMethod.getArguments ();
        AmiParameterList returns = inMethod.getReturns ();

        // If method has a declared input parameter list, all of its
        // parameters must have formally correct names and cannot be
        // duplicated.

        if (arguments != null)
            _checkAmiParameterListSpec (inMethod, arguments);

        // If method has a declared output parameter list, all of its
        // parameters must have formally correct names and cannot be
        // duplicated.

        if (returns != null)  
            _checkAmiParameterListSpec (inMethod, returns);

        // Methods of type METHOD_TYPE_INFO and METHOD_TYPE_ACTION_INFO
        // must have non-empty return parameter list declarations.

        if (methodType.equals(AmiConstants.METHOD_TYPE_INFO) || methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO))
        {
            // For INFO and ACTION_INFO methods, a missing returns list gives code 5001, while an
            // empty one gives code 4.
            if (returns == null)
                throw new AmiException (AmiErrors.AMI_INVALID_OPERATION_ERR, "No return parameter list specified for " +
                                methodType.toString() + " method, " + methodName + ".");

            if (returns.size() < 1)
                throw new AmiException (4,
                   "Empty return parameter list specified for " + methodType.toString() + " method" + ", " + methodName + "."); 
        } // trapping invalid return parameter list

    } // _checkMethodParamListSpec (AmiMethodInterface)

    /**
     * Checks each contained parameter specification and verifies that no two
     * have the same name.
     * 
     * @param inMethod
     *                Subject method.
     * @param inAmiParamList
     *                AmiParameterList object that contains a complete method
     *                parameter list specification.
     * @exception AmiException
     *                    Invalid argument or duplicate parameter.
     */

    private void 
    _checkAmiParameterListSpec (AmiMethodInterface inMethod, AmiParameterList inAmiParamList) 
    throws AmiException 
    {
        String methodName = inMethod.getName();
        Vector knownParamNames = new Vector ();
        Enumeration iterator = null;
        AmiParameter paramRef = null;
        String paramName = null;

        iterator = inAmiParamList.elements();

        // For each parameter in this method's parameter list ...
        // (a) make sure that its name is formally correct.
        // (b) make sure that no two parameters have the same name.

        while (iterator.hasMoreElements())
        {
            paramRef = (AmiParameter) iterator.nextElement();
            paramName = paramRef.getName();
            _checkAmiParameterSpec (methodName, paramRef);
            // Names are compared with exact, case-sensitive String equality. Each name is checked
            // for format before being checked for duplicates.
            if (knownParamNames.contains(paramName))
                throw new AmiException (AmiErrors.AMI_INVALID_OPERATION_ERR, "Duplicate parameter, " + paramName +
                                ", specified for AMI method, " + methodName); 

            knownParamNames.addElement(paramName);
        } // for each parameter

    } // _checkAmiParameterListSpec (AmiMethodInterface, AmiParameterList)

    /**
     * Checks a parameter specification.
     * 
     * @param inMethodName
     *                Subject method name.
     * @param inAmiParameter
     *                AmiParameter object that contains a complete method
     *                parameter specification.
     * @exception AmiException
     *                    Invalid argument.
     */

    private void 
    _checkAmiParameterSpec (String inMethodName, AmiParameter inAmiParameter) 
    throws AmiException 
    {
        String paramName = inAmiParameter.getName ();

        // Method parameter must have name ...

        if (paramName == null)
            throw new AmiException (4,
                    "Null parameter name specified for method " + inMethodName + "."); 

        // Method parameter cannot have zero-length name ...

        if (paramName.equals("")) 
            throw new AmiException (4,
                    "Zero-length parameter name specified for method " + inMethodName + "."); 

        // Verify that each parameter has a value, so that the upper layer
        // can assume at runtime that each parameter has a value to start
        // with.

        Object paramValue = inAmiParameter.getValue();
        // Every declared parameter has to carry a sample value. The reply builder uses that value
        // to choose an encoding, and the parser uses it to detect BigInteger.
        if (paramValue == null)
            throw new AmiException (4, "Parameter, " + paramName
                    + ", specified for AMI method, " + inMethodName  + ", has no value."); 

        // Method parameters must be correctly typed ...

        if (!(paramValue instanceof String)
        && !(paramValue instanceof Boolean)
        && !(paramValue instanceof Number))
            throw new AmiException (4, "Parameter, " + paramName
                + ", specified for AMI method, " + inMethodName
                + ", has invalid type. Type must be String, " + "Number, or Boolean class"); 

    } // _checkAmiParameterSpec (String, AmiParameter)

	/**
	 * This Object overload always returns null. The Tuple overload is the one that builds the
	 * heartbeat message.
	 */
	@Override
	public Object newHeartbeatMsg(Object heartbeatRequest) throws Exception
	{
		return null;
	}

};
