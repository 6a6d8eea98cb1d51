/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.authorization.build;

import com.tibco.pof.authorization.Authorizable;

/** What permissions are granted on: the consoles added to it. */
public interface MutableAuthorizableRoot extends Authorizable
{
    public void addAuthorizable(Authorizable authorizable);

    public boolean containsAuthorizable(String authorizableName);
}
