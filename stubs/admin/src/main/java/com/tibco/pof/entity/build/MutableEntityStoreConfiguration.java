/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.build;

/**
 * Which implementation class the store uses for an entity type.
 */
public interface MutableEntityStoreConfiguration
{
    public String getImplementation(String entityType);

    public void setImplementation(Class entityType, Class implementation);
}
