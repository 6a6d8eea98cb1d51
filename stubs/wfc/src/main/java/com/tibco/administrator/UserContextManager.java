/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.authorization.UserContext;

/** The user signed in for the request this thread serves. */
public class UserContextManager
{
    private static final ThreadLocal s_current = new InheritableThreadLocal();

    public static UserContext getCurrentUserContext()
    {
        return (UserContext)s_current.get();
    }

    public static void setCurrentUserContext(UserContext context)
    {
        s_current.set(context);
    }
}
