/*
 * Wraps MTrace tracers that write role-tagged messages to a rotating file sink, falling back to
 * standard output when the file sink cannot be set up. The first Logger built becomes the
 * process-wide default, and its tracer becomes the default tracer that the static debug methods
 * write through. Because those methods drop messages while no default tracer is set, a Logger or
 * setTracer must come before them for output to appear. getDefaultTracer builds a stdout tracer
 * when no default exists.
 */
package com.tibco.hawkconsole.core.util;

import com.tibco.sdk.MComponentRegistry;
import com.tibco.sdk.MMessageBundle;
import com.tibco.sdk.tools.MFileSink;
import com.tibco.sdk.tools.MSink;
import com.tibco.sdk.tools.MStdoutSink;
import com.tibco.sdk.tools.MTrace;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class Logger {
    
    /**
     * One registry is shared by every sink created in this class.
     */
    static MComponentRegistry sComponentRegistry = new MComponentRegistry();
    static Logger sDefaultLogger;
    static MTrace sDefaultTracer;
    static MTrace sStdout;
    private MTrace mTrace;
    private MSink mSink;

    public Logger(String appName,
                  String fileName,
                  int fileSizeLimit,
                  int numFiles,
                  boolean appendData,
                  List enabledRoles) {
        LoggerInit(appName, fileName, fileSizeLimit, numFiles,appendData, enabledRoles);
    }
    
    private void LoggerInit(String appName,
            String fileName,
            int fileSizeLimit,
            int numFiles,
            boolean appendData,
            List enabledRoles) {
        int j = 0;
        String roleName = null;
        MSink sink = null;
        MTrace mtrace = new MTrace(appName);
        try {
            // Set before the sink is built, so the first tracer becomes the default even if file
            // setup fails below.
            if (sDefaultTracer == null)
                sDefaultTracer = mtrace;
            
            sink = new MFileSink(sComponentRegistry, 
                    "file", 
                    fileName, 
                    fileSizeLimit, 
                    numFiles, 
                    appendData);
            
            mSink = sink;
            mtrace.addMapping("errorRole", sink);
            mtrace.addMapping("infoRole", sink);
            mtrace.addMapping("warnRole", sink);
            mtrace.addMapping("debugRole", sink);
            
            // All roles are switched off, then only the listed roles are switched back on.
            mtrace.disable();
            
            for (j = 0; j < enabledRoles.size(); j++) {
                roleName = (String) enabledRoles.get(j);
                mtrace.enable(roleName);
            }
        } catch (Exception e) {
            // something went wrong, use stdout
            sink = new MStdoutSink(sComponentRegistry, "stdout");
            mSink = sink;
            mtrace.addMapping("errorRole", sink);
            mtrace.addMapping("infoRole", sink);
            mtrace.addMapping("warnRole", sink);
            e.printStackTrace();
        }

        mTrace = mtrace;

        // These checks take effect only for the first Logger; later instances keep their own
        // tracer without replacing either default.
        if (sDefaultTracer == null)
            sDefaultTracer = mTrace;

        if (sDefaultLogger == null)
            sDefaultLogger = this;
    }
    
    public Logger(String appName,
                String fileName,
                boolean debugOn) {
        // Defaults are a size limit of 1024000, five files and appending, with error, warn and
        // info roles enabled, plus debugRole only when debugOn is true.
        int fileSizeLimit = 1024000;
        int numFiles = 5;
        boolean appendData = true;
        
        ArrayList enabledRoles = new ArrayList();
        enabledRoles.add("errorRole");
        enabledRoles.add("warnRole");
        enabledRoles.add("infoRole");
        if (debugOn)
            enabledRoles.add("debugRole");

        LoggerInit(appName, fileName, fileSizeLimit, numFiles, appendData, enabledRoles);            
    }

    public static Logger getDefaultLogger() {
        return sDefaultLogger;
    }
    
    public MTrace getTracer() {
        return mTrace;
    }

    public static MTrace getDefaultTracer() {
        // A default set by a Logger or by setTracer wins. Otherwise one stdout tracer with all
        // four roles is built once and reused on later calls.
        if (sDefaultTracer != null) {
            return sDefaultTracer;
        } else if (sStdout == null) {
            MTrace mtrace = new MTrace();
            MSink sink = new MStdoutSink(sComponentRegistry, "stdout");
            mtrace.addMapping("errorRole", sink);
            mtrace.addMapping("infoRole", sink);
            mtrace.addMapping("warnRole", sink);
            mtrace.addMapping("debugRole", sink);
            sStdout = mtrace;
        }
        return sStdout;
    }
        
    public static void setTracer(MTrace tracer) {
        // Replaces the tracer used by debug; passing null silences debug calls and makes
        // getDefaultTracer fall back to stdout.
        sDefaultTracer = tracer;
    }
    
    public static void setResourceBundle(String subSystem, String filename) {
        // Loads the bundle for the default locale through this class's loader and registers it
        // under subSystem; the overload below uses the loader of a given class.
        ResourceBundle bundle = ResourceBundle.getBundle(filename, Locale.getDefault(), Logger.class.getClassLoader());
        MMessageBundle.addResourceBundle(subSystem, bundle);
    }

    public static void setResourceBundle(String subSystem, String filename, Class cls) {
        ResourceBundle bundle = ResourceBundle.getBundle(filename, Locale.getDefault(), cls.getClassLoader());
        MMessageBundle.addResourceBundle(subSystem, bundle);
    }
    
    /**
     * Gets the stack trace (flattened into a single line) for
     * the given Throwable object.
     *
     * @param  inThrowable Throwable object for which stack trace is dumped
     *
     * @return single-line string representing the stack trace.
     *
     */
    public static String getStackTrace(Throwable inThrowable) throws Exception
    {
        StringBuffer                theStackTrace               = null;
        ByteArrayOutputStream       aByteArrayOutputStream      = null;
        PrintWriter                 aPrintWriter                = null;
        char                        theChar;
       
        aByteArrayOutputStream = new ByteArrayOutputStream();
        aPrintWriter = new PrintWriter(aByteArrayOutputStream);
    
        inThrowable.printStackTrace(aPrintWriter);
        aPrintWriter.flush();
    
        theStackTrace = new StringBuffer(aByteArrayOutputStream.toString());
        
        aPrintWriter.close();
        aByteArrayOutputStream.close();
    
        aPrintWriter = null;
        aByteArrayOutputStream = null;
        
        // Each newline, carriage return or tab becomes one space, so "Err\n\tat X" becomes "Err
        // at X".
        for (int index = 0; index < theStackTrace.length(); index ++) {
            theChar = theStackTrace.charAt(index);
            if (theChar == '\n' || theChar == '\r' || theChar == '\t') { // replace whitespace characters
                theStackTrace.setCharAt(index, ' ');
            } 
        }
        return theStackTrace.toString();
    }

    /**
     * sDefaultTracer variable is typically set by the initialization code.
     */
    public static void debug(String msg) {
        if (sDefaultTracer != null) {
            sDefaultTracer.debug(msg, null);
        }
    }

    public static void debug(String msg, Throwable th) {
        if (sDefaultTracer != null) {
            String stack = "";
            try {
                // A failure building the trace, such as a null throwable, leaves the stack empty
                // and the message is still logged.
                stack = getStackTrace(th);
            } catch (Exception ignore) {
            }

            sDefaultTracer.debug(msg + " " + stack, null);
        }
    }
    
    public void addRole(String roleName) {
        // Maps an extra role onto this logger's own sink; without both a tracer and a sink,
        // nothing happens.
        if (mTrace != null && mSink != null) {
            mTrace.addMapping(roleName, mSink);
        } 
    }
}
