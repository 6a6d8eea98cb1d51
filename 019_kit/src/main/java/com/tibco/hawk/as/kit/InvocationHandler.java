/*
 * The callback a dispatched envelope is passed to; its returned tuple becomes the reply.
 */
package com.tibco.hawk.as.kit;

import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;

public interface InvocationHandler {
	Tuple onInvoke(Space space, Tuple tuple) throws Exception;
}
