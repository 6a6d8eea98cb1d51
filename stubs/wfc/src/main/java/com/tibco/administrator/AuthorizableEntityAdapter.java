/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.authorization.Authorizable;

/** Adapts something permissions are granted on (a console descriptor). */
public class AuthorizableEntityAdapter extends DefaultEntityAdapter
{
    public AuthorizableEntityAdapter(Authorizable authorizable)
    {
        super(authorizable, true);
    }

    public Authorizable getWrappedAuthorizable()
    {
        return (Authorizable)getEntity();
    }
}
