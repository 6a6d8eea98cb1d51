/* Stand-in for the administration server's domain model: an application domain's record. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.entity.AbstractLogicalEntity;

/**
 * Names one application domain of an administration domain; its entities are kept in their
 * own store.
 */
public class AppDomainEntry extends AbstractLogicalEntity
{
    private static final long serialVersionUID = 1L;
}
