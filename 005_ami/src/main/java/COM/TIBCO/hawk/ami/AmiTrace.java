package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.exception.HawkException;
import COM.TIBCO.hawk.utilities.trace.Trace;
import COM.TIBCO.hawk.utilities.trace.TraceException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Trace that can be driven over AMI. It adds one logging shortcut per AMI_* code and exposes the
 * level and parameter methods.
 */
public class AmiTrace extends Trace 
    implements AmiTraceInterface,
               AmiEnabledInterface {

    public AmiTrace() {
        super();
    }

    public AmiTrace(String NTServiceDisplayName) {
        super(NTServiceDisplayName);
    }

    public AmiTrace(Command command) 
        throws HawkException {
        super(command);
    }

    public AmiTrace(Command command, 
                    String NTServiceDisplayName)
        throws HawkException {
        super(command,
              NTServiceDisplayName);
    }

    public AmiTrace(Trace trace) {
        super(trace);
    }

    public AmiTrace(int level,
                    String dirName,
                    String fileName,
                    long fileSize,
                    long maxFile)
        throws TraceException {

        super(level,
              dirName,
              fileName,
              fileSize,
              maxFile);
    }

    public AmiTrace(int level,
                    String fileName, 
                    long fileSize, 
                    long maxFile)
        throws TraceException {

        super(level,
              fileName, 
              fileSize, 
              maxFile);
    }

    /**
     * Each shortcut locks this instance and maps to exactly one AMI_* code.
     */
    public synchronized void logAlways(String logMsg) {
        log(AMI_ALWAYS,
            logMsg);
	}

    public synchronized void logInfo(String logMsg) {
        log(AMI_INFO,
            logMsg);
	}

    public synchronized void logWarning(String logMsg) {
        log(AMI_WARNING,
            logMsg);
	}

    public synchronized void logError(String logMsg) {
        log(AMI_ERROR,
            logMsg);
	}

    public synchronized void logDebug(String logMsg) {
        log(AMI_DEBUG,
            logMsg);
	}
    
    public synchronized void logAmi(String logMsg) {
        log(AMI_AMI,
            logMsg);
	}
    
    public synchronized void logAlways(Throwable e) {
        log(AMI_ALWAYS,
            e);
	}

    public synchronized void logInfo(Throwable e) {
        log(AMI_INFO,
            e);
	}

    public synchronized void logWarning(Throwable e) {
        log(AMI_WARNING,
            e);
	}

    public synchronized void logError(Throwable e) {
        log(AMI_ERROR,
            e);
	}

    public synchronized void logDebug(Throwable e) {
        log(AMI_DEBUG,
            e);
	}
    
    public synchronized void logAmi(Throwable e) {
        log(AMI_AMI,
            e);
	}

    /**
     * Method that returns an array of AMI methods supported by the
     * object instance.
     *
     * @return the AMI methods supported by the object instance
     *
     * @throws AmiException when a severe error occurs
     *
     */
    public AmiMethodInterface[] getMethods() 
        throws AmiException {

        AmiMethodInterface[] methods =
            null;

        // A new set of method objects is built on every call, and each one is bound to this trace.
        methods =
            new AmiMethodInterface[4];
        methods[0] = new AmiGetTraceLevelMethod(this);
        methods[1] = new AmiSetTraceLevelMethod(this);
        methods[2] = new AmiGetTraceParametersMethod(this);
        methods[3] = new AmiSetTraceParametersMethod(this);

        return methods;
    }

    /**
     * Passes the AMI session associated with the object. Does nothing here.
     *
     * @param ami AMI session where the object instance is created
     *
     * @throws AmiException when a severe error occurs
     *
     */
    public void setSession(AmiSession ami)
        throws AmiException {

    }

    /**
     * Logs a message from a resource bundle to the tracing facility
     * according to the input parameters.
     * 
     * @param bundle The resource bundle reference where the message
     *               to be logged could be found
     * @param id The ID of the report
     * @param msg_num The message ID of the report
     * @param addStackTrace Whether to include the stack trace of the 
     *                      exception (if any)
     * @param code The trace level of the message
     * @param params The parameters for the message (if any) if not pass 
     *               NULL
     * @param e The exception that is to be reported
     *
     */

    public void log(ResourceBundle bundle, 
                    String id, 
                    int msg_num, 
                    boolean addStackTrace,
                    int code,
                    Object[] params,
                    Throwable e) {
        
        // The key is id, then "-" and msg_num only when msg_num is positive, then ".message". For
        // example, id "X" with 12 gives "X-12.message", and with 0 gives "X.message".
        String key =
            id;
        
        if (msg_num > 0) {
            key += "-" + msg_num;
        }
        
        key += ".message";

        String msg = 
            null;
        
        try {

            String pattern =
                bundle.getString(key);
            
            // With null params the pattern is logged as it stands, so its braces and quotes are
            // not interpreted by MessageFormat.
            if (params != null) {
                msg = 
                    MessageFormat.format(pattern,
                                         params);
            } else {
                msg =
                    pattern;
            }
            
            // Without a stack trace, the exception's text is appended to the message. With one,
            // the lowest cause is passed to the logger instead.
            if (e != null && 
                !addStackTrace) {

                msg += " " + e;
            }
            
            // A positive msg_num selects the numbered log overloads. Zero or a negative value
            // selects the unnumbered ones.
            if (msg_num > 0) {
                
                if (e != null && 
                    addStackTrace) {

                    log(code,
                        msg_num,
                        msg,
                        getLowestCause(e));
                } else {
                    log(code,
                        msg_num,
                        msg);
                }
            } else {
                
                if (e != null && 
                    addStackTrace) {
                    
                    log(code,
                        msg,
                        getLowestCause(e));
                } else {
                    log(code,
                        msg);
                }
            }

        } catch (Throwable th) {
            
            // message could not be resolved, formatted or logged
            log(AMI_ERROR,
                "Failed to log message " + key + " because of " + th);
        }
    }

    /**
     * Shorthand with no exception and no stack trace.
     */
    public void log(ResourceBundle bundle,
                    String id, 
                    int msg_num, 
                    int code,
                    Object[] params) {

        log(bundle,
            id,
            msg_num,
            false,
            code,
            params,
            null);
    }

    /**
     * Return the lowest cause exception in case the exception is
     * an instance of TibrvException or provides a linked exception
     *
     * @param cause the exception to be examined
     *
     */
    public static Throwable getLowestCause(Throwable cause) {

        // Null in gives null out. For any other input the result is never null, because a
        // throwable with no further link is returned itself.
        if (cause == null) {
            return null;
        }

        Throwable lowerCause =
            null;

        // Matching by class name needs no compile-time reference to that class. Subclasses of it
        // do not match and take the getLinkedException path.
        if (cause.getClass().getName()
            .equals("com.tibco.tibrv.TibrvException")) {

            // retrieve the internal linked exception 
            // if it is an instance of Throwable
            try {
	         
                // The link is read from a public field named "internal". Any reflection failure
                // leaves lowerCause null, so getCause is tried next.
                Field f = cause.getClass().getField("internal");
                Object val = f.get(cause);

                if (val instanceof Throwable) {
                    lowerCause = (Throwable)val;
                }
            } catch (Exception e) {
                // ignore, no accessible internal exception
            }
        } else {

            try {
                // Any throwable with a public no-argument getLinkedException is followed. A
                // non-Throwable result raises ClassCastException, which is swallowed.
                Method m = cause.getClass().getMethod("getLinkedException", null);

                if (m != null) {
                    lowerCause = (Throwable)m.invoke(cause, (Object[])null);
                }
            } catch (Throwable ignore) {
                // ignore, the exception do not have linked exception
            }
        }

        // If not linked exception found, try standard exception nesting
        if (lowerCause == null) {
            lowerCause = cause.getCause();
        }

        // if still null, return the current cause
        if (lowerCause == null) {
            return cause;
        }

        // Each call descends one link, so the deepest reachable throwable is returned.
        return getLowestCause(lowerCause);
    }
}
