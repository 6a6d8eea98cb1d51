package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

import com.tibco.administrator.EntityAdapter;

/**
 * HawkMicroAgent EntityAdpater interface.
 * 
 */
public interface HawkMicroAgentEntityAdapter extends EntityAdapter {
	  
	 /**
     * Get the hawk domain of the selected microagent.
     * 
     * @return the hawk domain name.
     */
    public String getDomain();
  
    /**
     * Get the Hawk agent name to which microagent belongs
     * to.
     * 
     * @return the Hawk agent name of that microagent.
     */
    public String getAgent();
 
    /**
     * Get the Hawk microagent descriptor
     * 
     * @return the Hawk microagent descriptor
     */
    public MicroAgentDescriptor getHawkMicroAgentDescriptor();
}
