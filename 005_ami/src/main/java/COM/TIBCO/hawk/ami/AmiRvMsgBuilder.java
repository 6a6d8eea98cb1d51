/*
 * Builds the TibrvMsg payloads an AMI session sends (heartbeat, alert, stop, announce, method
 * descriptions and method replies) and checks a method specification against the session's
 * registered methods. Method descriptions nest: newMethodDescMsg calls newParameterListDescMsg for
 * each argument or return list, and that calls newChoicesDescMsg for any choice list. BigInteger
 * values always travel as byte arrays, and parameter descriptors mark them with VALUE_TYPE.
 * checkMethodSpec runs the name, type, parameter-list and index checks in that order and throws
 * AmiException at the first failure.
 */
package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains methods used by AmiSession to build TibrvMsg
 * objects out of user input values when processing
 * discover calls, method invocations, parameter checking.
 */
class AmiRvMsgBuilder {
    /**
     * The owning session, set once by the constructor; it supplies the trace object, the display
     * name and the registered method list used for duplicate-name checks.
     */
    private AmiSession m_ami = null;

    protected AmiRvMsgBuilder( AmiSession session ) {
	m_ami = session;
    }

    /**
     * @return TibrvMsg assembled heartbeat message
     */
    protected TibrvMsg newHeartbeatMsg( TibrvMsg m )
	throws TibrvException
    {
	TibrvMsg msg = new TibrvMsg();
	// Only an Integer CONTEXT is echoed back; any other value, or no CONTEXT at all, yields an
	// empty heartbeat message.
	Object o = m.get( "CONTEXT" );
	if ( o != null && o instanceof Integer ) {
	    msg.add( "CONTEXT", o );
	}
	return(msg);
    }

    protected TibrvMsg newAlertMsg(
        String alertType, String alertText,
        Integer alertId, String subjectStr )
	throws TibrvException {
	TibrvMsg msg = new TibrvMsg();
	msg.add( "TYPE", alertType );
	msg.add( "TEXT", alertText );
	msg.add( "ID", alertId );
	msg.add( "INBOX", subjectStr );
	return msg;
    }

    protected TibrvMsg newStopMsg( String subjectStr, boolean mask )
        throws TibrvException {
	TibrvMsg msg = new TibrvMsg();
	// The mask flag travels as the STOP field, next to the inbox subject.
	msg.add( "STOP", new Boolean(mask) );
	msg.add( "INBOX", subjectStr );
	return msg;
    }

    protected TibrvMsg newAnnounceMsg(
        String appName, String appHelp, String inbox, String amiVersion )
	throws TibrvException {
	TibrvMsg msg = new TibrvMsg();
	msg.add( "APP_NAME", appName );
	msg.add( "HELP", appHelp );
	msg.add( "INBOX", inbox );
	msg.add( "AMI_VERSION", amiVersion );
	// DISPLAY_NAME comes from the session itself rather than from the arguments.
	msg.add( "DISPLAY_NAME", m_ami.getDisplayName() );
	return msg;
    }

    /** 
     * mandatory fields: ERROR, ERROR_MSG, CONTEXT, and RETURNS
     */
    protected TibrvMsg newMethodDescMsg( AmiMethodList ml )
	throws TibrvException 
    {
	TibrvMsg returnsMsg = null;
	TibrvMsg msg = null;
	m_ami.getTrace();

	/**
	 * process method descriptions
	 */
	msg = new TibrvMsg();

	/**
	 * ERROR/ERROR_MSG elements: no error
	 */
	msg.add( "ERROR", new Boolean(false) );
	// An empty ERROR_MSG together with ERROR false marks a successful description reply, which
	// mirrors the shape of newMethodErrorReplyMsg.
	msg.add( "ERROR_MSG", "" );

	/**
	 * CONTEXT element
	 */
	msg.add( "CONTEXT", new Integer(0) );

	/**
	 * RETURNS element:
	 *
	 * ** process method descs/build returns TibrvMsg list
	 * ** one message per method
	 */
	for ( Enumeration e = ml.elements(); e.hasMoreElements(); ) {

	    //** allocate and fill in method descriptor field
	    returnsMsg = new TibrvMsg();
	    // Every element of the method list must be an AmiMethodInterface, or this cast throws
	    // ClassCastException.
	    AmiMethodInterface mi = (AmiMethodInterface)e.nextElement();
	    returnsMsg.add( "NAME", mi.getName() );

	    //** check arguments
	    AmiParameterList plist = mi.getArguments();
	    // A null or empty argument list leaves ARGUMENTS out entirely, so receivers see no field
	    // rather than an empty submessage; RETURNS below follows the same rule.
	    if ( plist != null ) {
		if ( plist.size() > 0 ) {
		    TibrvMsg argsMsg = newParameterListDescMsg( plist );
		    returnsMsg.add( "ARGUMENTS", argsMsg );
		}
	    }

	    //** check return values
	    AmiParameterList rlist = mi.getReturns();
	    if ( rlist != null ) {
		if ( rlist.size() > 0 ) {
		    TibrvMsg retnMsg = newParameterListDescMsg( rlist );
		    returnsMsg.add( "RETURNS", retnMsg );
		}
	    }

	    //** check index name
	    String[] name_index = mi.getIndexName();
	    String tmp = null;
	    // Each non-null index name is added as another field named INDEX; for example {"pid",
	    // null, "name"} gives two INDEX fields, in that order.
	    if ( name_index != null ) {
		for ( int i=0; i < name_index.length; i++ ) {
		    tmp = name_index[i];
		    if ( tmp == null ) continue;
		    returnsMsg.add( "INDEX", tmp );
		}
	    }
	
	    returnsMsg.add( "HELP", mi.getHelp() );
	    // The type is sent as its string form; _checkMethodTypeSpec rejects a null type when
	    // checkMethodSpec runs.
	    returnsMsg.add( "TYPE", (mi.getType()).toString() );
	    returnsMsg.add( "TIMEOUT", new Integer(mi.getTimeout()) );
	    // Only methods implementing AmiAsyncMethodInterface are described as SYNCHRONOUS false;
	    // all others are true.
	    if (mi instanceof AmiAsyncMethodInterface) {
	    	returnsMsg.add( "SYNCHRONOUS", new Boolean(false) );
	    } else {
		returnsMsg.add( "SYNCHRONOUS", new Boolean(true) );
	    }

	    //** add method descriptor to return list
	    msg.add( "RETURNS", returnsMsg );
	}
	// RETURNS repeats once per method, in list order; an empty method list yields only ERROR,
	// ERROR_MSG and CONTEXT.
	return(msg);
    }

    /**
     * Given a parameter list, build a field containing parameter
     * descriptors of the parameter values, choices, etc.
     */
    protected TibrvMsg newParameterListDescMsg(
        AmiParameterList plist ) throws TibrvException 
    {
        m_ami.getTrace();

	TibrvMsg msg = new TibrvMsg();
	String pname = null;
	String phelp = null;
	Object value = null;
	Object[] choices = null;
	TibrvMsg infoMsg = null;

        // Each parameter becomes one PARAMETER_DESCRIPTOR submessage holding NAME, HELP,
        // SAMPLE_VALUE and an optional choices field.
        for ( Enumeration e = plist.elements(); e.hasMoreElements(); ) {

            //** method parameters have 4 interesting parts: name, help,
            //** legal choices, and value
            infoMsg = new TibrvMsg();
            AmiParameter param = (AmiParameter)e.nextElement();
            pname = param.getName();
	    value = param.getValue();
            phelp = param.getHelp();
            infoMsg.add( "NAME", pname );
            infoMsg.add( "HELP", phelp );

	    //** we'll pass BigIntegers along in their byte array:
	    if ( value instanceof BigInteger ) {
		// toByteArray gives the big-endian two's-complement form, for example 256 becomes {0x01,
		// 0x00}; the VALUE_TYPE tag tells the receiver to rebuild a BigInteger.
		infoMsg.add( "SAMPLE_VALUE",
		    ((BigInteger)value).toByteArray() );

		//** tag the value so the byte[] can be turned back
		//** into a BigInteger
		infoMsg.add( "VALUE_TYPE",
		             "java.math.BigInteger" );
	    } else {
		infoMsg.add( "SAMPLE_VALUE", value );
	    }
	    
            //** some method parameters have legal value choices field
            //** we'd like a field containing one sub-field for each
            //** of the legal choices for the specific datatype,
	    //** eg. a TibrvMsg containing an entry name per integer

            choices = param.getLegalChoices();
            // Legal choices take precedence, and value choices are read only when getLegalChoices
            // returns null; the two are sent under different field names.
            if ( choices != null ) {
                TibrvMsg list = newChoicesDescMsg( value, choices );
		infoMsg.add( "LEGAL_VALUE_CHOICES", list );
            } else {
            	choices = param.getValueChoices();
            	if ( choices != null ) {
                    TibrvMsg list = newChoicesDescMsg( value, choices );
		    infoMsg.add( "VALUE_CHOICES", list );
            	}
	    }
            msg.add( "PARAMETER_DESCRIPTOR", infoMsg );
        }
	return(msg);
    }

    /**
     * Every choice is added under the empty field name, in array order. Whether choices are
     * converted to byte arrays depends on the sample value's type, so when the sample is a
     * BigInteger every choice must be one too, or the cast throws.
     */
    protected TibrvMsg newChoicesDescMsg( Object v, Object[] choices )
        throws TibrvException {
	TibrvMsg msg = new TibrvMsg();
	for ( int i=0; i < choices.length; i++ ) {
	    if ( v instanceof BigInteger ) {
		msg.add( "", ((BigInteger)choices[i]).toByteArray() );
	    } else {
		msg.add( "", choices[i] );
	    }
	}
	return(msg);
    }

    /**
     * @return TibrvMsg containing return values
     */
    protected TibrvMsg newMethodInvokeReplyMsg(
        AmiMethodContext mc, AmiParameterList params )
	throws TibrvException 
   {
	AmiParameter param = null;
	Vector vec = null;
	String pname = null;
	Object value = null;

	AmiMethodInterface method = mc.getMethod();
	Integer context = mc.getContext();
	// The declared return list fixes the row width: its size is the number of values grouped into
	// each RETURNS row.
	vec = method.getReturns();

	//** process messages
	int size = 0;
	int reply_size = 0;
	int i = 0;
	TibrvMsg fld = null;

	TibrvMsg msg = new TibrvMsg();
	Boolean bval = new Boolean( false );
	int newest = 0;

	//** the method may have no return list
	if ( vec != null ) {
	    reply_size = vec.size();
	}
	msg.add( "ERROR", bval );
	msg.add( "CONTEXT", context );

	//** group the values into one RETURNS message per row
	if ( params != null ) {
	    newest = 0;
	    size = params.size();
	    // The flat params list is cut into rows of reply_size values. With 2 returns and 5 values
	    // the rows hold values [0,1], [2,3] and [4], and the last row has one field. When
	    // reply_size is 0 the loop is skipped, so no rows are built.
	    while ( newest < size && reply_size > 0 ) {
		fld = new TibrvMsg();
		for ( i=0; i < reply_size; i++, newest++ ) {
		    // This guard lets a short final row stop early, while newest still advances past size
		    // so the outer loop ends.
		    if ( newest < size ) {
			param = (AmiParameter)params.elementAt(newest);
			pname = param.getName();
			value = param.getValue();

			//** note: getValue() returns java.lang.Object;
			//** therefore value's runtime class is a
			//** subclass of java.lang.Object
			if ( value == null ) {
			    // A null value is sent as an empty string, so the field is still present in the
			    // row.
			    fld.add( pname, "" );
			} else if (value instanceof BigInteger) {
			    // pass BigIntegers along as their byte[]
			    fld.add( pname,
				((BigInteger)value).toByteArray() );
			} else {
			    fld.add( pname, value );
			}
		    }
		}
		msg.add( "RETURNS", fld );
	    }
	} 
	return(msg);
    }

    protected TibrvMsg newMethodErrorReplyMsg(
        Integer mi_context, String errorText )
	throws TibrvException
    {
	TibrvMsg msg = new TibrvMsg();
	msg.add( "ERROR", new Boolean(true) );
	msg.add( "ERROR_MSG", errorText );
	msg.add( "CONTEXT", mi_context );
	// An empty RETURNS submessage is included so error replies carry the same four fields as
	// successful ones.
	msg.add( "RETURNS", new TibrvMsg() );
	return(msg);
    }

    /**
     * Does nothing when the add succeeded; otherwise it logs a warning naming the key, the value
     * and the value's class through the session trace.
     */
    private void _checkRvMsgAppend( boolean retn, String key, Object value ) {
	if ( retn == false ) {
	    AmiTraceInterface trace = m_ami.getTrace();
	    String warn = "TibrvMsg.add(" + key + "," + value.toString() + ")" +
		" of object class [" + (value.getClass()).getName() + "]" +
		" has failed";
	    trace.logAmi( warn );
	}
    }

    /**
     * The order matters: the name check rejects a null method before the later checks call
     * getName, and the type check rejects a null type before the parameter-list check calls
     * mtype.equals.
     */
    protected void checkMethodSpec( AmiMethodInterface method )
        throws AmiException {
        _checkMethodNameSpec( method );
        _checkMethodTypeSpec( method );
        _checkMethodParamListSpec( method );
        _checkMethodIndexName( method );
    }

    private String _checkMethodNameSpec( AmiMethodInterface method )
        throws AmiException {
        String name = null;
        AmiMethodInterface reg_method = null;
        Vector mlist = null;

        mlist = m_ami._getMethodList();

        if ( method == null ) {
            throw new AmiException(
                3,
                "Invalid argument. Null AmiMethodInterface object specified.");
        }

        name = method.getName();

        if ( name == null ) {
            throw new AmiException(
                4,
                "Invalid argument. Null AMI method name specified.");
        }
        if ( name.equals("") ) {
            throw new AmiException( 
                4,
                "Invalid argument. Zero-length AMI method name specified.");
        }
        // Names with a leading underscore are refused; the message parser gives underscore names
        // such as _startAsyncMethod special handling.
        if ( name.startsWith("_") ) {
            throw new AmiException( 
                4,
                "Invalid argument. AMI method name specified, "+
                name+", starts with an invalid character.");
        }

        // A name already in the session's method list fails with code 5001 rather than 4, so
        // callers can tell duplicates apart from malformed names.
        for ( Enumeration e = mlist.elements(); e.hasMoreElements(); ) {
            reg_method = (AmiMethodInterface)e.nextElement();
            if ( name.equals( reg_method.getName() ) ) {
                throw new AmiException( 5001,
                    "Method name specified, "+name+", has already been "+
                    "added to this AMI session." );
            }
        }
        return(name);
    }

    private AmiMethodType _checkMethodTypeSpec( AmiMethodInterface method )
        throws AmiException {
        String mname = method.getName();
        AmiMethodType mtype = method.getType();
        if ( mtype == null ) {
            throw new AmiException( 4,
                "No type specified for AMI method " + mname + "." );
        }
        // Only the three constants pass, compared with equals, so any other AmiMethodType instance
        // is rejected.
        if ( !mtype.equals(AmiConstants.METHOD_TYPE_INFO) &&
             !mtype.equals(AmiConstants.METHOD_TYPE_ACTION) &&
             !mtype.equals(AmiConstants.METHOD_TYPE_ACTION_INFO) ) {
            throw new AmiException( 4,
                "Method type, " + mtype.toString() + ", " +
                "specified for AMI method, " + mname + ", " +
                "is invalid." );
        }
        return(mtype);
    }

    protected void _checkMethodIndexName( AmiMethodInterface method )
        throws AmiException {
        String mname = method.getName();

        String[] ia = method.getIndexName();
        // Null entries in the index name array are ignored.
        if ( ia == null ) return;

        String ename = null;
        AmiParameterList pl = null;
        AmiParameter parm = null;

        for ( int i = 0; i < ia.length; i++ ) {
            ename = ia[i];

            // Null entries are skipped, which matches how newMethodDescMsg leaves them out of the
            // INDEX fields.
            if ( ename == null ) continue;

            if ( ename.equals("") ) {
                throw new AmiException( 4,
                    "Zero-length index name specified for method " +
                    mname + "." );
            }

            pl = method.getReturns();

            boolean found = false;

            // Linear search by name: an index "pid" passes only if some return parameter is named
            // "pid".
            for ( Enumeration e = pl.elements(); e.hasMoreElements(); ) {
                parm = (AmiParameter)e.nextElement();
                if ( ename.equals( parm.getName() ) ) {
                    found = true;
                    break;
                } 
            }

            if ( found == false ) {
                throw new AmiException( 4,
                    "Index, " + ename + ", specified for AMI method, " +
                    mname + ", is not a return parameter of this method." );
            }
        }
    }

    private void _checkMethodParamListSpec( AmiMethodInterface method )
        throws AmiException {
        String mname = method.getName();
        AmiMethodType mtype = method.getType();

        AmiParameterList arg_plist = method.getArguments();
        AmiParameterList ret_plist = method.getReturns();

        // Arguments and returns are checked as separate lists, so the same name may appear once in
        // each without counting as a duplicate.
        if ( arg_plist != null ) {
            _checkAmiParameterListSpec( method, arg_plist );
        }

        if ( ret_plist != null ) {
            _checkAmiParameterListSpec( method, ret_plist );
        }

        //**At least one return parameter for INFO and ACTION_INFO types*/
        if ( mtype.equals(AmiConstants.METHOD_TYPE_INFO) || 
             mtype.equals(AmiConstants.METHOD_TYPE_ACTION_INFO) ) {

            // INFO and ACTION_INFO methods need at least one return value, while ACTION methods
            // may have none; a missing list fails with 5001 and an empty one with 4.
            if ( ret_plist == null ) {
                throw new AmiException( 5001,
                "No return parameter list specified for " + 
                mtype.toString() + " method, " + mname + "." );
            } else if ( ret_plist.size() < 1 ) {
                throw new AmiException( 4,
                "Empty return parameter list specified for " + 
                mtype.toString() + " method, " + mname + "." );
            }
        }
    }

    private void _checkAmiParameterListSpec( 
        AmiMethodInterface method, AmiParameterList pl )
        throws AmiException {
        String mname = method.getName();
        String parm_name = null;

        // Names seen so far in this one list; Vector.contains compares with equals, so each
        // parameter is checked against all earlier ones.
        Vector keylist = new Vector();

        AmiParameter parm = null;
        
        for ( Enumeration e = pl.elements(); e.hasMoreElements();) {

            parm = (AmiParameter)e.nextElement();
            parm_name = parm.getName();

            // The per-parameter check runs first, so a null or empty name is rejected before the
            // duplicate test.
            _checkAmiParameterSpec( mname, parm );

            if ( keylist.contains( parm_name ) ) {
                throw new AmiException( 5001,
                "Duplicate parameter, " + parm_name +
                ", specified for AMI method, " + mname );
            }

            keylist.addElement( parm_name );
        }
    }

    /**
     * Parameter name can't be null or zero-length; parameter
     * value can be anything, so long as it is a String, Boolean,
     * or Number and not null.
     */
    private void _checkAmiParameterSpec( String m, AmiParameter p )
        throws AmiException {
        String method_name = m;
        AmiParameter parm = p;

        String parm_name = parm.getName();
        if ( parm_name == null ) {
            throw new AmiException(
                4,
                "Null parameter name specified for method " +
                method_name + "." );
        } else if ( parm_name.equals("") ) {
            throw new AmiException(
                4,
                "Zero-length parameter name specified for method " +
                method_name + "." );
        }

        // A sample value is required because builders send it as SAMPLE_VALUE and use its class to
        // decide how to encode values and choices.
        Object o = parm.getValue();
        if ( o == null ) {
            throw new AmiException(
                4,
                "Parameter, " + parm_name + ", " +
                "specified for AMI method, " + method_name + ", " +
                "has no value." );
        }

        // BigInteger is a Number, so it passes here, which is why the builder methods convert it
        // to a byte array.
        if ( !(o instanceof String) && 
             !(o instanceof Boolean) &&
             !(o instanceof Number) ) {
            throw new AmiException(
                4,
                "Parameter, " + parm_name + ", " +
                "specified for AMI method, " + method_name + ", " +
                "has invalid type. Type must be String, Number, " +
                "or Boolean class" );
        }
    }
}
