/*
 * Lists the three messaging transports a component reports through its getTransport method.
 */
package COM.TIBCO.hawk.console.nest.agent;

public enum Transport { TIBRV, TIBAS, TIBEMS;}
