/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

/** The server's state: read-only when it runs as a secondary server (-Dadministrator.readOnly=true). */
public class AdministratorServlet
{
    public static boolean isReadOnly()
    {
        return Boolean.getBoolean("administrator.readOnly");
    }
}
