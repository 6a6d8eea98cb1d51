/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.remote;

import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;

/**
 * Code run on a member when another member invokes it; the returned tuple is the reply.
 */
public interface MemberInvocable {
  Tuple invoke(Space space, Tuple context);
}
