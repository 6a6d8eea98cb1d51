/*
 * Describes one microagent: its names, help, trace file settings, thread limit, method list,
 * auxiliary data and component versions. The logger and amiSession fields are package-private with
 * no setters, so only loader-package code assigns them, and other code reads them through getters.
 * Method descriptors find the shared logger through this object. The components vector is created
 * on the first addComponentVersion call.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Checkable;
import COM.TIBCO.hawk.utilities.release.Component;

import java.lang.reflect.Field;
import java.util.Vector;

public class AmiMicroagentDescriptor
    implements Checkable {

    public String
        name,
        displayName,
        help;

    /* Trace file parameters */
    public String
        traceFile;

    public int
        traceLevel,
        traceFileMaxSize,
        traceFileMaxNumber;

    public int maxThreads;

    public Vector
        methods;

    public Object
        auxData;

    /**
     * These have no setters, so only code in this package can assign them.
     */
    AmiTraceInterface
        logger;

    AmiSession
        amiSession;
    /**
     * This is null until addComponentVersion runs, so getComponentVersions can return null.
     */
    public Vector components;

    /*---------------------- methods ---------------------*/

    public String getName() {
        return(name);
    }

    public String getDisplayName() {
        return (displayName);
    }

    public String getHelp() {
        return (help);
    }

    public AmiSession getAmiSession() {
        return (amiSession);
    }

    public Vector getAllMethods() {
        return(methods);
    }

    public Vector getComponentVersions(){
    	return components;
    }
    public String getTraceFile() {
        return (traceFile);
    }

    public int getTraceLevel() {
        return (traceLevel);
    }

    public int getTraceFileMaxSize() {
        return (traceFileMaxSize);
    }

    public int getTraceFileMaxNumber() {
        return (traceFileMaxNumber);
    }

    public int getMaxThreads() {
        return (maxThreads);
    }

    public Object getAuxData() {
        return (auxData);
    }

    public AmiTraceInterface getLogger() {
        return (logger);
    }

    public void setAuxData(Object auxData) {
        this.auxData = auxData;
    }

    /**
     * The Vector is created on first use. Repeated adds are not checked, so the same component can
     * be listed twice.
     */
    public void addComponentVersion( Component component){
    	if( components == null){
    		components = new Vector();
    	}
    	components.addElement(component);
    }

    /**
     * A field that cannot be read gives "NA", and a primitive comes back boxed.
     */
    public Object getFieldValue(Field field) {
        try {
            return (field.get(this));
        } catch (Throwable e) {
            return (new String("NA"));
        }
    }
}
