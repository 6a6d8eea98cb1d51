/*
 * Callbacks and identity the Arbiter uses: nodes sharing a name compete, and the higher level
 * wins.
 */
package COM.TIBCO.hawk.agent.rbengine;

interface Arbitrable {
    void wonArbitration() throws ArbitrationException;
    void lostArbitration(Arbitrable winner);
    int getArbitrationLevel();
    String getArbitrableName();
    String getArbitrableRuleBaseName();
}
