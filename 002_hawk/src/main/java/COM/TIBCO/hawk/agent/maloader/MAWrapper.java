/*
 * Adapts an arbitrary Java object into a MicroAgent driven by a MicroAgentDescriptor. The
 * constructor checks every method descriptor against the object's public methods through
 * reflection and records one MethodInfo per method name in _allMethods. invokeMethod looks that
 * record up, runs the call on a new worker thread, and waits up to the method's maximum response
 * time. A DynamicMicroAgent is called through its own invokeMethod; any other object is called
 * through the reflected Method. Timeouts and thrown exceptions come back as a MicroAgentData
 * holding a MicroAgentException. For objects implementing AsyncMethodHandler,
 * start/stopSubscription register one DataHandler per subscription, which forwards callbacks to
 * the inherited onAsync* methods until it is cancelled.
 */
package COM.TIBCO.hawk.agent.maloader;

import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.agent.nest.AsyncMethodHandler;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * MicroAgent wrapper
 */
public class MAWrapper extends MicroAgent {

    /**
     * Used as the source name on every log call in this class.
     */
    public static String                CNAME = MAWrapper.class.getName();
    /**
     * Public and mutable; when true, every Log.debug call in this class, including those in the
     * worker threads, is executed.
     */
    public static boolean               DEBUG = false;
    /**
     * Name of a system property: only when its value equals "true", ignoring case, is a timed-out
     * worker thread interrupted; otherwise it is left running after the caller has given up.
     */
    private static final String INTERRUPT_THREAD = "interrupt_ma_thread_ontimeout";
    
    private Object                      _microAgent;
    private MicroAgentID                _mid;
    private String                      _name;
    /**
     * Method name to MethodInfo, filled only by validate during construction; if two descriptors
     * share a name, the later put replaces the earlier entry.
     */
    private Hashtable                   _allMethods = new Hashtable(10);
    /**
     * MethodSubscription to its DataHandler, holding only subscriptions whose start call returned
     * normally.
     */
    private Hashtable                   _asyncSubscriptions = new Hashtable();
        
    private MicroAgentDescriptor        _mad;
    
    /**
     * validate runs after the fields are set, so a constructed wrapper always has _allMethods
     * filled; a MicroAgentException thrown by validate itself propagates unchanged.
     */
    public MAWrapper(Object microAgent, MicroAgentID mid, MicroAgentDescriptor mad) throws MicroAgentException {
        super(mad, mid);
        
        _microAgent = microAgent;
        _mid = mid;
        _name = mad.getName();
        _mad = mad;
        try {
            validate(mad, microAgent);
        } catch (ClassNotFoundException cnfe) {
            // The Throwable-taking MicroAgentException constructor can throw IOException, so the
            // inner catch falls back to a message-only exception built from the original error's
            // text.
            try {
                throw new MicroAgentException(cnfe);
            } catch (IOException ioe) {
                throw new MicroAgentException(cnfe.toString());
            }
        } catch (NoSuchMethodException nsme) {
            try {
                throw new MicroAgentException(nsme);
            } catch (IOException ioe) {
                throw new MicroAgentException(nsme.toString());
            }
        }
    }

    public Object getMicroAgent() {
      return _microAgent;
    }
    
    /**
     * Resolves each descriptor's return and argument type names with Class.forName, so a name that
     * cannot be loaded aborts construction with ClassNotFoundException, turned into a
     * MicroAgentException by the constructor.
     */
    private void validate(MicroAgentDescriptor mad, Object micro) throws ClassNotFoundException, NoSuchMethodException, MicroAgentException {

        MethodDescriptor[] mDescriptors = mad.getMethodDescriptors();
        for(int i=0; i<mDescriptors.length; i++){

            MethodDescriptor mDesc = mDescriptors[i];

            // An async method can only be served through AsyncMethodHandler, so declaring one on
            // an object without that interface fails at once.
            if (!(micro instanceof AsyncMethodHandler) && mDesc.isAsync()) {
                throw new MicroAgentException("MicroAgent does not implement AsyncMethodHandler. Cannot support async method: " + mDesc.getName());
            }

            Class retType;
            if (mDesc.getReturnDescriptor() != null) {
                retType = Class.forName(mDesc.getReturnDescriptor().getType());
            } else {
                // A descriptor without a return descriptor is matched against methods returning
                // void.
                retType = void.class;
            }

            DataDescriptor[] aDescriptors = mDesc.getArgumentDescriptors();

            Class[] argTypes;

            if(aDescriptors == null){
                // A null argument list means the Java method must take no parameters.
                argTypes = new Class[0];
            } else {
                argTypes = new Class[aDescriptors.length];
                for(int j=0; j<aDescriptors.length; j++){
                    argTypes[j] = Class.forName(aDescriptors[j].getType());
                }
            }

            Method m = findMethod(micro, mDesc.getName(),
                                  retType, argTypes);
                
            // With no matching method, an async method on an AsyncMethodHandler is kept with a
            // null Method, and a non-async method on a DynamicMicroAgent is kept the same way.
            // Async methods on other objects have already failed at the check above, so the
            // remaining case, a plain object with a non-async method and no match, throws.
            // Example: a DynamicMicroAgent declaring "getStatus" with no such Java method is
            // recorded and later served by its invokeMethod.
            if (m == null) {
                if (!mDesc.isAsync() || !(micro instanceof AsyncMethodHandler)) {
                    if ( mDesc.isAsync() || !(micro instanceof DynamicMicroAgent) ) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("target=" + micro.getClass().getName());
                        sb.append(", ");
                        sb.append("method=" + mDesc.getName());
                        sb.append(", ");
                        sb.append("return type=" + retType.getName());
                        sb.append(", ");
                        sb.append("argument types=[");
                        for (int k=0; k < argTypes.length; k++) {
                             sb.append(argTypes[k].getName());
                             sb.append(k != (argTypes.length -1) ? ", " : "");
                        }
                        sb.append("]");
                        // The message lists the expected signature, for example "argument
                        // types=[java.lang.String, java.lang.Integer]".
                        throw new NoSuchMethodException("Public method not found: " + sb.toString());
                    } else {
                        _allMethods.put(mDesc.getName(), new MethodInfo(mDesc.getName(), m, mDesc.isAsync(), mDesc.getMaxResponseTime()));
                    }
                } else {
                    _allMethods.put(mDesc.getName(), new MethodInfo(mDesc.getName(), m, mDesc.isAsync(), mDesc.getMaxResponseTime()));
                }
            } else 
                _allMethods.put(mDesc.getName(), new MethodInfo(mDesc.getName(), m, mDesc.isAsync(), mDesc.getMaxResponseTime()));
        }

    }
    
    /**
     * Runs DynamicMicroAgent.invokeMethod on its own thread; run never lets an exception escape,
     * so result is either the returned value or a MicroAgentException.
     */
    private class MAWrapperDynamicInvoker extends Thread {
        private DynamicMicroAgent _ma;
        private MethodInvocation _mi;
        private Object            result = null;

        MAWrapperDynamicInvoker(DynamicMicroAgent ma, MethodInvocation mi) {
            super("MAWrapperDynamicInvoker-Thread");
            _ma  = ma;
            _mi  = mi;
        }

        public Object getResult(){
            return result;
        }

        public void run() {
            if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapperDynamicInvoker.run(), DynamicMicroAgent: " + _ma + 
                                   " MethodInvocation:" + _mi);

            try {
                 result = _ma.invokeMethod(_mi);
            }
            catch (MicroAgentException e) {
                result = e;
            } 
            catch (Exception e) {
                result = new MicroAgentException(e.getMessage());
            } 
            catch (Throwable t) {
                result = new MicroAgentException(t.getMessage());
            }
        
            if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapperDynamicInvoker.run(), Got Result= " + result);

        }
    }
  
    /**
     * Runs a reflected method on its own thread, leaving in _result either the return value or a
     * MicroAgentException.
     */
    private class MAWrapperInvoker extends Thread {
        private Object            _microagent;
        private Method            _method;
        private Object[]          _arguments;
        private Object            _result = null;

        MAWrapperInvoker(Object ma, Method m, Object[] args) {
            super("MAWrapperInvokerThread");
            _microagent = ma;
            _method     = m;
            _arguments  = args;
        }

        public Object getResult(){
            return _result;
        }

        public void run() {
            if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapperInvoker.run(), MicroAgent: " + _microagent + 
                                   " Method:[" + _method + "]");

            try {
                _result = _method.invoke(_microagent, _arguments);
            }
            catch (InvocationTargetException ite) {
                try {
                    if (ite.getTargetException() instanceof MicroAgentException) {
                        _result = ite.getTargetException();
                    } else if (ite.getTargetException() instanceof Exception) {
                        _result = new MicroAgentException(ite.getMessage(), (Exception)ite.getTargetException());
                    } else {
                        _result = new MicroAgentException(ite.getMessage());
                    }
                }
                catch (IOException ioe) {
                    _result = new MicroAgentException(ite.getMessage());
                }
            } 
            catch (Exception e) {
                _result = new MicroAgentException(e.getMessage());
            } 
            catch (Throwable t) {
                _result = new MicroAgentException(t.getMessage());
            }
        
            if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapperInvoker.run(), Got Result= " + _result);

        }
    }        
    
    /**
     * Perform the invocation on a separate thread, waiting at most the
     * method's maximum response time for the result.
     */
    protected MicroAgentData invokeMethod(MethodInvocation mi) {
        Method m;
        MethodInfo minfo;
        Object result = null;
        
        // Only names recorded by validate can be invoked; any other name returns an error result
        // instead of throwing.
        minfo = (MethodInfo) _allMethods.get(mi.getMethodName());
        if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapper.invokeMethod(), MethodInfo: " + minfo 
                               + " MicroAgent: " + _microAgent);
        
        if (minfo == null)
            return new MicroAgentData(getMicroAgentID(),
                  new MicroAgentException("No such method defined: " + mi.getMethodName()));
        
        // Every method of a DynamicMicroAgent goes through its invokeMethod, even when validate
        // found a matching Java method.
        if (_microAgent instanceof DynamicMicroAgent) { 
            MAWrapperDynamicInvoker dynamicInvokeThread = new MAWrapperDynamicInvoker((DynamicMicroAgent)_microAgent, mi);
        
            dynamicInvokeThread.start();
        
            try {
                // maxtime is in seconds, so 30 waits 30000 ms; a maxtime of 0 makes join wait
                // without limit.
                dynamicInvokeThread.join(minfo.maxtime*1000);
                // A live thread after join means the timeout passed; the call keeps running in the
                // background and any later result is discarded.
                if (dynamicInvokeThread.isAlive()) {
                    if ("true".equalsIgnoreCase(System.getProperty(INTERRUPT_THREAD, "false"))) {
                        if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapper.invokeMethod(), Timeout Interrupting MAWrapperDynamicInvoker-Thread");
                        try {
                            dynamicInvokeThread.interrupt();
                        } catch ( Exception e ){
                            Log.error(CNAME, MsgId.MSG_ID_03, "An error while interrupting the MAWrapperDynamicInvoker-Thread on timeout. " + e.getMessage());
                            Log.exception(CNAME, MsgId.MSG_ID_03, e);                   
                        }
                    }
                    if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapper.invokeMethod(), Returning DynamicMicroAgent Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")");
                    return new MicroAgentData(getMicroAgentID(),
                                              new MicroAgentException("Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")"));
                }
            } catch (InterruptedException ite) {
                return new MicroAgentData(getMicroAgentID(),
                                              new MicroAgentException("Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")"));
            }          
            // The worker's result, a value or a MicroAgentException, goes into the MicroAgentData
            // unchanged.
            return new MicroAgentData(getMicroAgentID(),
                                      dynamicInvokeThread.getResult());

        } else {

            // A null Method marks an async method kept without a Java counterpart; a direct call
            // to it returns data holding null.
            m = minfo.method;
            if (m == null) {
                if (minfo.async) {
                    return new MicroAgentData(getMicroAgentID(), null);
                } else
                    return new MicroAgentData(getMicroAgentID(),
                            new MicroAgentException("No such method: " + mi.getMethodName()));
            }

            // Argument values are passed by position; a count or type mismatch surfaces through
            // Method.invoke inside the worker and comes back as an error result.
            DataElement[] miArgs = mi.getArguments();
            Object[] args = new Object[miArgs.length];
            for (int i = 0; i < miArgs.length; i++)
                args[i] = miArgs[i].getValue();
            MAWrapperInvoker invokeThread = new MAWrapperInvoker(_microAgent, m, args);
        
            invokeThread.start();
        
            try {
                invokeThread.join(minfo.maxtime*1000);
                if (invokeThread.isAlive()) {
                    if ("true".equalsIgnoreCase(System.getProperty(INTERRUPT_THREAD, "false"))) {
                        if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapper.invokeMethod(), Timeout Interrupting MAWrapperInvokerThread.");
                        try {
                            invokeThread.interrupt();
                        } catch ( Exception e ) {
                            Log.error(CNAME, MsgId.MSG_ID_03, "An error while interrupting the MAWrapperInvokerThread on timeout. " + e.getMessage());
                            Log.exception(CNAME, MsgId.MSG_ID_03, e);                   
                        }
                    }
                    if ( DEBUG ) Log.debug(CNAME, MsgId.MSG_ID_03, " In MAWrapper.invokeMethod(), Returning Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")");
                    return new MicroAgentData(getMicroAgentID(),
                                              new MicroAgentException("Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")"));
                }
            } catch (InterruptedException ite) {
                return new MicroAgentData(getMicroAgentID(),
                                              new MicroAgentException("Method Invocation Timed Out. Exceeded maximum response time (" + minfo.maxtime + ")"));
            }
        
            return new MicroAgentData(getMicroAgentID(),
                                      invokeThread.getResult());

        }
    }
    
    /**
     * Find a particular method
     *
     * NOTE: We don't do anything too fancy when finding the methods
     * -- no support for wrappers and primitive types are used
     * directly.
     */
    static Method findMethod(Object targetObject, String methodName,
                             Class retType, Class[] argTypes) {
        
        // getMethods returns only public methods, inherited ones included, so non-public methods
        // are never matched.
        Method[] methods = targetObject.getClass().getMethods();
        
        for(int i=0; i<methods.length; i++){
            Method m = methods[i];
            
            if (!m.getName().equals(methodName))
                continue;
            
            // Types must be equal exactly, with no boxing or widening: a descriptor type of
            // java.lang.Integer does not match a method returning int.
            if (!m.getReturnType().equals(retType))
                continue;
            
            Class[] argtypes = m.getParameterTypes();
            
            if (argtypes.length != argTypes.length)
                continue;
            
            boolean matches = true;
            for(int j=0; j<argtypes.length; j++)
                if (!argtypes[j].equals(argTypes[j])) {
                    matches = false;
                    break;
                }
        
            // The first full match in the array's order is returned.
            if (matches)
                return m;
        }
        
        return null;
    }
    
    /**
     * Per-method record built by validate; method may be null for async or dynamic methods, and
     * maxtime is the response limit in seconds.
     */
    class MethodInfo {
        String name;
        Method method;
        boolean async;
        int maxtime;

        MethodInfo(String name, Method m, boolean async, int maxtime) {
            this.name = name;
            this.method = m;
            this.async = async;
            this.maxtime = maxtime;
        }
    
        public String toString() {
            return "MethodInfo [name=" + name + ", method= [" + method + "], async=" + async + ", maxtime=" + maxtime + "]";
        }
    }
    
    /**
     * Objects without AsyncMethodHandler and non-async methods are ignored silently; only an
     * unknown method name throws.
     */
    protected void startSubscription(MethodSubscription s) throws MicroAgentException {
        if (!(_microAgent instanceof AsyncMethodHandler))
            return;
        
        MethodInfo minfo = (MethodInfo) _allMethods.get(s.getMethodName());
        if (minfo == null)
            throw new MicroAgentException("No such method: " + s.getMethodName());
        
        if (!minfo.async)
            return;
        
        // The handler exists before the start call so that, if registration fails, cancel makes it
        // drop any callback already delivered.
        DataHandler dh = new DataHandler(s, this, getMicroAgentID());
        try {
            ((AsyncMethodHandler)_microAgent).startAsyncMethodSubscription(s, dh);
        } catch (MicroAgentException mae) {
            dh.cancel();
            throw mae;
        }
        // if successfully registered, then remember so we can cancel it
        // later.
        _asyncSubscriptions.put(s, dh);
    }
    
    /**
     * An unregistered subscription is ignored for a non-async method, but throws for an unknown
     * name or for an async method never started.
     */
    protected void stopSubscription(MethodSubscription s) throws MicroAgentException {
        if (!(_microAgent instanceof AsyncMethodHandler))
            return;
        
        DataHandler dh = (DataHandler) _asyncSubscriptions.remove(s);
        
        if (dh == null) { 
            MethodInfo minfo = (MethodInfo) _allMethods.get(s.getMethodName());
        if (minfo == null)
            throw new MicroAgentException("No such method: " + s.getMethodName());
            if (!minfo.async)
                return;
            throw new MicroAgentException("MAWrapper.stopSubscription(), unregistered sub: " + s);
        }
        
        // Cancelling first drops callbacks that arrive while the handler is stopping the
        // subscription.
        dh.cancel();
        
        ((AsyncMethodHandler)_microAgent).stopAsyncMethodSubscription(s);
    }
    
    /**
     * DataHandler calls these to reach the inherited onAsyncData, onAsyncErrorStatus and
     * onAsyncStatusOK callbacks.
     */
    void onAsyncDataW(MethodSubscription s, MicroAgentData d) {
        onAsyncData(s, d);
    }
    
    void onAsyncErrorStatusW(MethodSubscription s, MicroAgentException e) {
        onAsyncErrorStatus(s, e);
    }
    
    void onAsyncStatusOKW(MethodSubscription s) {
        onAsyncStatusOK(s);
    }
    
    
    /**
     * Callback target handed to AsyncMethodHandler for one subscription; each event is forwarded
     * with that subscription while the handler is valid.
     */
    class DataHandler implements AsyncDataHandler {
        
        private MethodSubscription _msub;
        private MAWrapper _w;
        private MicroAgentID _mid;
        /**
         * True from construction until cancel; once false it is never set back, so every later
         * callback is ignored.
         */
        private boolean _valid;
        
        DataHandler(MethodSubscription msub, MAWrapper w, MicroAgentID mid) {
            _msub = msub;
            _w = w;
            _mid = mid;
            _valid = true;
        }
        
        /**
         * Raw data is wrapped in a MicroAgentData tagged with the agent ID given at construction.
         */
        public void onData(Object data) {
            if (_valid)
                _w.onAsyncDataW(_msub, new MicroAgentData(_mid, data));
        }
        
        public void onError(MicroAgentException e) {
            if (_valid)
                _w.onAsyncErrorStatusW(_msub, e);
        }
        
        public void onErrorCleared() {
            if (_valid)
                _w.onAsyncStatusOKW(_msub);
        }
        
        void cancel() {
            _valid = false;
        }
    }
};
