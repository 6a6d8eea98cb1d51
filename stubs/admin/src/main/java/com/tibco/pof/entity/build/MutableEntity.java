/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.build;

import com.tibco.pof.entity.Entity;

public interface MutableEntity extends Entity
{
    public Entity getEntityStoreParent();

    public void markForStorage();

    /** True for an entity added to its mutable domain and not committed yet. */
    public boolean isNew();

    public void markForDeletion();
}
