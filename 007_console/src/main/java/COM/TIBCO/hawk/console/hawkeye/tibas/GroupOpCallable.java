/*
 * Runs one microagent method invocation as a Callable on behalf of a given user, for use when an
 * operation is fanned out across agents. The user ID is set before invoke and removed in finally,
 * whether invoke returns or throws. The outcome comes back as a GroupOpTask instead of a thrown
 * exception.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.util.concurrent.Callable;

class GroupOpCallable implements Callable<GroupOpTask> {
	ASAgentManagerTransport t;
	MicroAgentID id;
	MethodInvocation mi;
	String user;
	
	GroupOpCallable(ASAgentManagerTransport t, MicroAgentID id, MethodInvocation mi, String user) {
		this.t = t;
		this.id = id;
		this.mi = mi;
		this.user = user;
	}
	
	public GroupOpTask call() throws Exception {
		GroupOpTask result = new GroupOpTask();
		try {
			HsFramework.setUserId(this.user);
			// The third argument passed to invoke is always true here.
			MicroAgentData mad = t.invoke(id, mi, true);
			result.mad = mad;
		} catch (Exception e) {
			result.exception = e;
			// The microagent ID is recorded only on failure, so a successful task carries data and
			// a null id.
			result.id = id;
			return result;
		} finally {
			HsFramework.removeUser();
		}		
		return result;
	}
}
