/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

/** The server's Domain Management folder (its Machines console among others). */
public class DomainMgmtModule extends ConsoleDescriptorImpl
{
    private static final long serialVersionUID = 1L;
}
