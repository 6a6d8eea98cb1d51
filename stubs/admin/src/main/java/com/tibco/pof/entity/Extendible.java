/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * An entity that other entities may be added to as children.
 */
public interface Extendible extends Entity
{
}
