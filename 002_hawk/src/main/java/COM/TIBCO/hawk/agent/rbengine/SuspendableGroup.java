package COM.TIBCO.hawk.agent.rbengine;

/**
 * See 'Suspendable' interface.
 */
interface SuspendableGroup extends Suspendable {
}
