/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * Told about entities added, changed or removed by a commit.
 */
public interface EntityListener
{
    public void onAdd(Entity newEntity, boolean local);

    public void onChange(Entity changedEntity, boolean local);

    public void onRemove(Entity removedEntity, boolean local);
}
