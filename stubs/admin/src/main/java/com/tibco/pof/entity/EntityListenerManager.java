/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners per entity type, told by each commit of this process.
 */
public class EntityListenerManager
{
    private static final List s_listeners = new ArrayList();

    public static synchronized void addEntityListener(Class entityType, EntityListener listener)
    {
        s_listeners.add(new Object[] { entityType, listener });
    }

    public static synchronized void removeEntityListener(Class entityType, EntityListener listener)
    {
        for (Iterator i = s_listeners.iterator(); i.hasNext();)
        {
            Object[] entry = (Object[])i.next();
            if (entry[0] == entityType && entry[1] == listener)
                i.remove();
        }
    }

    /**
     * kind: 0 added, 1 changed, 2 removed.
     */
    public static void fire(Entity entity, int kind)
    {
        Object[] entries;
        synchronized (EntityListenerManager.class)
        {
            entries = s_listeners.toArray();
        }
        for (int i = 0; i < entries.length; i++)
        {
            Object[] entry = (Object[])entries[i];
            if (!((Class)entry[0]).isInstance(entity))
                continue;
            EntityListener listener = (EntityListener)entry[1];
            if (kind == 0)
                listener.onAdd(entity, true);
            else if (kind == 1)
                listener.onChange(entity, true);
            else
                listener.onRemove(entity, true);
        }
    }
}
