/*
 * Groups the agents of one named cluster and reports the cluster's overall alert state.
 */
package com.tibco.hawkconsole.core;

import com.tibco.uac.monitor.AlertValue;

import java.util.Iterator;

public interface ClusterView {
  public String getClusterName(); 
  public Iterator getAgents();
  public AlertValue getState();
}
