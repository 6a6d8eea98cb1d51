/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk;

/**
 * Identifies the piece of work a trace message belongs to.
 */
public class MTrackingInfo
{
}
