/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Status codes returned by Rendezvous calls and carried by TibrvException.
 */
public class TibrvStatus
{
    /**
     * getText matches these values exactly, not by their order in this list; INVALID_MSG (27) sits
     * among larger codes.
     */
    public static final int	OK			= 0;
    public static final int	INIT_FAILURE		= 1;
    public static final int	INVALID_TRANSPORT	= 2;
    public static final int	INVALID_ARG		= 3;
    public static final int	NOT_INITIALIZED		= 4;
    public static final int	INVALID_SUBJECT		= 20;
    public static final int	DAEMON_NOT_CONNECTED	= 21;
    public static final int	NOT_FOUND		= 35;
    public static final int	INVALID_TYPE		= 37;
    public static final int	CONVERSION_FAILED	= 38;
    public static final int	TIMEOUT			= 42;
    public static final int	INVALID_EVENT		= 91;
    public static final int	INVALID_QUEUE		= 92;
    public static final int	INVALID_MSG		= 27;
    public static final int	IPM_ONLY		= 117;
    public static final int	NOT_SUPPORTED		= 904;

    private TibrvStatus()
    {
    }

    /**
     * Returns the text describing a status code.
     */
    public static String	getText(int status)
    {
	// Each constant has its own case. Giving a new constant a value already in use would make two
	// case labels equal, and the class would no longer compile.
	switch (status)
	{
	case OK:			return "Success";
	case INIT_FAILURE:		return "Initialization failed";
	case INVALID_TRANSPORT:		return "Invalid transport";
	case INVALID_ARG:		return "Invalid argument";
	case NOT_INITIALIZED:		return "Tibrv not initialized";
	case INVALID_SUBJECT:		return "Invalid subject";
	case DAEMON_NOT_CONNECTED:	return "Daemon not connected";
	case NOT_FOUND:			return "Not found";
	case INVALID_TYPE:		return "Invalid type";
	case CONVERSION_FAILED:		return "Conversion failed";
	case TIMEOUT:			return "Timeout";
	case INVALID_EVENT:		return "Invalid event";
	case INVALID_QUEUE:		return "Invalid queue";
	case INVALID_MSG:		return "Invalid message";
	case IPM_ONLY:			return "Only available in IPM";
	case NOT_SUPPORTED:		return "Not supported";
	// Codes without a case keep their number in the text; for example, 5 gives "Unknown error 5".
	default:			return "Unknown error " + status;
	}
    }
}
