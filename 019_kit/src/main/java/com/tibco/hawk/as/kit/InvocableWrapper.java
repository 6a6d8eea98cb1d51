/*
 * Entry point run on each invoked member. It drops envelopes whose source is this member, maps the
 * CONTEXT number to a service context, and finds a handler through the factory for the space's
 * metaspace or through the shared registry. It returns whatever that handler returns. A missing
 * handler, or any exception during dispatch, becomes a reply made by putting a tuple with command
 * "error" and a message into the incoming envelope's payload.
 */
package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.remote.MemberInvocable;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

public class InvocableWrapper implements MemberInvocable {
    public static String CNAME                       = InvocableWrapper.class.getName();
    public static boolean DEBUG = false;

    public InvocableWrapper() {
    }

    public Tuple invoke(Space space, Tuple tuple) {

        String source = tuple.getString(TupleNames.SOURCE);
        try {
			// Returning null skips this member's own publish or send, so a sender never handles
			// its own messages; if the member id cannot be read, the message is dropped as well.
			if(source != null && source.equals(space.getMetaspace().getSelfMember().getId())) {
			    return null;
			}
		} catch (ASException e2) {
			e2.printStackTrace();
			return null;
		}

        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_99, "InvocableWrapper, Remotely invoked: " + space.getName() + ", " + tuple);

        try {
        	int ctx = -1;
        	ctx = tuple.getInt(TupleNames.CONTEXT);
        	String appName = tuple.getString(TupleNames.APP_NAME);
        	ServiceContext context = ServiceContext.getContext(ctx);
        	// With no factory for this metaspace name, or no handler in it, the registry's handler
        	// for the context is used; with none there either, an error reply is returned.
        	ASResourceFactory fac = ASResourceFactory.getInstance(space.getMetaspace().getName());
        	InvocationHandler handler = null;
        	if(fac != null) {
        		handler = fac.getInvocationHandler(context, appName);
        	}
        	if(handler == null) {
        		handler = InvocableRegistry.getInstance().getInvocationHandler(context);
        	}

        	if(handler != null) {
        		Tuple resultTuple = handler.onInvoke(space, tuple);
                if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_99, "InvocableWrapper, Returning remote invocation: " + resultTuple);
                return resultTuple;
        	}
        	else {
        	    if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_99, "InvocableWrapper, Remotely invoked: " + space.getName() + ", Remote handler not found for context: " + context);
    			Tuple errorTuple = Tuple.create();
    			errorTuple.putString("command", "error");
    			errorTuple.putString("value", "Remote Handler not found for context: " + context);
                // The incoming envelope is reused, so the error reply keeps its source, context
                // and id fields.
                DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, errorTuple);
                return tuple;
        	}
        } catch (Exception e) {
        	Log.warning(CNAME, MsgId.MSG_ID_98, "Remote Handler exception: " + e.getMessage());
        	if (DEBUG) Log.exception(CNAME, MsgId.MSG_ID_98, e);
			// The exception message becomes the error value; if encoding it fails, the envelope is
			// still returned with whatever payload it already had.
			Tuple errorTuple = Tuple.create();
			errorTuple.putString("command", "error");
			errorTuple.putString("value", e.getMessage());
			try {
	            DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, errorTuple);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            return tuple;
        }
    }

}
