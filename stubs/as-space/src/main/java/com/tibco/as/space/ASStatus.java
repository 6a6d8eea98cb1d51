/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

public enum ASStatus {
  ALREADY_EXISTS,
  INVALID_ARG,
  OPERATION_TIMEOUT,
  SYS_ERROR
}
