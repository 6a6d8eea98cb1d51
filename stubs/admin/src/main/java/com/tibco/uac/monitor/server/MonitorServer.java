/* Stand-in for the administration server's monitor server: only the members this project calls. */
package com.tibco.uac.monitor.server;

import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.ApplicationConfiguration;
import com.tibco.pof.admindomain.DeploymentConfigurationRevision;
import com.tibco.pof.admindomain.ServiceContainerBindingRuntimeConfiguration;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.uac.monitor.AlertValue;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The registry of the Hawk consoles of this process, one per Hawk domain. A console is kept
 * as registered (COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase); the table holds for each domain
 * { service, network, daemon, security, console }.
 */
public class MonitorServer
{
    /** Alert values by agent or rulebase state: 0 unknown, 1 no alert ... 4 high, 5 dead. */
    public static final AlertValue[] sAlertValues = { AlertValue.UNKNOWN, AlertValue.OK, AlertValue.LOW,
                                                      AlertValue.MEDIUM, AlertValue.HIGH, AlertValue.DEAD };

    private static final Hashtable s_consoles = new Hashtable();

    public static void registerHawkConsole(String domain, String service, String network, String daemon,
                                           String security, Object console)
    {
        s_consoles.put(domain, new Object[] { service, network, daemon, security, console });
    }

    public static <T> T getHawkConsole(String domain)
    {
        Object[] entry = domain == null ? null : (Object[])s_consoles.get(domain);
        return entry == null ? null : (T)entry[4];
    }

    /**
     * A copy of the table: domain to { service, network, daemon, security, console }.
     */
    public static Hashtable getHawkConsoleTable()
    {
        return new Hashtable(s_consoles);
    }

    /**
     * The console of the administration domain of this process, started on first use; null
     * while it cannot be started.
     */
    public static <T> T getConsole()
    {
        if (!AdministrationDomain.isInstalled(true))
            return null;
        try
        {
            return SystemEnvironment.getDomainHawkConsoleBase();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /**
     * The monitor server's own trace; the stand-in keeps none, so callers fall back to their
     * standard output.
     */
    public static <T> T getTrace()
    {
        return null;
    }

    /**
     * The runtime configuration of the service of a deployed application, or null.
     */
    public static ServiceContainerBindingRuntimeConfiguration getInstance(String application, String service)
    {
        if (!AdministrationDomain.isInstalled(true))
            return null;
        AdminDomain domain = AdministrationDomain.instance();
        for (Iterator i = domain.getAllApplicationConfigurations().iterator(); i.hasNext();)
        {
            ApplicationConfiguration ac = (ApplicationConfiguration)i.next();
            DeploymentConfigurationRevision rev = ac.getActiveDeploymentConfigurationRevision();
            if (!ac.getName().equals(application) || rev == null)
                continue;
            for (Iterator j = rev.getActiveDeployment().getServiceContainerBindingRuntimeConfigurations().iterator(); j.hasNext();)
            {
                ServiceContainerBindingRuntimeConfiguration sc = (ServiceContainerBindingRuntimeConfiguration)j.next();
                if (sc.getServiceContainerBinding().getExtendedName().equals(service))
                    return sc;
            }
        }
        return null;
    }
}
