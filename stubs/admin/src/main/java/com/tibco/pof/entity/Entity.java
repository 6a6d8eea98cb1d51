/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * An object kept in a domain's entity store, found by its name or its URI.
 */
public interface Entity
{
    public String getName();

    public String getURI();

    public Class getEntityType();

    /** The entity this one was added to; null for an entity added to the domain itself. */
    public Entity getEntityStoreParent();

    /** True for an entity of a mutable domain (a copy that may change until commit). */
    public boolean isMutable();
}
