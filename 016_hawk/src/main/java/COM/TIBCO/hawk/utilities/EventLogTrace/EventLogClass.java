/*
 * Wraps a native library loaded by the static initializer. Each public method passes its arguments
 * unchanged to a matching native method and returns that method's int result.
 */
package COM.TIBCO.hawk.utilities.EventLogTrace;

public class EventLogClass  
{					   
	/**
	 * The constants are plain int codes that callers pass as TypeOfEvent; nothing in this class
	 * checks them before the native call.
	 */
	public static final int EVENTLOG_SUCCESS=0;
    public static final int EVENTLOG_ERROR_TYPE=0x0001;
    public static final int EVENTLOG_WARNING_TYPE=0x0002;
    public static final int EVENTLOG_INFORMATION_TYPE=0x0004;
    public static final int EVENTLOG_AUDIT_SUCCESS=0x0008;
    public static final int EVENTLOG_AUDIT_FAILURE=0x0010;
	
	static
	{
	    // If loading fails, class initialization fails, so no method of this class can run.
	    System.loadLibrary("EventLogClass");
	}  
	private native int InitEventSource(String EventSourceName);
	private native int UnInitEventSource(String EventSourceName);
	private native int ReportEventToEventLog(int TypeOfEvent,int EventId,String EventStr);
	
	public int RegisterMyEventSource(String EventSourceName)
	{
		return InitEventSource(EventSourceName);
	}

	public int UnRegisterMyEventSource(String EventSourceName)
	{
		return UnInitEventSource(EventSourceName);
	}

	public int ReportMyEventToEventLog(int TypeOfEvent,int EventId,String EventStr)
	{	 
		return ReportEventToEventLog(TypeOfEvent,EventId,EventStr);
	}
}
