package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import java.util.Vector;

/**
* A container for local MicroAgents.
*
*/

public interface MicroagentCollection {

	/**
	 * This returns the local Agent that the collection's MicroAgentIDs are created for.
	 */
	public Agent getAgent();
	
	/**
	 * Get all the MicroAgentIDs registered in this container with the given
	 * name.
	 *
	 * @param name The name of the MicroAgentIDs to return.
	 *
	 * @return The MicroAgentIDs that exist in this container.
	 */
    public MicroAgentID[] getMicroAgentIDs(String name);

	/**
	 * Get the describe data for a given MicroAgentID in this container.
	 *
	 * @param id The MicroAgentID to describe.
	 *
	 * @return The MicroAgentDescriptor that describes this MicroAgentID.
	 */
	public MicroAgentDescriptor describe(MicroAgentID id);

	/**
	 * Perform an operation on a given MicroAgentID in this container.
	 *
	 * @param id The MicroAgentID to operate on.
	 * @param mi The MethodInvocation to perform on this MicroAgentID.
	 *
	 * @return The method return values.
	 *
	 * @exception MicroAgentException Problem with operation.
	 */
	public MicroAgentData invoke(MicroAgentID id, MethodInvocation mi) throws MicroAgentException;

	/**
	 * Subscribe to an operation on a given MicroAgentID in this container.
	 *
	 * @param id The MicroAgentID to subscribe to.
	 * @param ms The MethodSubscription to subscribe on.
	 * @param h The SubscriptionHandler to handle output.
	 * @param o The handback sent in the output.
	 *
	 * @return The Subscription created.
	 *
	 * @exception MicroAgentException Problem with subscription.
	 */
	public Subscription subscribe(MicroAgentID id, MethodSubscription ms, SubscriptionHandler h, Object o) throws MicroAgentException;

	/**
	 * This returns the live Vector itself, so callers that change it change the collection's own
	 * list of AMI factories.
	 */
	public Vector getAmiFactories();
	
}
