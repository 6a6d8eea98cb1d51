/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.build;

import com.tibco.pof.entity.Entity;

/**
 * Creates and removes children of an entity or a domain.
 */
public interface MutableChildFactory
{
    public Entity addChild(Class implementation, String name);

    public void removeChild(Entity child);
}
