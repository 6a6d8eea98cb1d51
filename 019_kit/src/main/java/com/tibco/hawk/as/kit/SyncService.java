/*
 * Sends request-reply calls to members of a space and unwraps their replies. Each public request
 * first builds an envelope tuple in initRequestTuple, holding the id, sender, optional target,
 * context id, optional app name and encoded payload. It then passes the envelope to
 * invokeOneMember, invokeMemberSet or the loop in invokeAllMembers, and each of these calls the
 * space's remote invoke with options from getInvokeOptions. Replies carry the answer under the
 * payload field. A payload whose command is "error" becomes a thrown exception, an error tuple or
 * a skipped entry, depending on the path.
 */
package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.ASException;
import com.tibco.as.space.ASStatus;
import com.tibco.as.space.InvokeOptions;
import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.remote.InvokeResult;
import com.tibco.as.space.remote.InvokeResultList;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SyncService extends CommonService {
    public static String CNAME = SyncService.class.getName();

    /**
     * When true, every request, raw reply and payload is written to the debug log; the flag is
     * static, so it is shared by all instances.
     */
    public static boolean DEBUG = true;

    public SyncService(ASResourceFactory resourceFactory, String spaceName,
	    boolean isSeeder, boolean shouldWait) {
	super(resourceFactory, spaceName, isSeeder, shouldWait);
    }

    /**
     * Sends to one member and returns the reply's payload tuple, or null when the member returned
     * nothing or no payload; remote errors and timeouts are thrown.
     */
    public Tuple request(Member requestTo, ServiceContext context,
	    Tuple request, long timeout) throws Exception {
	Tuple tuple = initRequestTuple(requestTo, context, request);
	return invokeOneMember(requestTo, tuple, timeout);
    }

    /**
     * Targets a set of members, so the envelope has no requestTo field, since one tuple goes to
     * all of them; results are keyed by the replying member.
     */
    public Map<Member, Tuple> request(Set<Member> requestTo,
	    ServiceContext context, Tuple request, long timeout)
	    throws Exception {
	Tuple tuple = initRequestTuple(null, context, request);
	return invokeMemberSet(requestTo, tuple, timeout);
    }

    /**
     * Returns each member's decoded value: members with an invoke error map to their ASException,
     * members returning no tuple map to null, and members whose payload command is error are left
     * out.
     */
    public Map<Member, Object> invokeAllMembers(ServiceContext context,
	    Object request, long timeout) throws Exception {
	Tuple tuple = initRequestTuple(null, context, request);

	InvokeResultList resultList = null;
	Map<Member, Object> results = new HashMap<Member, Object>();

	try {
	    InvokeOptions invokeOptions = getInvokeOptions(tuple, timeout);
	    resultList = space.invokeMembers(invokeOptions);

	} catch (Exception e) {
	    e.printStackTrace();
	    return results;
	}

	if (DEBUG) {
	    Log.debug(CNAME, 99, "Result List Size: " + resultList.size());
	}

	for (int i = 0; i < resultList.size(); i++) {
	    InvokeResult iResult = resultList.get(i);
	    Tuple resultTuple = null;
	    if (iResult.hasError()) {
		results.put(iResult.getMember(), iResult.getError());
	    } else {
		resultTuple = iResult.getReturn();
		if (DEBUG) {
		    Log.debug(CNAME, 99, "Result from member: " + i + " is "
			    + resultTuple);
		}

		Object response = null;
		if (resultTuple != null) {
		    Tuple responseT = DefaultTupleCodec.getInstance()
			    .getAsTupleFromTuple(resultTuple, TupleNames.PAYLOAD);
		    if (DEBUG) {
			Log.debug(CNAME, 99, "Result PAYLOAD from member: " + i
				+ " is " + responseT);
		    }

		    // Skip members that replied with an error
		    String command = (responseT == null) ? null
			    : responseT.getString("command");
		    if ((command != null) && command.equals("error"))
			continue;

		    // The value field is decoded as a serialized blob; a reply without a payload keeps the
		    // null response.
		    if (responseT != null)
			response = DefaultTupleCodec.getInstance().getFromTuple(
				responseT, "value", DataType.SerializedBlob);
		}
		results.put(iResult.getMember(), response);
	    }
	}

	return results;
    }

    /**
     * Returns the current id and then increments it; synchronized so concurrent callers on this
     * instance never get the same id.
     */
    private synchronized long incrReq() {
	return requestId++;
    }

    private Tuple invokeOneMember(Member requestTo, Tuple tuple, long timeout)
	    throws Exception {
	InvokeResult iResult = null;
	Tuple resultTuple = null;

	if (DEBUG) {
	    Log.debug(CNAME, 99, "Remote Request: " + tuple);
	}
	try {
	    InvokeOptions invokeOptions = getInvokeOptions(tuple, timeout);
	    iResult = space.invokeMember(requestTo, invokeOptions);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw (e);
	}
	// A timeout status is reported as a plain Exception naming the timeout, e.g. "Request Timeout
	// exception (5000 ms)"; any other remote error is rethrown as the ASException itself.
	if (iResult.hasError()) {
	    ASException e = iResult.getError();
	    e.printStackTrace();
	    if (e.getStatus().equals(ASStatus.OPERATION_TIMEOUT))
		throw new Exception("Request Timeout exception (" + timeout
			+ " ms)");
	    throw e;
	}

	resultTuple = iResult.getReturn();
	Tuple response = null;
	if (resultTuple != null) {

	    response = DefaultTupleCodec.getInstance()
		    .getAsTupleFromTuple(resultTuple, TupleNames.PAYLOAD);
	    if (DEBUG) {
		Log.debug(CNAME, MsgId.MSG_ID_99, "Remote response: "
			+ resultTuple + ", payload: " + response);
	    }
	    // A reply tuple without a payload field yields null, the same as no reply at all.
	    if (response == null)
		return null;

	    // Determine if the remote side replied with an error

	    String command = response.getString("command");

	    if ((command != null) && command.equals("error")) {
		String errorMsg = response.getString("value");
		Log.warning(CNAME, MsgId.MSG_ID_99, "Exception: " + errorMsg);
		throw new Exception(errorMsg);
	    }
	    return response;
	} else {
	    if (DEBUG) {
		Log.debug(CNAME, MsgId.MSG_ID_99, "Remote response: NULL");
	    }
	    return null;
	}
    }

    /**
     * Unlike invokeOneMember, this never throws for a single member's failure: that member's error
     * becomes a tuple with command "invoke-reply" and the exception encoded under value.
     */
    private Map<Member, Tuple> invokeMemberSet(Set<Member> requestTo,
	    Tuple tuple, long timeout) throws Exception {
	InvokeResultList iResults = null;
	if (DEBUG) {
	    Log.debug(CNAME, 99, "SyncService, Received Remote Request: "
		    + tuple);
	}
	try {
	    InvokeOptions invokeOptions = getInvokeOptions(tuple, timeout);
	    iResults = space.invokeMembers(requestTo, invokeOptions);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw (e);
	}
	Map<Member, Tuple> responseMap = new HashMap<Member, Tuple>();
	for (int i = 0; i < iResults.size(); i++) {
	    Exception err = null;
	    Tuple resultTuple = null;
	    InvokeResult iResult = iResults.get(i);
	    if (iResult.hasError()) {
		ASException e = iResult.getError();
		if (e.getStatus().equals(ASStatus.OPERATION_TIMEOUT)) {
		    err = new Exception("Request Timeout exception (" + timeout
			    + " ms)");
		} else {
		    err = new Exception(e);
		}
		// Create an error reply message
		resultTuple = Tuple.create();
		resultTuple.putString("command", "invoke-reply");
		DefaultTupleCodec.getInstance()
			.putInTuple(resultTuple, "value", err);
	    } else {
		resultTuple = iResult.getReturn();
	    }

	    // Only members with an error or a payload get an entry: for three members where one timed
	    // out, one returned nothing and one returned a payload, the map holds two entries.
	    Tuple response = null;
	    if (err == null) {
		if (resultTuple != null)
		    response = DefaultTupleCodec.getInstance()
			    .getAsTupleFromTuple(resultTuple, TupleNames.PAYLOAD);
		if (response != null) {
		    // Determine if the remote side replied with an error

		    String command = response.getString("command");
		    // A payload with command error is replaced by the same invoke-reply error form used
		    // for invoke failures, so callers check one shape.
		    if ((command != null) && command.equals("error")) {
			String errorMsg = response.getString("value");
			Exception err1 = new Exception("Exception: "
				+ errorMsg);
			resultTuple = Tuple.create();
			resultTuple.putString("command", "invoke-reply");
			DefaultTupleCodec.getInstance()
				.putInTuple(resultTuple, "value", err1);
			responseMap.put(iResult.getMember(), resultTuple);
		    } else {
			responseMap.put(iResult.getMember(), response);
		    }
		}
	    } else {
		responseMap.put(iResult.getMember(), resultTuple);

	    }
	}
	return responseMap;
    }

    /**
     * Throws for a null context before a request id is consumed.
     */
    private Tuple initRequestTuple(Member requestTo, ServiceContext context,
	    Object request) throws Exception {
	if (context == null) {
	    throw new Exception("null context not allowed");
	}
	long requestId = incrReq();
	Tuple tuple = Tuple.create();
	tuple.putLong(TupleNames.ID, requestId);
	tuple.put(TupleNames.SOURCE, metaspace.getSelfMember().getId());
	if (requestTo != null) {
	    tuple.put(TupleNames.REQUEST_TO, requestTo.getId());
	}
	tuple.put(TupleNames.CONTEXT, context.getId());
	// Only a Tuple request can supply an app name; other request objects are encoded into the
	// payload without one.
	if (request instanceof Tuple) {
	    if (((Tuple) request).getString(TupleNames.APP_NAME) != null)
		tuple.putString(TupleNames.APP_NAME, ((Tuple) request)
			.getString(TupleNames.APP_NAME));
	}
	DefaultTupleCodec.getInstance().putInTuple(tuple,
		TupleNames.PAYLOAD, request);

	return tuple;
    }

}
