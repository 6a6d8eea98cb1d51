/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.remote;

import java.util.ArrayList;

/**
 * One result per invoked member.
 */
public class InvokeResultList extends ArrayList<InvokeResult> {
  private static final long serialVersionUID = 1L;
}
