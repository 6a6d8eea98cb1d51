/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.authorization.build;

import com.tibco.pof.authorization.Authorizable;

public interface MutableAuthorizationConsole
{
    public Authorizable getAdministratorAuthorizableRoot();

    public void addAuthorizable(Authorizable authorizable);
}
