/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

public interface DomainOSProcessRuntimeConfiguration extends OSProcessRuntimeConfiguration
{
}
