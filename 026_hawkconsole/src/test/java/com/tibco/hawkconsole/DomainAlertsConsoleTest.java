/*
 * Checks that DomainAlertsConsole.isAvailable follows the authorization of the domain. It creates
 * domain alertsdom with user admin in a temporary home and gives the console a descriptor that
 * only answers getAuthorizable. It then switches the current user, so admin gets the console and
 * guest does not. Finally it resets the current user and domain name.
 */
package com.tibco.hawkconsole;

import com.tibco.administrator.UserContextManager;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.authorization.PasswordCredential;
import com.tibco.pof.authorization.UserContext;
import com.tibco.pof.util.SystemEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The All Alerts console is offered to a user granted Read on it, and to no one else.
 */
public class DomainAlertsConsoleTest {

    @Test
    public void consoleIsAvailableOnlyToUsersGrantedRead() throws Exception {
        System.setProperty("hawk.admin.home", Files.createTempDirectory("admin").toString());
        SystemEnvironment.setDomainName("alertsdom");
        DomainSettings.create("alertsdom", "admin", "pw".toCharArray(), new HashMap());
        // A lambda works as Authorizable; it returns the name under which Read is checked.
        final Authorizable authorizable = () -> "HawkDomainAlerts";
        // Every method of the proxy except getAuthorizable returns null.
        ConsoleDescriptor descriptor = (ConsoleDescriptor)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ConsoleDescriptor.class },
            (proxy, method, args) -> method.getName().equals("getAuthorizable") ? authorizable : null);
        DomainAlertsConsole console = new DomainAlertsConsole();
        console.init(descriptor, null);

        // admin is the user created with the domain settings above; guest was never created.
        UserContextManager.setCurrentUserContext(new UserContext("admin", new PasswordCredential("pw".toCharArray())));
        assertTrue(console.isAvailable(UserContextManager.getCurrentUserContext(), null));
        UserContextManager.setCurrentUserContext(new UserContext("guest", new PasswordCredential("pw".toCharArray())));
        assertFalse(console.isAvailable(UserContextManager.getCurrentUserContext(), null));
        // Cleared so other tests don't run with this user and domain.
        UserContextManager.setCurrentUserContext(null);
        SystemEnvironment.setDomainName(null);
    }
}
