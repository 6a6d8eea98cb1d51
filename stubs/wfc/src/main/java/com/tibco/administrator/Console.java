/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.administrator.model.ConsoleDescriptor;

/** A console of the administration server, made from its descriptor. */
public interface Console
{
    public void init(ConsoleDescriptor descriptor, Console parent);

    public ConsoleDescriptor getConsoleDescriptor();

    public Console getParent();

    public String getName();

    public boolean isReadOnly();

    public void showEntityDetail(EntityAdapter entityAdapter);

    public void closeEntityDetail();
}
