/* Stand-in for the JMS client library's settings class: only the members this project calls. */
package com.tibco.tibjms;

/**
 * Settings of the JMS client shared by the connections of this process.
 */
public class Tibjms
{
    private static volatile String	reconnectAttempts;

    private Tibjms()
    {
    }

    /**
     * Returns the reconnect attempts as "count,interval" (interval in milliseconds), null if
     * none were set.
     */
    public static String	getReconnectAttempts()
    {
	return reconnectAttempts;
    }

    public static void		setReconnectAttempts(String attempts)
    {
	reconnectAttempts = attempts;
    }
}
