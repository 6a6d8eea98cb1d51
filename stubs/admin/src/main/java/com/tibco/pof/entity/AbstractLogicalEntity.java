/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * An entity that lives only in the store (no process or machine behind it).
 */
public abstract class AbstractLogicalEntity extends AbstractEntity
{
    private static final long serialVersionUID = 1L;
}
