/* Stand-in for the administration server's environment: only the members this project calls. */
package com.tibco.pof.util;

import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.uac.monitor.server.MonitorServer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The administration domain this process works in. Domains are kept under the directory named
 * by the system property hawk.admin.home (default ~/.hawk-admin), one folder per domain; the
 * domain is the one set here, else the one named by the system property hawk.admin.domain.
 */
public class SystemEnvironment
{
    private static String s_domainName = System.getProperty("hawk.admin.domain");

    public static synchronized void setDomainName(String domainName)
    {
        s_domainName = domainName;
    }

    public static synchronized String getDomainName()
    {
        return s_domainName;
    }

    public static File getAdministratorHome()
    {
        return new File(System.getProperty("hawk.admin.home",
                                           System.getProperty("user.home") + File.separator + ".hawk-admin"));
    }

    public static File getDomainHome()
    {
        return new File(getAdministratorHome(), String.valueOf(getDomainName()));
    }

    /**
     * The Hawk console settings of the domain's own Hawk domain: service, network, daemon and
     * security as the domain was created with, and domainHome.
     */
    public static HashMap getDomainHawkConsoleInitParameters()
    {
        HashMap map = new HashMap();
        Map settings = DomainSettings.load(getDomainName()).getHawkParameters();
        for (Iterator i = settings.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            map.put(e.getKey(), e.getValue());
        }
        map.put("domainHome", getDomainHome().getPath());
        return map;
    }

    /**
     * The Hawk console of the domain's own Hawk domain: the one the monitor server holds, else
     * a new one (COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase, loaded by name) that is then
     * registered with the monitor server.
     */
    public static synchronized <T> T getDomainHawkConsoleBase()
    {
        String domain = getDomainName();
        Object console = MonitorServer.getHawkConsole(domain);
        if (console == null)
        {
            HashMap cp = getDomainHawkConsoleInitParameters();
            try
            {
                Class c = Class.forName("COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase");
                console = c.getConstructor(new Class[] { HashMap.class, String.class, String.class, boolean.class })
                    .newInstance(new Object[] { cp, domain, cp.get("security"), Boolean.FALSE });
            }
            catch (java.lang.reflect.InvocationTargetException e)
            {
                throw new IllegalStateException("Cannot start the Hawk console of domain " + domain + ": " + e.getTargetException(), e.getTargetException());
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot start the Hawk console of domain " + domain + ": " + e, e);
            }
            MonitorServer.registerHawkConsole(domain, (String)cp.get("service"), (String)cp.get("network"),
                                              (String)cp.get("daemon"), (String)cp.get("security"), console);
        }
        return (T)console;
    }
}
