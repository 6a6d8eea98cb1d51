/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.helpers;

import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.AdminDomainImpl;
import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizationConsole;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.impl.AdministratorModelImpl;
import com.tibco.pof.administrator.model.impl.AuthorizableRootImpl;
import com.tibco.pof.administrator.model.impl.DomainMgmtModule;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.impl.EntityStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The consoles of a domain, as its plug-ins installed them: the administrator model is an
 * entity of the domain's store, read-only from the domain and changeable (until commit) from a
 * mutable domain.
 */
public class ConsoleFactory
{
    /**
     * Every console descriptor of the domain, folders and the consoles in them.
     */
    public static List getAllConsoleDescriptors(AdminDomain domain)
    {
        List result = new ArrayList();
        EntityStore store = AdminDomainImpl.getDomain(domain.getName()).getStore();
        for (Iterator i = store.getReadOnlyView().searchEntities(ConsoleDescriptor.class, ""); i.hasNext();)
            result.add(i.next());
        return result;
    }

    /** The domain's model; null until a plug-in was installed. */
    public static AdministratorModel getAdministratorModel(AdminDomain domain)
    {
        EntityStore store = AdminDomainImpl.getDomain(domain.getName()).getStore();
        return (AdministratorModel)store.getReadOnlyView().getRoot().getChildByName(AdministratorModelImpl.class, AdministratorModelImpl.NAME);
    }

    public static AdministratorModel getAdministratorModel(MutableAdminDomain domain)
    {
        return getMutableAdministratorModel(domain);
    }

    /** The model of the mutable domain, made with the server's own consoles the first time. */
    public static MutableAdministratorModel getMutableAdministratorModel(MutableAdminDomain domain)
    {
        AdministratorModelImpl model = (AdministratorModelImpl)domain.getChildByName(AdministratorModelImpl.class, AdministratorModelImpl.NAME);
        if (model == null)
        {
            model = (AdministratorModelImpl)domain.addChild(AdministratorModelImpl.class, AdministratorModelImpl.NAME);
            model.createServerConsoles();
        }
        return model;
    }

    public static MutableAuthorizationConsole getMutableAuthorizationConsole(MutableAdminDomain domain)
    {
        final AuthorizableRootImpl root = ((AdministratorModelImpl)getMutableAdministratorModel(domain)).getAuthorizableRoot();
        return new MutableAuthorizationConsole()
        {
            public Authorizable getAdministratorAuthorizableRoot()
            {
                return root;
            }

            public void addAuthorizable(Authorizable authorizable)
            {
                root.addAuthorizable(authorizable);
                root.markForStorage();
            }
        };
    }

    /** The console that lists the service containers. */
    public static MutableConsoleDescriptor getMutableContainerConsole(MutableAdminDomain domain)
    {
        AdministratorModelImpl model = (AdministratorModelImpl)getMutableAdministratorModel(domain);
        return (MutableConsoleDescriptor)model.getConsoleDescriptorByName("Service Containers");
    }

    public static ConsoleDescriptor getDomainMgmtModule(AdminDomain domain)
    {
        AdministratorModel model = getAdministratorModel(domain);
        return model == null ? null : (ConsoleDescriptor)((AdministratorModelImpl)model).getChildByName(DomainMgmtModule.class, "Domain Management");
    }

    public static ConsoleDescriptor getDomainMgmtModule(MutableAdminDomain domain)
    {
        return (ConsoleDescriptor)((AdministratorModelImpl)getMutableAdministratorModel(domain)).getChildByName(DomainMgmtModule.class, "Domain Management");
    }
}
