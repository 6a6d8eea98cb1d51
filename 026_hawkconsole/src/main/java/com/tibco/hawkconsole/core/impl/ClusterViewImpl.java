/*
 * Cluster view built from one row of the console's cluster table and refreshed lazily. When the
 * data is more than five seconds old, getAgents and getState reload the row by cluster name, along
 * with the agent list, before answering. The highest alert state is derived from counts in the row
 * on each load.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.hawkconsole.core.ClusterView;
import com.tibco.uac.monitor.AlertValue;

import java.util.ArrayList;
import java.util.Iterator;

public class ClusterViewImpl implements ClusterView {
  /**
   * Five seconds, in milliseconds.
   */
  private static final long sStaleInterval = 1000*5;

  HawkMonitorConsole mConsole = null;
 	String mName = "";
  Object[] mClusterInfo = null;
	NamedTabularData mAgentInfo = null;
	AlertValue mHighestState = null;
  long mClusterInfoTimeStamp;

  public ClusterViewImpl(Object [] clusterInfo, HawkMonitorConsole console) {
    mConsole = console;
    // Column 0 of a cluster row holds the cluster name.
    mName = (String)clusterInfo[0];

    updateClusterInfo(clusterInfo);
  }

  private void updateClusterInfo(Object [] clusterInfo) {
    if (clusterInfo != null) {
        mClusterInfo = clusterInfo;
    } else {
        // On the refresh path, the row whose name matches is taken from fresh cluster data; if
        // none matches, the previous row is kept.
        NamedTabularData clusterData = mConsole.getClusterInfo();
        if (clusterData != null) {
            Object [][] data = clusterData.getData();
            for (int i = 0; i < data.length; i++) {
                if (mName.equals((String)data[i][0])) {
                    mClusterInfo = data[i];
                    break;
                }
            }
        }
    }
    
    AlertValue state = AlertValue.OK;
    // Counts are checked in priority order: column 5 gives DEAD, then column 1 HIGH, column 2
    // MEDIUM, column 3 LOW, and otherwise OK. For example, a row with 0 in columns 5 and 1 and 3
    // in column 2 gives MEDIUM.
    if (((Number)mClusterInfo[5]).intValue() > 0) {
        state = AlertValue.DEAD;
    } else if (((Number)mClusterInfo[1]).intValue() > 0) {
        state = AlertValue.HIGH;
    } else if (((Number)mClusterInfo[2]).intValue() > 0) {
        state = AlertValue.MEDIUM; 
    } else if (((Number)mClusterInfo[3]).intValue() > 0){
        state = AlertValue.LOW;
    }
    mHighestState = state; 

    mAgentInfo = mConsole.getAgentsInACluster(mName);
    // The timestamp is taken after both reads, so the five-second window starts when the refresh
    // ends.
    mClusterInfoTimeStamp = System.currentTimeMillis();
  }

  public String getClusterName() {
    return mName;
  }

  public Iterator getAgents() {
    if (System.currentTimeMillis() - mClusterInfoTimeStamp > sStaleInterval) {
        updateClusterInfo(null);
    }

    ArrayList agents = new ArrayList();
    if (mAgentInfo != null) {
        Object [][] data = mAgentInfo.getData();
        for (int i = 0; i < data.length; i++) {
            String agentName = (String)data[i][0];
            // Agents the console no longer knows, even as dead, are left out.
            AgentInstance ai = mConsole.getAgentInstanceIncludingDead(agentName);
            if (ai != null) {
                agents.add(new AgentImpl(agentName, ai, mConsole));
            }
        }
    }

    return agents.iterator();
  }

  public AlertValue getState() {
    if (System.currentTimeMillis() - mClusterInfoTimeStamp > sStaleInterval) {
        updateClusterInfo(null);
    }

    return mHighestState;
  }

  public String toString() {
    return mName;
  }

}
