/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/** Started with the administration servlet and destroyed with it. */
public interface InitializationPlugIn
{
    public void init(ServletConfig config) throws ServletException;

    public void destroy();
}
