/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * Marks an entity type that is changed by one writer at a time.
 */
public interface Lockable
{
}
