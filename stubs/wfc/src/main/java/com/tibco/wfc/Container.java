/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.List;

/** A component holding others. */
public abstract class Container extends Component
{
    public abstract void add(Component component);

    public abstract void removeComponent(Component component);

    public abstract List getComponents();
}
