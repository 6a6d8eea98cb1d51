/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

/** The server's Application Management folder (its Service Containers console among others). */
public class ApplicationsModule extends ConsoleDescriptorImpl
{
    private static final long serialVersionUID = 1L;
}
