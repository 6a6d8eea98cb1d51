/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.build;

import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;

import java.util.Iterator;

/**
 * A private, changeable copy of a domain. Nothing reaches the store before commit; destroy
 * drops what was not committed.
 */
public interface MutableDomain extends MutableChildFactory
{
    public String getName();

    public Entity getChildByName(Class type, String name);

    public Iterator searchEntities(Class type, String name);

    public Entity getEntityByURI(String uri);

    public void commit() throws EntityInvalidSyntaxException;

    public void destroy();
}
