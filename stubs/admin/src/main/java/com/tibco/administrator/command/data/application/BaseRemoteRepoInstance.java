/* Stand-in for the administration server's command-line tools: only the members this project calls. */
package com.tibco.administrator.command.data.application;

/**
 * The login the tools use with a remote repository instance.
 */
public class BaseRemoteRepoInstance
{
    private static String s_user;
    private static String s_password;

    public static void setLoginUser(String user)
    {
        s_user = user;
    }

    public static void setLoginPs(String password)
    {
        s_password = password;
    }
}
