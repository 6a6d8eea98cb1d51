/*
 * Result of one group call: data on success, exception plus microagent ID on failure.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;

class GroupOpTask {
		Exception exception; 
		MicroAgentData mad;
		MicroAgentID id;
}
