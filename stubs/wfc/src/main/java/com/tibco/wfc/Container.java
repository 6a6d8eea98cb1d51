/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.List;

public interface Container
{
    public void add(Component component);

    public void removeComponent(Component component);

    public List getComponents();

    public void setCaption(String caption);
}
