/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.admindomain.ContainerRuntimeConfiguration;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.admindomain.OSProcessRuntimeConfiguration;
import com.tibco.pof.admindomain.Product;
import com.tibco.pof.admindomain.ServiceConfiguration;
import com.tibco.pof.admindomain.ServiceContainerBinding;
import com.tibco.pof.admindomain.ServiceContainerBindingRuntimeConfiguration;
import com.tibco.uac.monitor.server.MonitorServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The server's Service Containers and Deployment consoles: the services running on the domain's
 * machines. The stand-in deploys no applications; each microagent that a machine's Hawk agent
 * (named as the machine, in the domain's own Hawk domain) holds stands for one service there.
 */
public class ServiceContainersConsole extends MachinesConsole
{
    protected List getEntities()
    {
        List services = new ArrayList();
        Object console = MonitorServer.getConsole();
        for (Iterator i = super.getEntities().iterator(); console != null && i.hasNext();)
        {
            Machine machine = (Machine)i.next();
            Object agent = invoke(console, "getAgentInstance", machine.getName());
            Object[] microAgents = agent == null ? new Object[0] : (Object[])invoke(agent, "getStatusMicroAgents", null);
            for (int j = 0; j < microAgents.length; j++)
                services.add(new Service(machine, (String)invoke(microAgents[j], "getName", null)));
        }
        return services;
    }

    /** Calls the Hawk console's method by name (the Hawk classes are the plug-ins'). */
    static Object invoke(Object target, String method, String arg)
    {
        try
        {
            if (arg == null)
                return target.getClass().getMethod(method).invoke(target);
            return target.getClass().getMethod(method, String.class).invoke(target, arg);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A service on a machine, known by the Hawk microagent it registers. */
    static class Service implements ServiceContainerBindingRuntimeConfiguration, ServiceContainerBinding, Product
    {
        private final Machine m_machine;
        private final String m_microAgentName;

        Service(Machine machine, String microAgentName)
        {
            m_machine = machine;
            m_microAgentName = microAgentName;
        }

        public OSProcessRuntimeConfiguration getOSProcessRuntimeConfiguration()
        {
            return null;
        }

        public ContainerRuntimeConfiguration getContainerRuntimeConfiguration()
        {
            return null;
        }

        public ServiceContainerBinding getServiceContainerBinding()
        {
            return this;
        }

        public String getExtendedName()
        {
            return m_microAgentName;
        }

        public ServiceConfiguration getServiceConfiguration()
        {
            return null;
        }

        public Product getProduct()
        {
            return this;
        }

        public String getHawkMicroAgentName()
        {
            return m_microAgentName;
        }

        public String getType()
        {
            return null;
        }

        public Machine getMachine()
        {
            return m_machine;
        }

        public String toString()
        {
            return m_machine.getName() + "-" + m_microAgentName;
        }
    }
}
