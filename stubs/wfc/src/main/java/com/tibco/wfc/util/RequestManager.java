/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.util;

import javax.servlet.http.HttpServletRequest;

/** The request this thread serves. */
public class RequestManager
{
    private static final ThreadLocal s_request = new InheritableThreadLocal();

    public static HttpServletRequest getCurrentRequest()
    {
        return (HttpServletRequest)s_request.get();
    }

    public static void setCurrentRequest(HttpServletRequest request)
    {
        s_request.set(request);
    }
}
