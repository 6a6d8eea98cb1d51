/*
 * Holds the application-level settings of an AMI loader: DTD and XML file identity, AMI version,
 * implementation, the ami_rvd values, trace file settings, log format, application and product
 * IDs, auxiliary data and a type table. Fields are public and are usually assigned directly.
 * Getters read them back, and only implementation, ami_version and auxData also have setters.
 * getFieldValue lets Checkable code read any field reflectively, and it yields the string "NA"
 * when the read fails.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class AmiDescriptor
    implements Checkable {

    /*--------------------- members --------------------*/

    public String
        dtd_type,
        dtd_version,
        xml_file_name,
        xml_file_version,
        ami_version,
        implementation;

    /**
     * These three start as null, which is the same as Java's default for an uninitialized
     * reference field.
     */
    public String
        ami_rvd_service = null,
        ami_rvd_network = null,
        ami_rvd_daemon = null;

    public String
        traceFile;

    /**
     * These read as 0 until they are assigned.
     */
    public int
        traceLevel,
        traceFileMaxSize,
        traceFileMaxNumber;

    public String
        logFormat,
        appID,
        productID;

    public Object
        auxData;
        
    /**
     * typeHashtable has no setter, so it is only filled by direct assignment.
     */
    public Hashtable typeHashtable;


    /*---------------------- methods ---------------------*/

    public String getDtdType() {
        return (dtd_type);
    }

    public String getDtdVersion() {
        return (dtd_version);
    }

    public String getXmlFileName() {
        return (xml_file_name);
    }

    public String getXmlFileVersion() {
        return (xml_file_version);
    }

    public String getAmiVersion() {
        return (ami_version);
    }

    public String getImplementation() {
        return (implementation);
    }

    public String getAmi_Rvd_service() {
        return (ami_rvd_service);
    }

    public String getAmi_Rvd_network() {
        return (ami_rvd_network);
    }

    public String getAmi_Rvd_daemon() {
        return (ami_rvd_daemon);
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

    public String getLogFormat() {
        return (logFormat);
    }

    public String getAppID() {
        return (appID);
    }

    public String getProductID() {
        return (productID);
    }

    public Object getAuxData() {
        return (auxData);
    }
    
    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public void setAmiVersion(String ami_version) {
        this.ami_version = ami_version;
    }

    public void setAuxData(Object auxData) {
        this.auxData = auxData;
    }

    public Hashtable getTypeHashtable() {
    	return (typeHashtable);
    }


    /**
     * A primitive field such as traceLevel comes back boxed, for example an Integer. Any
     * Throwable, such as a Field from another class, gives "NA" instead of an exception, so that
     * result looks the same as a String field whose value is "NA".
     */
    public Object getFieldValue(Field field) {
        try {
            return (field.get(this));
        } catch (Throwable e) {
            return (new String("NA"));
        }
    }

}
