/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * The configuration entity of an application domain.
 */
public interface DomainConfig extends Entity
{
}
