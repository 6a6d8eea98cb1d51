/*
 * Adds one-call logging methods for each AMI level constant to the Trace facility, and exposes
 * this trace's controls as AMI methods. Each logX method passes a fixed level from
 * AmiTraceInterface (for example logWarning uses AMI_WARNING, value 2) to the inherited log
 * overload for a String or a Throwable. getMethods builds four method objects, each bound to this
 * instance, so calls made through them read or change this same trace.
 */
package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.exception.HawkException;
import COM.TIBCO.hawk.utilities.trace.Trace;
import COM.TIBCO.hawk.utilities.trace.TraceException;

/**
 *
 * <p>Title: HawkTrace</p>
 * <p>Description: TIBCO Hawk trace facility</p>
 *
 *
 */

public class AmiTrace
    extends Trace
    implements AmiTraceInterface, AmiEnabledInterface {


    /**
     * Each constructor passes its arguments unchanged to the matching Trace constructor; AmiTrace
     * declares no fields of its own.
     */
    public AmiTrace() {
        super();
    }

	public AmiTrace(String NTServiceDisplayName) {
        super(NTServiceDisplayName);
	}

    public AmiTrace(Command command) throws HawkException {
        super(command);
    }

	public AmiTrace(Command command, String NTServiceDisplayName) throws HawkException {
        super(command, NTServiceDisplayName);
	}

    public AmiTrace(Trace trace) {
        super(trace);
    }

    public AmiTrace(int level, String dirName, String fileName, long fileSize,
                    long maxFile) throws TraceException {
        super(level, dirName, fileName, fileSize, maxFile);
    }

    public AmiTrace(int level, String fileName, long fileSize, long maxFile) throws
        TraceException {
        super(level, fileName, fileSize, maxFile);
    }

    /**
     * The logX methods are synchronized on this instance, so two threads calling them do not run
     * at the same time.
     */
    public synchronized void logAlways(String logMsg) {
        log(AMI_ALWAYS, logMsg);
    }

    public synchronized void logInfo(String logMsg) {
        log(AMI_INFO, logMsg);
    }

    public synchronized void logWarning(String logMsg) {
        log(AMI_WARNING, logMsg);
    }

    public synchronized void logError(String logMsg) {
        log(AMI_ERROR, logMsg);
    }

    public synchronized void logDebug(String logMsg) {
        log(AMI_DEBUG, logMsg);
    }

    public synchronized void logAmi(String logMsg) {
        log(AMI_AMI, logMsg);
    }

    /**
     * These Throwable overloads use the same level mapping as the String overloads above.
     */
    public synchronized void logAlways(Throwable e) {
        log(AMI_ALWAYS, e);
    }

    public synchronized void logInfo(Throwable e) {
        log(AMI_INFO, e);
    }

    public synchronized void logWarning(Throwable e) {
        log(AMI_WARNING, e);
    }

    public synchronized void logError(Throwable e) {
        log(AMI_ERROR, e);
    }

    public synchronized void logDebug(Throwable e) {
        log(AMI_DEBUG, e);
    }

    public synchronized void logAmi(Throwable e) {
        log(AMI_AMI, e);
    }

    // AmiEnabledInterface methods
    // since this class is AMI enabled, AmiSession will invoke
    // the following two methods in order to register the trace
    // control methods
    public AmiMethodInterface[] getMethods() throws AmiException {
        AmiMethodInterface[] methods = (AmiMethodInterface[]) null;
        // The array size of 4 must match the four slots filled below; a fifth method would need a
        // larger array.
        methods = new AmiMethodInterface[4];
        methods[0] = new AmiGetTraceLevelMethod(this);
        methods[1] = new AmiSetTraceLevelMethod(this);
        methods[2] = new AmiGetTraceParametersMethod(this);
        methods[3] = new AmiSetTraceParametersMethod(this);
        return methods;
    }

    /**
     * The session is not stored, so nothing in this class calls back into it.
     */
    public void setSession(AmiSession ami) throws AmiException {
    }
}
