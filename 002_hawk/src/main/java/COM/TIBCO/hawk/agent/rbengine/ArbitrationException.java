/*
 * Thrown from wonArbitration; the Arbiter then deregisters the throwing node.
 */
package COM.TIBCO.hawk.agent.rbengine;

public
class ArbitrationException extends Exception {
    public ArbitrationException(String s) {
        super(s);
    }
}
