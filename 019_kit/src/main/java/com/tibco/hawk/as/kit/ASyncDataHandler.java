/*
 * Callback that receives an asynchronous data tuple along with its from and mid strings.
 */
package com.tibco.hawk.as.kit;

import com.tibco.as.space.Tuple;

public interface ASyncDataHandler {
  public void onAsyncData(String from, String mid, Tuple data);
}
