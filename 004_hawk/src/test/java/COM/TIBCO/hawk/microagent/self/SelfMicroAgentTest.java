/*
 * Checks that invoking doAMIDiscovery on SelfMicroAgent sends an announcement request through each
 * AMI service the container reports. The two services and the container are all dynamic proxies.
 * The services count sendAnnouncementRequest calls, and the container answers getAmiFactories with
 * the service list and returns null for every other call.
 */
package COM.TIBCO.hawk.microagent.self;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroagentCollection;
import COM.TIBCO.hawk.agent.mafactories.AmiService;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class SelfMicroAgentTest {

    @Test
    public void amiDiscoveryAsksEveryAmiService() throws Exception {
        // Array so the proxy handlers can increment the count from inside their lambdas.
        final int[] asked = {0};
        final Vector<Object> factories = new Vector<Object>();
        for (int i = 0; i < 2; i++) {
            factories.add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AmiService.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("sendAnnouncementRequest")) asked[0]++;
                    return null;
                }));
        }
        // One proxy implements all three interfaces, so it can be set as the MicroAgentContainer
        // and still answer getAmiFactories.
        Object collection = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroAgentContainer.class, MicroagentCollection.class, LocalMicroAgentServer.class},
            (proxy, m, args) -> m.getName().equals("getAmiFactories") ? factories : null);
        SelfMicroAgent self = new SelfMicroAgent();
        self.setMicroAgentContainer((MicroAgentContainer) collection);
        self.invokeMethod(new MethodInvocation("doAMIDiscovery", new DataElement[0]));
        // Two services, so two requests.
        assertEquals(2, asked[0]);
    }
}
