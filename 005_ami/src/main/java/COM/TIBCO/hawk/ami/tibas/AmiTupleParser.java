package COM.TIBCO.hawk.ami.tibas;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.as.space.Tuple;

import java.math.BigInteger;
import java.util.Enumeration;

/**
* A class that parses AmiTuples.
 */

public class AmiTupleParser
{
    private AmiSession       m_ami = null;

    public AmiTupleParser(AmiSession ami)
    {
        m_ami = ami;
    }
    
   /**
    * Checks a method invocation Tuple for validity.
    * 
    * @param methodMsg
    *                Tuple returned from an AMI client in which resides the name
    *                of the desired method and its arguments.
    * @throws AmiException
    *                 Thrown if any part of method Tuple is invalid.
    * @throws Exception
    *                 Thrown if the AmiSession is not correctly initialized, or
    *                 if an expected value was not found.
    */
    public void 
    checkMethodMsg (Tuple methodMsg) 
    throws AmiException, Exception 
    {
        Object msgField = null;       // Generic for any type of message field ...
        String methodName = null;

        methodName = _checkMethodNameField (methodMsg);

        // The method Tuple context field must exist. Its value must be
        // formally correct.

        msgField = methodMsg.get("CONTEXT");
        if (msgField == null || !(msgField instanceof Integer))
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                    "Method [" + methodName + "] has no valid method context"); 
         
        // The method Tuple arguments field must exist only if values exist.

        msgField = Tuple.create ();
        ((Tuple)msgField).deserialize(methodMsg.getBlob("ARGUMENTS"));
        if (msgField == null || !(msgField instanceof Tuple))
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                    "Method [" + methodName + "] has no valid ARGUMENTS field type or value"); 
         
        // The method Tuple type field must exist. Its value must be
        // formally correct.

        msgField = methodMsg.get("TYPE");
        if (msgField == null || !(msgField instanceof String))
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                    "Method [" + methodName + "] does not contain method TYPE specification"); 
        else 
        {
            String typeName = (String)msgField;
            if (!typeName.equals(AmiConstants.METHOD_TYPE_INFO.toString()) &&
                !typeName.equals(AmiConstants.METHOD_TYPE_ACTION.toString()) &&
                !typeName.equals(AmiConstants.METHOD_TYPE_ACTION_INFO.toString()))
                throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method [" + methodName + "] contains illegal type string [" +
                typeName + "]"); 
        }

        // The method Tuple parameter index field must exist only if it
        // is defined. Its value must be formally correct.

        msgField = methodMsg.get("INDEX");
        // INDEX is optional, but when it is present it must be a non-empty String.
        if (msgField != null)
        {
            if (!(msgField instanceof String))
                throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                    "Method [" + methodName + "] contains invalid parameter index type"); 
            else
            {
                String indexName = (String)msgField;
                if (indexName.length() < 1)
                    throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                        "Method [" + methodName + "] contains invalid parameter index name"); 
            }
        } // if index is contained within method message

        return;

    } // checkMethodMsg ()

   /**
    * Verifies the integrity of a sychronous method invocation repeating methodTuple object.
    * 
    * @param methodMsg
    *                AS tuple containing a name and argument set to be invoked.
    * @throws AmiException
    *                 Thrown if any part of repeating method invocation Tuple is
    *                 invalid.
    * @throws Exception
    */
    public void 
    checkRepeatingMethod (Tuple methodMsg) 
    throws AmiException, Exception 
    {
        Object      msgField = null;       // Generic for any type of message field ...
        String      methodName = null;

        methodName = _checkMethodNameField (methodMsg);

        // The method tuple arguments field must exist only if values exist.

        msgField = Tuple.create ();
        ((Tuple)msgField).deserialize(methodMsg.getBlob("ARGUMENTS"));
        if (msgField != null && msgField instanceof Tuple)
        {
        	Tuple arg = (Tuple)msgField;
        	// Only _startRepeatingMethod and _stopRepeatingMethod get their fields checked. Any
        	// other name passes as soon as ARGUMENTS deserializes.
        	if(methodName.equals("_startRepeatingMethod"))
        	{
        	  msgField = arg.get("INTERVAL");
        	  if (msgField == null || !(msgField instanceof Integer))
        	  {
        	      throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid INTERVAL field type or value"); 
        	  }
        	 
        	  msgField = arg.get("REPEAT_COUNT");
        	  if (msgField == null || !(msgField instanceof Integer))
        	  {
        	      throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid REPEAT_COUNT field type or value"); 
        	  }
        	 
        	  msgField = Tuple.create();
        	  ((Tuple)msgField).deserialize(arg.getBlob("METHOD"));
        	  if (msgField == null || !(msgField instanceof Tuple))
        	  {
        	      throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid METHOD field type or value"); 
        	  }
        	  
        	  Tuple invokeMethodMsg = (Tuple)msgField;
        	  // check the  method message contained in "METHOD" field:
        	  checkMethodMsg(invokeMethodMsg);
        	 
        	}
        	else if(methodName.equals("_stopRepeatingMethod"))
        	{
        	  msgField= arg.get("REPLY_SUBJECT");
        	  if(msgField == null || !(msgField instanceof String))
        	  {
        	      throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid REPLY_SUBJECT field type or value"); 
        	     
        	  }
        	  msgField = arg.get("CONTEXT");
        	  if(msgField == null || !(msgField instanceof Integer))
        	  {
        	      throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid CONTEXT field type or value"); 
        	     
        	  }
        	 
          }
        	 
        }
        else
        {
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
        	              "Method [" + methodName + "] has no valid ARGUMENT type or value"); 
        }

    } // checkRepeatingMethod ()

   /**
    * Verifies the integrity of a method invocation Tuple .
    * 
    * @param methodMsg
    *                AS Tuple containing a name and argument set to be invoked.
    * @throws AmiException
    *                 Thrown if any part of async method invocation Tuple is
    *                 invalid.
    * @throws Exception
    */
    public void 
    checkAsyncMethod (Tuple methodMsg) 
    throws AmiException, Exception 
    {
        Object       msgField = null;       // Generic for any type of message field ...
        String       methodName = null;

        methodName = _checkMethodNameField (methodMsg);

        // The method tuple arguments field must exist only if values exist.

        msgField = Tuple.create ();
        ((Tuple)msgField).deserialize(methodMsg.getBlob("ARGUMENTS"));
        if (msgField != null && msgField instanceof Tuple)
        {
            Tuple arg = (Tuple)msgField;
            // Only _startAsyncMethod and _stopAsyncMethod have their arguments inspected. The
            // DURATION value is checked for type but is not used after that.
            if(methodName.equals("_startAsyncMethod"))
            {
                msgField = arg.get("DURATION");
                if (msgField == null || !(msgField instanceof Integer))
                {
                    throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                            "Method [" + methodName + "] has no duration or its type is not Integer"); 
                }
                
                Integer duration = (Integer)msgField;
                
                msgField = Tuple.create();
                ((Tuple)msgField).deserialize(arg.getBlob("METHOD"));
                if (msgField == null || !(msgField instanceof Tuple))
                {
                    throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                            "Method [" + methodName + "] has no method or its type is not of Tuple"); 
                }
                
                Tuple methodField = (Tuple)msgField;
                // check the contained method message in "METHOD" message
                checkMethodMsg (methodField);
            }
            else if(methodName.equals("_stopAsyncMethod"))
            {
                msgField= arg.get("REPLY_SUBJECT");
                if(msgField == null || !(msgField instanceof String))
                {
                    throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                            "Method [" + methodName + "] has no reply subject or its type is not of String"); 
                    
                }
                
                msgField = arg.get("CONTEXT");
                if(msgField == null || !(msgField instanceof Integer))
                {
                    throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                            "Method [" + methodName + "] has no context or its type is not of Integer"); 
                  
                }
                
            }
            
        }
        else
        {
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method [" + methodName + "] has no arguments or its type is not of Tuple"); 
        }
        

    }

   /**
    * Given a Tuple that represents a correctly structured Tuple of actual method 
    * arguments, returns a correctly structured AmiParameterList that can be used to
    * invoke the named method.
    * 
    * @param method
    *                The subject method. The method that is to be invoked as part
    *                of this call.
    * @param paramListMsg
    *                A Tuple containing the list of parameters and values to
    *                help compose the AmiParameterList.
    * @return Pointer to the newly-created AmiParameterList.
    * @throws Exception
    *                 Thrown if the AmiSession is not correctly initialized, or
    *                 if an expected value was not found.
    */

    public AmiParameterList 
    newParamListFromTuple (AmiMethodInterface method, Tuple paramListMsg) 
    throws Exception 
    {
        AmiTraceInterface trace = m_ami.getTrace ();
        AmiParameterList inParamList = method.getArguments();
        AmiParameterList args = new AmiParameterList ();
        Enumeration iterator = null;

        // If the method declares no arguments or no Tuple is given, the result is an empty list.
        // Otherwise the result follows the declared order and drops any fields in the Tuple that
        // were not declared.
        if (inParamList != null && paramListMsg != null)
        {
            iterator = inParamList.elements();

            // For each argument specified for this method,
            // attach its (correctly-typed) value to the
            // AmiParameter object.

            while (iterator.hasMoreElements())
            {
                AmiParameter currParam = (AmiParameter) iterator.nextElement();
                String name = currParam.getName();
                String help = currParam.getHelp ();
                Object value = null;
                AmiParameter newParam = null;

                value = paramListMsg.get(name);

                // A missing argument is not treated as an error. It is logged at trace level 16,
                // and the parameter is added with a null value.
                if (value == null && trace.isLevelOn (AmiTraceInterface.AMI_AMI))
                    trace.log (AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + "AS Tuple contains"
                                + " null value for parameter, " + name + ", of method, " + method.getName() + ".");
                
                // If the declared sample value is a BigInteger, the received field has to be the
                // byte array written by the builder. Any other type causes a ClassCastException.
                if(value != null && currParam.getValue() instanceof BigInteger)
                {
                    BigInteger theBiginteger = new BigInteger((byte[])value);
                    newParam = new AmiParameter (name, help, theBiginteger);
                }
                else
                {
                    newParam = new AmiParameter (name, help, value);
                }

                args.addElement(newParam);
                
            } // for each parameter in method spec

        } // if method specifies parameters

        return args;

    }

    //
    // ------------------------------------------------------------------------

   /**
    * Gets the name of the method as specified by the provided method invocation
    * Tuple.
    * 
    * @param methodMsg
    *                Tuple containing a name and argument set to be invoked.
    * @throws AmiException
    *                 Thrown if the method Tuple does not have a name field, or
    *                 the value found is invalid.
    * @throws Exception
    *                 Thrown if the AmiSession is not correctly initialized, or
    *                 if an expected value was not found.
    */

    private String 
    _checkMethodNameField (Tuple methodMsg) 
    throws AmiException, Exception 
    {
        Object msgField = null;       // Generic for any type of message field ...
        String methodName = null;

        if (methodMsg == null)
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method invocation Tuple is null");

        msgField = methodMsg.get("NAME");
        if (msgField == null || !(msgField instanceof String))
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method invocation Tuple has no valid NAME field type or value"); 

        methodName = (String) msgField;
        if (methodName.length() < 1)
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Invalid method name (empty string)"); 

        return methodName;

    } // _checkMethodNameField (Tuple)

};
