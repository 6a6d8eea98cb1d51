/*
 * Numbers each service channel so that an envelope can carry its context as an int. Senders write
 * getId into the CONTEXT field, and receivers turn it back into a constant with getContext.
 */
package com.tibco.hawk.as.kit;

public enum ServiceContext {
    CONSOLE_REQUEST_SERVER(1),
    CONSOLE_ASYNC_CHANNEL(2),
    CONSOLE_AGENTMONITOR_REQUEST_SERVER(3),
    AGENT_MONITOR_ASYNC_CHANNEL(4),
    AMI_AGENTREQUEST_SERVER(5),
    AGENT_AMICLIENT_SERVER(6),
    AMI_AGENT_ASYNC_CHANNEL(7),
    AGENT_AGENT_SERVER(8),
    AGENT_DUPDETECT(9),
    AGENT_REPO_DUPDETECT(10),
    AGENT_REPO_SERVER(11),
    AGENT_REPO_DISCOVERY(12),
    EVENTSERVICE_DUPDETECT(13); 
    
    /**
     * This number must match the case that maps it back in getContext, since the constructor
     * arguments and the switch are separate lists.
     */
    int id;

    ServiceContext(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    /**
     * Returns null for any number outside 1 to 13, so a constant added without a matching case
     * here cannot be recovered from its id.
     */
    public static ServiceContext getContext(int ctx) {
    	ServiceContext serviceContext = null;
    	switch(ctx) {
    	 case 1:
    		 serviceContext = CONSOLE_REQUEST_SERVER;
    		 break;
    	 case 2:
   		     serviceContext = CONSOLE_ASYNC_CHANNEL;
    	     break;
    	 case 3:
    		 serviceContext = CONSOLE_AGENTMONITOR_REQUEST_SERVER;
    		 break;
    	 case 4:
    		 serviceContext = AGENT_MONITOR_ASYNC_CHANNEL;
    	     break;
    	 case 5:
    		 serviceContext = AMI_AGENTREQUEST_SERVER;
    	     break;    		 
    	 case 6:
    		 serviceContext = AGENT_AMICLIENT_SERVER;
    		 break;
    	 case 7:
    		 serviceContext = AMI_AGENT_ASYNC_CHANNEL;
    	     break;    		
    	 case 8:
    		 serviceContext = AGENT_AGENT_SERVER;
    	     break;
    	 case 9:
    		 serviceContext = AGENT_DUPDETECT;
    	     break;
    	 case 10:
    		 serviceContext = AGENT_REPO_DUPDETECT;
    	     break;
    	 case 11:
    		 serviceContext = AGENT_REPO_SERVER;
    	     break;
    	 case 12:
    		 serviceContext = AGENT_REPO_DISCOVERY;
    	     break;
    	 case 13:
    		 serviceContext = EVENTSERVICE_DUPDETECT;
    	     break;
    	}
		return serviceContext;
    }
}
