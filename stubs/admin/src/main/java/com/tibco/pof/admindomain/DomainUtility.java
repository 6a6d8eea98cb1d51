/* Stand-in for the administration server's domain utility: creates a domain in the local store. */
package com.tibco.pof.admindomain;

import com.tibco.pof.admindomain.impl.AdminDomainImpl;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.admindomain.impl.MachineImpl;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.util.SystemEnvironment;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * DomainUtility -domain NAME -user USER -pw PASSWORD [-service S] [-network N] [-daemon D] [-security CLASS]
 * <p>
 * Creates the administration domain NAME under hawk.admin.home with its administrator, the
 * Hawk transport of its own Hawk domain and the machine it runs on. An existing domain is left
 * as it is.
 */
public class DomainUtility
{
    public static void main(String[] argv) throws Exception
    {
        String domain = null, user = null, pw = null;
        HashMap hawk = new HashMap();
        for (int i = 0; i + 1 < argv.length; i += 2)
        {
            String opt = argv[i], val = argv[i + 1];
            if (opt.equals("-domain"))
                domain = val;
            else if (opt.equals("-user"))
                user = val;
            else if (opt.equals("-pw"))
                pw = val;
            else if (opt.startsWith("-"))
                hawk.put(opt.substring(1), val);
        }
        if (domain == null || user == null || pw == null)
        {
            System.out.println("usage: DomainUtility -domain NAME -user USER -pw PASSWORD [-service S] [-network N] [-daemon D] [-security CLASS]");
            System.exit(1);
        }
        if (DomainSettings.exists(domain))
        {
            System.out.println("Domain " + domain + " already exists in " + SystemEnvironment.getAdministratorHome());
            System.exit(2);
        }
        DomainSettings.create(domain, user, pw.toCharArray(), hawk);
        MutableDomain md = AdminDomainImpl.getDomain(domain).getMutableDomain();
        md.addChild(MachineImpl.class, InetAddress.getLocalHost().getHostName());
        md.commit();
        System.out.println("Created domain " + domain + " in " + SystemEnvironment.getAdministratorHome());
    }
}
