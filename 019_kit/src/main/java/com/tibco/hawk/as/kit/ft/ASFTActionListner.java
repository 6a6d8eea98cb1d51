/*
 * Callback that receives an FT action code for a member on a named space.
 */
package com.tibco.hawk.as.kit.ft;

public interface ASFTActionListner {
	public void onFtAction(Object member, String spaceName, int action);
}
