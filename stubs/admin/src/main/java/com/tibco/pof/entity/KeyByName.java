/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * Marks an entity type whose instances are unique by name under one parent.
 */
public interface KeyByName
{
}
