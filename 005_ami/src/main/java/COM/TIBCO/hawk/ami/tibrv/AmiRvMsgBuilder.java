package COM.TIBCO.hawk.ami.tibrv;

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
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * TibrvMsg processing methods supporting the operations of an AMI session
 */
public class AmiRvMsgBuilder implements AmiMsgBuilder {

    /**
     * Every message this builder returns is a new TibrvMsg. The session supplies the trace, the
     * display name and the list of registered methods.
     */
    private AmiSession m_ami = null;

    /**
     * Creates a new AmiMsgBuilder to support an AMI session.
     */
    protected AmiRvMsgBuilder(AmiSession inAmiSession) {

	super();
	m_ami = inAmiSession;
    }

    /**
     * Creates new default heartbeat reply message.
     *
     * @param heartbeatRequest heartbeat request message from client process
     *
     * @return reply message containing default fields
     *
     * @exception TibrvException if new heartbeat message cannot be created
     *
     */
    protected TibrvMsg newHeartbeatMsg(TibrvMsg heartbeatRequest)
					throws TibrvException {

	// The heartbeat reply carries no fields of its own. Its only content is the CONTEXT echoed
	// from the request.
	TibrvMsg heartbeat = new TibrvMsg();
	Object context =
		    heartbeatRequest.get("CONTEXT");
	// Only an Integer CONTEXT is copied back. A missing CONTEXT, or one of another type, yields a
	// reply with no fields at all.
	if (context != null && context instanceof Integer) {
	    heartbeat.add("CONTEXT", context);
	}

	return heartbeat;
    }

    /**
     * Creates new AMI alert message.
     *
     * @param inType  type of alert to be created
     *
     * @param inText   alert text to be included in message
     *
     * @param inId     alert ID
     *
     * @param inListenSubject agent's Rendezvous listener subject
     *
     * @return AMI alert message
     *
     * @exception TibrvException if new AMI alert message cannot be created
     *
     */
    @Override
    public TibrvMsg newAlertMsg(String inType,
					String inText,
					    Integer inId,
						String inListenSubject)
						throws TibrvException {

	TibrvMsg alertMsg = new TibrvMsg();
	alertMsg.add("TYPE", inType);
	alertMsg.add("TEXT", inText);
	alertMsg.add("ID", inId);
	alertMsg.add("INBOX", inListenSubject);
	return alertMsg;
    }

    /**
     * Creates new AMI STOP message.
     *
     * @param inListenSubject agent's Rendezvous listener subject
     *
     * @param inStop value of the STOP field
     *
     * @return AMI STOP message
     *
     * @exception TibrvException if new AMI STOP message cannot be created
     *
     */
    @Override
    public TibrvMsg newStopMsg(String  inListenSubject,
					boolean inStop)
						throws TibrvException {

	TibrvMsg stopMsg = new TibrvMsg();
	stopMsg.add("STOP", new Boolean(inStop));
	stopMsg.add("INBOX", inListenSubject);
	return stopMsg;
    }


    /**
     * Creates new AMI announcement message.
     *
     * @param inAmiName AMI name for monitored object
     *
     * @param inHelpText text describing AMI
     *
     * @param inSubject listener subject
     *
     * @param inVersion AMI version
     *
     * @return AMI announcement message
     *
     * @exception TibrvException if new announcement message cannot be created
     *
     */
    @Override
    public TibrvMsg newAnnounceMsg(String inAmiName,
					String inHelpText,
					    String inSubject,
						String inVersion)
						throws TibrvException {

	TibrvMsg msg = new TibrvMsg();
	msg.add("APP_NAME", inAmiName);
	msg.add("HELP", inHelpText);
	msg.add("INBOX", inSubject);
	msg.add("AMI_VERSION", inVersion);
	// The display name is read from the session each time an announcement is built, not passed in
	// by the caller.
	msg.add("DISPLAY_NAME", m_ami.getDisplayName());
	return msg;
    }


    /**
     * Builds the description message for each registered AMI method.
     *
     * @param methodList AMI's list of registered methods
     *
     * @return list of message describing each method
     *
     * @exception TibrvException if new method description message cannot be created
     *
     */
    @Override
    public TibrvMsg newMethodDescMsg(AmiMethodList methodList)
					throws TibrvException {

	AmiMethodInterface currMethod = null;
	String methodName = null;
	AmiParameterList inParamList = null;
	AmiParameterList outParamList = null;
	Enumeration iterator = null;
	AmiTraceInterface trace = m_ami.getTrace();

	// This header uses the same ERROR / ERROR_MSG / CONTEXT layout as a successful invocation
	// reply. The method descriptions then follow as RETURNS fields.
	TibrvMsg msg = new TibrvMsg();
	msg.add("ERROR", new Boolean(false));
	msg.add("ERROR_MSG", "");
	msg.add("CONTEXT", new Integer(0));

	iterator = methodList.elements();
	while (iterator.hasMoreElements()) {
	    TibrvMsg descMsg = new TibrvMsg();
	    currMethod = (AmiMethodInterface) iterator.nextElement();
	    methodName = currMethod.getName();
	    descMsg.add("NAME", methodName);

	    inParamList = currMethod.getArguments();
	    // A null or empty argument list adds no ARGUMENTS field at all, rather than an empty
	    // submessage. RETURNS below follows the same rule.
	    if (inParamList != null) {
		if (inParamList.size() > 0) {
		    descMsg.add("ARGUMENTS",
			newParameterListDescMsg(inParamList));
		}
	    }
	    outParamList = currMethod.getReturns();
	    if (outParamList != null) {
		if (outParamList.size() > 0) {
		    descMsg.add("RETURNS",
			newParameterListDescMsg(outParamList));
		}
	    }
	    String[] indexNames = currMethod.getIndexName();
	    String thisIndex = null;
	    // Each non-null index name becomes its own INDEX field, in array order. A method with two
	    // index names therefore carries two INDEX fields. Null entries are skipped.
	    if (indexNames != null) {
		for (int i=0; i<indexNames.length; i++) {
		    thisIndex = indexNames[i];
		    if (thisIndex != null) {
			descMsg.add("INDEX", thisIndex);
		    }
		}
	    }
	    descMsg.add("HELP",
			currMethod.getHelp());
	    descMsg.add("TYPE",
			currMethod.getType().toString());
	    //
	    // Timeout is a method attribute
	    //
	    descMsg.add("TIMEOUT", new Integer(currMethod.getTimeout()));
	    //
	    // Add synchronous or asynchronous
	    //
	    if (currMethod instanceof AmiAsyncMethodInterface) {
                descMsg.add("SYNCHRONOUS", new Boolean(false));
	    }else {
		descMsg.add("SYNCHRONOUS", new Boolean(true));
	    }

	    // Every method description is added under the same field name RETURNS. A TibrvMsg keeps
	    // repeated names, so a session with 3 methods yields 3 RETURNS submessages in method-list
	    // order.
	    msg.add("RETURNS", descMsg);
	}
	return msg;
    }

    /**
     * Constructs a TibrvMsg representing a list of arguments or return
     * values available to a client invoking an AMI method.
     *
     * @param args list of parameters to be described in TibrvMsg
     *
     * @return TibrvMsg describing argument or return values
     *
     * @exception TibrvException if new AMI parameter list description message
     *					cannot be created
     *
     */
    @Override
    public TibrvMsg newParameterListDescMsg(
				    AmiParameterList args)
					throws TibrvException {

	AmiTraceInterface trace = m_ami.getTrace();

	TibrvMsg argsDescMsg = new TibrvMsg();
	java.util.Enumeration iterator = null;
	AmiParameter currArg = null;
	Object[] choices = null;
	String argName = null;
	String argHelp = null;
	Object argValue = null;
	TibrvMsg argMsg = null;
	boolean isOK = false;

	// Each parameter becomes a PARAMETER_DESCRIPTOR submessage, repeated in list order.
	iterator = args.elements();
	while (iterator.hasMoreElements()) {
	    currArg = (AmiParameter) iterator.nextElement();
	    argName = currArg.getName();
	    argValue = currArg.getValue();
	    argHelp = currArg.getHelp();
	    argMsg = new TibrvMsg();
	    argMsg.add("NAME", argName);
	    argMsg.add("HELP", argHelp);
	    // A BigInteger is sent as its two's-complement big-endian bytes, and VALUE_TYPE marks that
	    // encoding. For example, 255 becomes {0x00, 0xFF} and -1 becomes {0xFF}. AmiRvMsgParser
	    // rebuilds the value with new BigInteger(byte[]).
	    if (argValue instanceof BigInteger){
		argMsg.add("SAMPLE_VALUE", ((BigInteger)argValue).toByteArray());
		argMsg.add("VALUE_TYPE", "java.math.BigInteger");
	    }else{
		argMsg.add("SAMPLE_VALUE", argValue);
	    }

	    // Legal choices take precedence. Value choices are only described when no legal choices
	    // are set, so a parameter never carries both fields.
	    choices = currArg.getLegalChoices();
	    if (choices != null) {
		argMsg.add("LEGAL_VALUE_CHOICES",
			newChoicesDescMsg(argValue, choices));
	    } else {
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

    /**
     * Constructs a TibrvMsg representing a list of legal choices or
     * suggested values available to a user when invoking an AMI method.
     * Legal choices are values from which a client is required to select.
     * Value choices are values offered as suggestions only.
     *
     * @param choices list of choices offered to user
     *
     * @return TibrvMsg describing list of choices
     *
     * @exception TibrvException if new choices description message cannot
     *					be created
     *
     */
    @Override
    public TibrvMsg newChoicesDescMsg(Object argValue, Object[] choices)
					throws TibrvException {

	TibrvMsg choicesMsg = new TibrvMsg();
	// Whether each choice is sent as bytes depends on the parameter's sample value, not on the
	// choice's own type. Choices keep their array order, and an empty array gives an empty
	// message.
	for (int i=0; i<choices.length; i++) {
	    if (argValue instanceof BigInteger) {
		choicesMsg.add("", ((BigInteger)choices[i]).toByteArray());
	    }else{
		choicesMsg.add("", choices[i]);
	    }
	}
	return choicesMsg;
    }

    /**
     * Constructs an AMI method invocation reply message with return values
     *
     * @param methodContext the AmiMethodContext that was created
     *		for the method invocation to which this reply applies
     *
     * @param returns the list of return values specified for the
     *		method's invocation stated in the inMethodContext
     *
     * @return TibrvMsg representing a reply with the specified
     *		return values
     *
     * @exception TibrvException if new method invocation reply message
     *						cannot be created
     *
     */

    @Override
    public TibrvMsg newMethodInvokeReplyMsg(
				AmiMethodContext methodContext,
				    AmiParameterList returns)
					throws TibrvException {

	AmiMethodInterface method = methodContext.getMethod();
	Integer context = methodContext.getContext();
	// numParams is the row width declared by the method. The returns argument is a flat list of
	// values laid out row by row.
	AmiParameterList rets = method.getReturns();
	int numParams = 0;
	TibrvMsg replyMsg = new TibrvMsg();
	// ERROR is false for a successful reply. newMethodErrorReplyMsg sets it true.
	Boolean noError = new Boolean(false);
	boolean firstRowComplete = false;

	if (rets != null) {
	    numParams = rets.size();
	}

	replyMsg.add("ERROR", noError);
	replyMsg.add("CONTEXT", context);

	if (returns  != null) {
	    TibrvMsg parameter = null;
	    int numRets = returns.size();
	    AmiParameter currParam = null;
	    String paramName= null;
	    Object paramValue = null;
	    int j=0;
	    // Each row of numParams return values becomes one RETURNS message
	    while (numParams > 0 && j < numRets) {
	        parameter = new TibrvMsg();
		int i=0;
		for (i=0; i<numParams; i++) {
		   if (j<numRets ){
		      currParam = (AmiParameter) returns.elementAt(j);
		      paramName = currParam.getName();
		      paramValue = currParam.getValue();
		      // A null value is sent as an empty string, so the named field is still present in
		      // the row.
		      if (paramValue == null) {
		          parameter.add(paramName, "");
		      } else if (paramValue instanceof BigInteger) {
			  // Uses the same byte encoding as SAMPLE_VALUE in newParameterListDescMsg.
			  parameter.add(paramName, ((BigInteger)paramValue).toByteArray());
		      } else {
		          parameter.add(paramName, paramValue);
		      }
		   }
                   j++;
		}
		replyMsg.add("RETURNS", parameter);
	    }
	}
	return replyMsg;
    }

    /**
     * Creates new AMI method invocation reply message to be returned
     * to a management system. Message is sent when the AMI detects an
     * error during the processing of a client's AMI method invocation
     * request.
     *
     * @param context unique number identifying client's method invocation message
     *
     * @param errorText  text describing error that occurred during processing
     *			of method invocation request
     *
     * @return AMI method invocation error reply message
     *
     * @exception TibrvException if new error invocation reply message
     *                                              cannot be created
     *
     */
    @Override
    public TibrvMsg newMethodErrorReplyMsg(
					Integer context,
					    String  errorText)
					throws TibrvException {

	// The error reply still carries an empty RETURNS submessage, so it has the same fields as a
	// successful reply.
	TibrvMsg reply = new TibrvMsg();
	reply.add("ERROR", new Boolean(true));
	reply.add("ERROR_MSG", errorText);
	reply.add("CONTEXT", context);
	reply.add("RETURNS", new TibrvMsg());

	return reply;
    }

    /**
     * Generates an AMI tracing message in the event the specified TibrvMsg field
     * cannot be added to the TibrvMsg being constructed.
     *
     * @param isOK boolean TRUE if field added, or FALSE if field addition failed
     *
     * @param fieldName TibrvMsg field name
     *
     * @param value Java Object representing field's value
     *
     */
    private void _checkRvMsgAppend(boolean isOK, String fieldName, Object value) {

	// Nothing is logged when the field was added.
	if (!isOK){
	    AmiTraceInterface trace = m_ami.getTrace();
	    trace.logAmi("TibrvMsg.add(" + fieldName + "," + value.toString()
		    + ") of object class [" + value.getClass().getName() + "] has failed");
	}
    }

    //===================================================================
    //
    // THIS SECTION DEFINES THE METHODS USED TO VALIDATE AMI
    //		OBJECTS BEFORE ACCEPTING THEM FOR USE
    //
    //===================================================================

    /**
     * Performs a series of tests to determine whether a specified method
     * is properly defined as an AMI method. Following checks are performed:
     * <br><br>
     * <ol>
     * 	<li> Tests whether method's name is legal and unique.
     * 	<li> Tests whether method's type field contains a legal value.
     * 	<li> Checks structure of the parameters in the method's parameter list.
     * 	<li> Tests whether method's index names are return parameters.
     * </ol>
     */
    @Override
    public void checkMethodSpec(AmiMethodInterface inMethod) throws AmiException {

	// The method name must be unique within the AMI session.

	// check for unique method name

	String methodName = null;
	// The order of these checks matters. The name check runs first because it is the only one that
	// rejects a null inMethod. The type check must come before the parameter list check, because
	// the latter calls equals on the type without testing for null.
	methodName = _checkMethodNameSpec(inMethod);

	// check method type

	_checkMethodTypeSpec(inMethod);

	// check for empty parameter lists

	_checkMethodParamListSpec(inMethod);

	// check names of the index fields

	_checkMethodIndexName(inMethod);
    }

    /**
     * Verifies that AmiMethodInterface's name is specified and
     * is unique for the AMI.
     *
     * @param inMethod object implementing AmiMethodInterface
     *
     * @return method name
     *
     * @exception AmiException if illegal method name has been specified
     *
     */
    private String _checkMethodNameSpec(AmiMethodInterface inMethod)
							throws AmiException {

	String methodName = null;
	AmiMethodList methodList = m_ami.getMethodList();
	AmiMethodInterface methodRef = null;
	Enumeration iterator = null;

	if (inMethod == null) {
	    throw new AmiException(
		3,
		    "Invalid argument. Null AmiMethodInterface object specified.");
	}

	methodName = inMethod.getName();
	if (methodName == null) {
	    throw new AmiException(
		4,
		    "Invalid argument. Null AMI method name specified.");
	}

	if (methodName.equals("")) {
	    throw new AmiException(
		4,
		    "Invalid argument. Zero-length AMI method name specified.");
	}

	// Names beginning with an underscore are rejected. That prefix is used by names such as
	// _startRepeatingMethod, which AmiRvMsgParser checks for.
	if (methodName.startsWith("_")) {
	    throw new AmiException(
		4,
		    "Invalid argument. AMI method name specified, "
			+ methodName + ", starts with an invalid character.");
	}

	// Check whether method name has already been added
	// to this AMI session

	iterator = methodList.elements();
	// This is a linear scan over the session's registered methods, and the comparison is
	// case-sensitive. A duplicate is reported with code 5001; a malformed name is reported with
	// code 4.
	while (iterator.hasMoreElements()) {

	    methodRef = (AmiMethodInterface) iterator.nextElement();

	    if (methodName.equals(methodRef.getName())) {
		throw new AmiException(
		    AmiErrors.AMI_INVALID_OPERATION_ERR,
			"Method name specified, " + methodName
			    + ", has already been added to this AMI session.");
	    }
	}
	return methodName;
    }

    /**
     * Verifies that a legal type has been assigned to an AMI method.
     *
     * @param method object implementing AmiMethodInterface
     *
     * @return method's type as defined by the AmiMethodType object
     *
     * @exception AmiException if method type has not been specified
     *					or is invalid
     *
     */
    private AmiMethodType _checkMethodTypeSpec(AmiMethodInterface method)
							throws AmiException {

	String methodName = method.getName();
	AmiMethodType methodType = method.getType();

	if (methodType == null) {
	    throw new AmiException(
		4,
		    "No type specified for AMI method " + methodName + ".");
	}

	// Only these three types are accepted, compared with equals.
	if (!methodType.equals(AmiConstants.METHOD_TYPE_INFO)
		&& !methodType.equals(AmiConstants.METHOD_TYPE_ACTION)
		    && !methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO)) {
	    throw new AmiException(
		4,
		    "Method type, " + methodType.toString()
			+ ", specified for AMI method, " + methodName
			    + ", is invalid.");
	}
	return methodType;
    }

    /**
     * Verifies that names specified for method indices have been
     * specified properly.
     *
     * @param inMethod the AmiMethodInterface whose indices will be checked
     *
     * @exception AmiException if an index name is not defined
     *		      or if an index is not a parameter of the method
     *
     */

    @Override
    public void _checkMethodIndexName(AmiMethodInterface inMethod)
							throws AmiException {

	String methodName = inMethod.getName();
	String[] indexName = inMethod.getIndexName();
	if (indexName != null) {
            String thisIndex = null;
	    // Each index name must exactly match the name of one of the method's return parameters.
	    for (int i=0; i<indexName.length; i++) {
		thisIndex = indexName[i];
		if (thisIndex.equals("")) {
		    throw new AmiException(
		        4,
			    "Zero-length index name specified for method "
				+ methodName + ".");
		}
                AmiParameterList returns = inMethod.getReturns();
                boolean pFound = false;
                AmiParameter paramRef = null;
	        Enumeration iterator = null;
                iterator = returns.elements();
	        while (iterator.hasMoreElements()) {
		    paramRef = (AmiParameter) iterator.nextElement();
		    if (thisIndex.equals(paramRef.getName())) {
			pFound = true;
                        break;
		    }
	        }
		if (!pFound) {
		    throw new AmiException(
		        4,
			    "Index, " + thisIndex + ", specified for AMI method, "
				+ methodName + ", is not a return parameter of this method.");
		}
	    }
	}
    }

    /**
     * Checks whether parameter lists have been properly specified for
     * an AMI method.
     *
     * @param inMethod the AmiMethodInterface whose parameter list
     *			must be checked
     *
     * @exception AmiException if illegal parameter definitions are detected
     *							in the method
     */
    private void _checkMethodParamListSpec(
				AmiMethodInterface inMethod)
							throws AmiException {

	String methodName = inMethod.getName();
	AmiMethodType methodType = inMethod.getType();
	AmiParameterList arguments = inMethod.getArguments();
	AmiParameterList returns = inMethod.getReturns();

	if (arguments != null) {
	    _checkAmiParameterListSpec(inMethod, arguments);
	}

	if (returns != null) {
	    _checkAmiParameterListSpec(inMethod, returns);
	}

	// INFO and ACTION_INFO methods must declare at least one return parameter. An ACTION method
	// may have a null or empty return list.
	if (methodType.equals(AmiConstants.METHOD_TYPE_INFO)
		|| methodType.equals(AmiConstants.METHOD_TYPE_ACTION_INFO)) {

	    if (returns == null) {
		throw new AmiException(
		    AmiErrors.AMI_INVALID_OPERATION_ERR,
			"No return parameter list specified for "
			    + methodType.toString() + " method, "
				+ methodName + ".");
	    }

	    if (returns.size() < 1) {
		throw new AmiException(
		    4,
			"Empty return parameter list specified for "
			    + methodType.toString() + " method, "
				+ methodName + ".");
	    }
	}
    }

    /**
     * Checks whether an AMI Method method parameter list is properly defined.
     * Exception is thrown if at least one parameter is specified incorrectly.
     *
     * @param inMethod AMI Method
     *
     * @param inAmiParamList list of AmiParameterInterfaces defining
     *			  parameters required to invoke the method
     *
     * @exception AmiException if illegally specified method parameters
     *				have been detected
     */
    private void _checkAmiParameterListSpec(
				AmiMethodInterface inMethod,
					AmiParameterList inAmiParamList)
								throws AmiException {

	String methodName = inMethod.getName();
	// Duplicates are detected within one list only. Arguments and returns are checked in separate
	// calls, so the same name may appear once in each.
	Vector knownParamNames = new Vector();
	Enumeration iterator = null;
	AmiParameter paramRef = null;
	String paramName = null;

	iterator = inAmiParamList.elements();
	while (iterator.hasMoreElements()) {

	    paramRef = (AmiParameter) iterator.nextElement();
	    paramName = paramRef.getName();

	    // Check for malformed parameter
	    _checkAmiParameterSpec(methodName, paramRef);

	    if (knownParamNames.contains(paramName)) {
		throw new AmiException(
		    AmiErrors.AMI_INVALID_OPERATION_ERR,
			"Duplicate parameter, " + paramName
			    + ", specified for AMI method, " + methodName);
	    }
	    knownParamNames.addElement(paramName);
	}
    }

    /**
     * Checks whether an AmiParameter has been properly defined.
     *
     * @param inMethodName name of AMI Method to which parameter belongs
     *
     * @param inAmiParameter parameter for which all checks will be performed
     *
     * @exception AmiException if illegally specified method parameters
     *				have been detected
     */
    private void _checkAmiParameterSpec(
				    String inMethodName,
					    AmiParameter inAmiParameter)
						    throws AmiException {

	String paramName = inAmiParameter.getName();
	if (paramName == null) {
	    throw new AmiException(
		4,
		    "Null parameter name specified for method " + inMethodName + ".");
	}

	if (paramName.equals("")) {
	    throw new AmiException(
		4,
		    "Zero-length parameter name specified for method " + inMethodName + ".");
	}

	// A value is required because it fixes the parameter's type and is sent to clients as
	// SAMPLE_VALUE.
	Object paramValue = inAmiParameter.getValue();
	if (paramValue == null) {
	    throw new AmiException(
		4,
		    "Parameter, " + paramName
			+ ", specified for AMI method, " + inMethodName
			    + ", has no value.");
	}

	// BigInteger passes here as a Number.
	if (!(paramValue instanceof String) &&
	    !(paramValue instanceof Boolean) &&
	    !(paramValue instanceof Number)) {
		throw new AmiException(
		4,
		    "Parameter, " + paramName
			+ ", specified for AMI method, " + inMethodName
			+ ", has invalid type. Type must be String, "
			+ "Number, or Boolean class");
	}
    }
    @Override
    public Object newHeartbeatMsg(Object heartbeatRequest)
						throws Exception
    {
	return null;
    }
}
