/*
 * Base for request–reply handlers. onInvoke unpacks an invoked envelope into its source, request
 * id and decoded payload, and passes them to the subclass's handleRequest. It then writes the
 * response back into the same envelope as its payload, so the reply keeps the caller's source, id
 * and context fields.
 */
package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.log.Log;

import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

public abstract class AbstractServer implements InvocationHandler {

    public static String CNAME = AbstractServer.class.getName();
    public static boolean DEBUG = false;

    public Tuple onInvoke(Space space, Tuple tuple) throws Exception {

        // The id may come back as a Long or an Integer; any other type, or a missing id, leaves
        // requestId at -1.
        Object r = tuple.getLong(TupleNames.ID);
        long requestId = -1;
        if (r != null) {
            if(r instanceof Long) {
                requestId = ((Long) r).longValue();
            }
            else if(r instanceof Integer) {
                requestId = ((Integer) r).intValue();
            }
        }
        String source = tuple.getString(TupleNames.SOURCE);
        Tuple request = DefaultTupleCodec.getInstance().getAsTupleFromTuple(tuple, TupleNames.PAYLOAD);

        if (DEBUG) {
            Log.debug(CNAME, 99, "handleRequest: " + space.getName() + ", " + source + ", " + r + ", " + tuple);
        }

        Tuple response = handleRequest(space, source, requestId, request);

        DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, response);

        return tuple;
    }

    protected abstract Tuple handleRequest(Space space, String source, long requestId, Tuple request)
            throws Exception;
}
