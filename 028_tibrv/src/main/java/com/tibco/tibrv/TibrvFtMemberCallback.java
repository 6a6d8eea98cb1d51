/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Receives the actions of a fault tolerance member.
 */
public interface TibrvFtMemberCallback
{
    /**
     * action is PREPARE_TO_ACTIVATE, ACTIVATE or DEACTIVATE, delivered on the member's queue.
     */
    void	onFtAction(TibrvFtMember member, String groupName, int action);
}
