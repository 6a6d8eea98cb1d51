/*
 * Holds the outcome of a group operation as three lists: successes, errors and timeouts.
 */
package com.tibco.hawkconsole.core;

import java.util.List;

public interface GroupOpResult {

  public List getSuccess();
  public List getError();
  public List getTimeout();
}
