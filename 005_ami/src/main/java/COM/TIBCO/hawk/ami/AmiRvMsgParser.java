package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Checks incoming invocation messages and turns their fields back into AmiParameter values. Every
 * structural failure found by the check methods is reported as AmiException code 5002.
 */
class AmiRvMsgParser {
    private AmiSession m_ami = null;

    protected AmiRvMsgParser( AmiSession ami ) {
	m_ami = ami;
    }

    /**
     * Check some of the criterias of a legal method invocation.  If the
     * structure is found to be illegal(missing some required fields),
     * an AmiException is thrown.
     * <p>
     * @param msgRv Tibco Rv's predefined message format for encapsulating
     *        data.
     * <p>
     * @exception AmiException is thrown to indicate the method call is not
     *            a legal one.
     * <p>
     * @exception TibrvException is thrown if a field cannot be read
     *            from the TibrvMsg structure.
     * @example
       <pre>
       checkMethodMsg(tibrvmsg);   //check some of the criterias for
                                   //a legal method
       </pre>
     */
    protected void checkMethodMsg( TibrvMsg msgRv )
        throws AmiException, TibrvException {
        String name = null;

        // check for NAME field type
        name = _checkMethodNameField( msgRv );

        // Check to see if there is a CONTEXT field and the 
        // associated value.  If not throw an exception...
        Object o = msgRv.get( "CONTEXT" );
        // CONTEXT must be an Integer. A CONTEXT of any other type is treated as missing.
        if( (o == null) || (!(o instanceof Integer)) ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Method [" + name + "] has no valid method context");
        }

        // Check to see if there is an ARGUMENTS field and the 
        // associated value.  If not throw an exception...
        o = msgRv.get( "ARGUMENTS" );
        // ARGUMENTS must be present as a nested message even when the method takes no arguments.
        if( (o == null) || (!(o instanceof TibrvMsg)) ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Method [" + name + "] has no valid ARGUMENTS field type or value");
        }

        // TYPE is optional; a missing or non-String TYPE is not checked, and an
        // unknown type string is reported as illegal...
        o = msgRv.get( "TYPE" );
        if( (o != null) && (o instanceof String) ) {
            String typeString = (String)o;
            if( !typeString.equals( AmiConstants.METHOD_TYPE_INFO.toString() ) &&
                !typeString.equals( AmiConstants.METHOD_TYPE_ACTION.toString() ) &&
                !typeString.equals( AmiConstants.METHOD_TYPE_ACTION_INFO.toString() ) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] contains illegal type string [" + typeString + "]");
            }
        }

        // According to spec index is an optional field therefore
        // the absence of an INDEX field is ok...
        o = msgRv.get( "INDEX" );
        // INDEX is optional, but when it is present it must be a non-empty String.
        if( o != null ) {
            if( !(o instanceof String) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] contains invalid parameter index type");
            }
            String tmp = (String)o;
            if( tmp.length() < 1 ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] contains invalid parameter index name");
            }
        }
    }

    /**
     * Validate that a respective "repeating" methods(ie. "startrepeatingmethod" or
     * "stoprepeatingmethod") meets the basic required fields specified for those
     * type of operations...
     * <p>
     * @param msgRv Tibco Rv's predefined message format for encapsulating
     *        data.
     * <p>
     * @exception AmiException is thrown to indicate the method call is not
     *            a legal one.
     * <p>
     * @exception TibrvException is thrown if a field cannot be read
     *            from the TibrvMsg structure.
     * @example
       <pre>
       checkRepeatingMethod(tibrvmsg);   //validate the correct fields are being
                                         //passed with the repeating method.
       </pre>
     */
    protected void checkRepeatingMethod( TibrvMsg msgRv )
        throws AmiException, TibrvException {

        String name = null;
        Object o = null;

        // check for NAME field type
        name = _checkMethodNameField( msgRv );

        // Check to see if there is an ARGUMENTS field and the 
        // associated value.  If not throw an exception...
        o = msgRv.get( "ARGUMENTS" );
        if( (o == null) || (!(o instanceof TibrvMsg)) ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Method [" + name + "] has no valid ARGUMENT type or value");
        }

        // Only the two names below get extra checks. Any other name passes once NAME and ARGUMENTS
        // are valid.
        TibrvMsg msgArguments = (TibrvMsg)o;

        // check to see if the method is the "startrepeatingmethod"...
        if (name.equals("_startRepeatingMethod")) {
            // Check to see if there is an INTERVAL field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = msgArguments.get( "INTERVAL" );
            // A start request needs Integer INTERVAL and REPEAT_COUNT fields and a nested METHOD
            // message that must itself pass checkMethodMsg. The values are not range-checked here.
            if( (o == null) || (!(o instanceof Integer)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no valid INTERVAL field type or value");
            }

            // Check to see if there is an REPEAT_COUNT field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = msgArguments.get( "REPEAT_COUNT" );
            if( (o == null) || (!(o instanceof Integer)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no valid REPEAT_COUNT field type or value");
            }

            // Check to see if there is an METHOD field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = msgArguments.get( "METHOD" );
            if( (o == null) || (!(o instanceof TibrvMsg)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no valid METHOD field type or value");
            }

            // be sure that the method TibrvMsg has the correct fields...
            checkMethodMsg( (TibrvMsg)o );

        // check to see of the method is the "stoprepeatingmethod"...
        } else if (name.equals("_stopRepeatingMethod")) {
            // Check to see if there is an REPLY_SUBJECT field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = msgArguments.get( "REPLY_SUBJECT" );
            // A stop request identifies the running method by REPLY_SUBJECT and CONTEXT, and both
            // are required.
            if( (o == null) || (!(o instanceof String)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no valid REPLY_SUBJECT field type or value");
            }

            // Check to see if there is an CONTEXT field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = msgArguments.get( "CONTEXT" );
            if( (o == null) || (!(o instanceof Integer)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no valid CONTEXT field type or value");
            }
        }
    }

    /**
     * Validate that a respective "async" methods(ie. "startAsyncmethod" or
     * "stopAsyncmethod") meets the basic required fields specified for those
     * type of operations.
     * <p>
     * @param msgRv Tibco Rv's predefined message format for encapsulating
     *        data.
     * <p>
     * @exception AmiException is thrown to indicate the method call is not
     *            a legal one.
     * <p>
     * @exception TibrvException is thrown if a field cannot be read
     *            from the TibrvMsg structure.
     * @example
       <pre>
       checkAsyncMethod(tibrvmsg);   //validate the correct fields are being
                                     //passed with the async method.
       </pre>
     */
    protected void checkAsyncMethod( TibrvMsg msgRv )
        throws AmiException, TibrvException {

        String name = null;
        Object o = null;

        //check for NAME field type
        name = _checkMethodNameField( msgRv );

        // Check to see if there is an ARGUMENTS field in the 
        // msgRv and the associated value.  If not throw an exception...
        o = msgRv.get( "ARGUMENTS" );
        if( (o == null) || (!(o instanceof TibrvMsg)) ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Method [" + name + "] has no arguments or its type is not of TibrvMsg");
        }

        // This has the same shape as checkRepeatingMethod: only _startAsyncMethod and
        // _stopAsyncMethod get further checks. A start request needs an Integer DURATION.
        TibrvMsg m = (TibrvMsg)o;

        // check to see if the method is the "startasyncmethod"...
        if (name.equals("_startAsyncMethod")) {

            // Check to see if there is an DURATION field in the ARGUMENTS msg 
            // and the associated value.  If not throw an exception...
            if( (o = m.get("DURATION")) == null || 
                !(o instanceof Integer) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no duration or its type is not Integer");
            }

            // Check to see if there is an METHOD field in the ARGUMENT msg 
            // and the associated value.  If not throw an exception...
            o = m.get( "METHOD" );
            // The nested METHOD is validated with checkMethodMsg, so it too needs NAME, CONTEXT
            // and ARGUMENTS.
            if( (o == null) || (!(o instanceof TibrvMsg)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                  "Method [" + name + "] has no method or its type is not of TibrvMsg");
            }

            // be sure that the method TibrvMsg has the correct fields...
            checkMethodMsg( (TibrvMsg)o );

        // check to see of the method is the "stopasyncmethod"...
        } else if (name.equals("_stopAsyncMethod")) {

            // Check to see if there is an REPLY_SUBJECT field in the ARGUMENTS msg 
            // and the associated value.  If not throw an exception...
            o = m.get( "REPLY_SUBJECT" );
            if( (o == null) || (!(o instanceof String)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method [" + name + "] has no reply subject or its type is not of String");
            }

            // Check to see if there is an CONTEXT field in the ARGUMENTS msg 
            // and the associated value.  If not throw an exception...
            o = m.get( "CONTEXT" );
            if( (o == null) || (!(o instanceof Integer)) ) {
                throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
                "Method [" + name + "] has no context or its type is not of Integer");
            }
        }
    }

    /**
     * Builds one parameter per declared argument, in declared order, from the same-named fields of
     * msgRv. It returns an empty list when the method has no arguments or msgRv is null.
     */
    protected AmiParameterList newParamListFromRvMsg(
        AmiMethodInterface method, TibrvMsg msgRv )
	throws TibrvException {

	AmiTraceInterface trace = m_ami.getTrace();

        Vector plist = method.getArguments();
        AmiParameterList params = new AmiParameterList();
        AmiParameter param = null;
        BigInteger bval = null;

        Object o = null;
        String method_name = null;

        if ( plist != null && msgRv != null ) {
            for ( Enumeration e = plist.elements(); e.hasMoreElements(); ) {
		param = (AmiParameter)e.nextElement();
		String param_name = param.getName();
        	String param_help = param.getHelp();
		AmiParameter repl = null;
		bval = null;

                // A missing field is not an error. The parameter is still added with a null value,
                // so positions keep matching the declared arguments.
                o = msgRv.get( param_name );
                if ( o == null && trace.isLevelOn(AmiTraceInterface.AMI_AMI) ) {
                    method_name = method.getName();
		    trace.log (AmiTraceInterface.AMI_AMI, 
			Thread.currentThread().getName() +
			"RVMsg contains null value for parameter, " +
			param_name + ", of method, " + method_name + ".");
                }

		// The declared sample value decides the decoding. For a BigInteger argument the field must
		// hold the byte array written by toByteArray, so {0x01, 0x00} gives 256.
		if ( o != null && param.getValue() instanceof BigInteger ) {
		    bval = new BigInteger( (byte[])o );
		    repl = new AmiParameter( param_name, param_help, bval );
		} else {
		    repl = new AmiParameter( param_name, param_help, o );
		}
                params.addElement( repl );
	    }
	}
	return(params);
    }

    /**
     * This is the shared first step of every check. The returned name is always a non-empty
     * String.
     */
    private String _checkMethodNameField( TibrvMsg msgRv ) throws AmiException, TibrvException {
        String name = null;
        Object o = null;

        // check for env TibrvMsg
        if( msgRv == null ) {
            throw new AmiException (AmiErrors.AMI_METHOD_FORMAT_ERR,
            "Method invocation TibrvMsg is null");
        }

        // check to see if there is a NAME field and the 
        // associated value.  If not throw an exception...
        o = msgRv.get( "NAME" );
        if( (o == null) || (!(o instanceof String)) ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Method invocation TibrvMsg has no valid NAME field type or value");
        }

        name = (String)o;
        if( name.length() < 1 ) {
            throw new AmiException ( AmiErrors.AMI_METHOD_FORMAT_ERR,
              "Invalid method name (empty string)");
        }

        return name;
    }
}
