/*
 * Describes one AMI method from the loader's side. It holds the method's name, help, type, index
 * and timeout, the argument and return vectors, the target class, method and object, behavior
 * flags, and the reflected Method with its argument classes. Package-private setters link it to
 * the application's AmiDescriptor and to its owning microagent descriptor, so only code in the
 * loader package can wire those links. getLogger reaches the logger through that microagent link.
 * getFieldValue gives Checkable reflective access to the fields.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class AmiMethodDescriptor
    implements Checkable {

    /*--------------------- members --------------------*/

    public String
        name,
        help,
        type,
        index;

    public int
        timeout;
        
    /**
     * These are raw Vectors, so nothing here checks the type of their elements.
     */
    public Vector
        arguments,
        returns;

    public String
        invokeClass,
        invokeMethod,
        handlerType;

    /**
     * All four flags read as false until they are set.
     */
    public boolean
        async,
        useVarargs,
        passDescriptor,
        useRowNumberAsIndex;

    /**
     * invokeObject is assigned through setHandler and has no getter of its own.
     */
    public Object
        auxData,
        invokeObject;

    /**
     * method and argClassArray have neither a getter nor a setter, so callers assign and read the
     * fields directly.
     */
    public Method
        method;

    public Class[]
        argClassArray;

    /**
     * amiImpl and madesc are private and are set only through the package-private setters below.
     */
    private AmiDescriptor
        amiImpl;

    private AmiMicroagentDescriptor
        madesc;


    /*---------------------- methods ---------------------*/

    public String getName() {
        return (name);
    }

    public String getHelp() {
        return (help);
    }

    public String getType() {
        return (type);
    }

    public String getIndex() {
        return (index);
    }

    public int getTimeout() {
        return (timeout);
    }

    public Vector getArguments() {
        return (arguments);
    }

    public Vector getReturns() {
        return (returns);
    }

    public String getInvokeClass() {
        return (invokeClass);
    }

    public String getInvokeMethod() {
        return (invokeMethod);
    }

    public String getHandlerType() {
        return (handlerType);
    }

    public boolean async() {
        return (async);
    }

    public boolean useVarargs() {
        return (useVarargs);
    }

    public boolean passDescriptor() {
        return (passDescriptor);
    }

    public boolean useRowNumberAsIndex() {
        return (useRowNumberAsIndex);
    }

    public Object getAuxData() {
        return (auxData);
    }

    public AmiDescriptor getAmiImpl() {
        return (amiImpl);
    }

    public AmiMicroagentDescriptor getAmiMicroagentDescriptor() {
        return (madesc);
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setInvokeClass(String invokeClass) {
        this.invokeClass = invokeClass;
    }

    public void setInvokeMethod(String invokeMethod) {
        this.invokeMethod = invokeMethod;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setUseVarargs(boolean useVarargs) {
        this.useVarargs = useVarargs;
    }

    public void setPassDescriptor(boolean passDescriptor) {
        this.passDescriptor = passDescriptor;
    }

    public void setUseRowNumberAsIndex(boolean useRowNumberAsIndex) {
        this.useRowNumberAsIndex = useRowNumberAsIndex;
    }

    public void setAuxData(Object auxData) {
        this.auxData = auxData;
    }

    void setAmiImpl(AmiDescriptor amiImpl) {
        this.amiImpl = amiImpl;
    }

    void setAmiMicroagentDescriptor(AmiMicroagentDescriptor madesc) {
        this.madesc = madesc;
    }

    /**
     * The handler is stored in invokeObject, not in a field named handler.
     */
    public void setHandler(Object handler) {
        invokeObject = handler;
    }

    /**
     * setAmiMicroagentDescriptor must run first. If madesc is still null, this call throws
     * NullPointerException.
     */
    public AmiTraceInterface getLogger() {
        return (madesc.getLogger());
    }

    /**
     * This works the same way as AmiDescriptor.getFieldValue: failures become "NA", and primitives
     * come back boxed.
     */
    public Object getFieldValue(Field field) {
        try {
            return (field.get(this));
        } catch (Throwable e) {
            return (new String("NA"));
        }
    }
}
