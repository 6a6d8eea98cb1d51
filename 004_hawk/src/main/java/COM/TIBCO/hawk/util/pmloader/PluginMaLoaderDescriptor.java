package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Object representing the XML schema
 * for the impl portion of the XML Schema descriptor.
 * Used internally by the {@link PluginMaLoader PluginMaLoader}.
 *
 * @see PluginMaLoader
 */
public class PluginMaLoaderDescriptor implements Checkable {

    /**
     * Plain value holder filled from the implementation section of the descriptor. No setter
     * checks or normalises its input, so strings may be null and ints stay 0 until set.
     */
    private String m_dtd_type;
    private String m_dtd_version;
    private String m_xml_file_name;
    private String m_xml_file_version;
    private String m_implementation;
    private String m_traceFile;
    /**
     * The trace settings are stored exactly as given. This class applies no range, unit or meaning
     * to the level, maximum size or maximum file count.
     */
    private int m_traceLevel;
    private int m_traceFileMaxSize;
    private int m_traceFileMaxNumber;
    private String m_logFormat;
    /**
     * Application and product IDs are free-form strings. Nothing here requires them to be present
     * or unique.
     */
    private String m_appID;
    private String m_productID;
    /**
     * Auxiliary data is opaque to this class and is kept by reference. Its type and contents are
     * up to the plugin that sets it.
     */
    private Object m_auxData;

    /**
     * The type table is shared by reference. Whatever the setter's caller puts in it, and any
     * later change to it, is seen by every reader of getTypeHashtable. It is null until
     * setTypeHashtable is called.
     */
    private Hashtable m_typeHashtable;

    /**
     * Get the DTD type.
     *
     * @return DTD type.
     */
    public String getDtdType() { return m_dtd_type; }

    /**
     * Set the DTD type.
     *
     * @param dtd_type DTD type.
     */
    public void setDtdType(String dtd_type) { m_dtd_type = dtd_type; }

    /**
     * Get the DTD version.
     *
     * @return DTD version.
     */
    public String getDtdVersion() { return m_dtd_version; }

    /**
     * Set the DTD version.
     *
     * @param dtd_version DTD version.
     */
    public void setDtdVersion(String dtd_version) { m_dtd_version = dtd_version; }

    /**
     * Get the XML File Name.
     *
     * @return XML File Name.
     */
    public String getXmlFileName(){ return m_xml_file_name; }

    /**
     * Set the XML File Name.
     *
     * @param xml_file_name XML File Name.
     */
    public void setXmlFileName(String xml_file_name){ m_xml_file_name = xml_file_name; }

    /**
     * Get the XML File Version.
     *
     * @return XML File Version.
     */
    public String getXmlFileVersion() { return m_xml_file_version; }

    /**
     * Set the XML File Version.
     *
     * @param xml_file_version XML File Version.
     */
    public void setXmlFileVersion(String xml_file_version) { m_xml_file_version = xml_file_version; }

    /**
     * Get the implementation classname.
     *
     * @return implementation classname.
     */
    public String getImplementation() { return m_implementation; }

    /**
     * Set the implementation classname.
     *
     * @param implementation implementation classname.
     */
    public void setImplementation(String implementation) { m_implementation = implementation; }

    /**
     * Get the trace file.
     *
     * @return trace file.
     */
    public String getTraceFile(){ return m_traceFile; }

    /**
     * Set the trace file.
     *
     * @param trace_file trace file.
     */
    public void setTraceFile(String trace_file){ m_traceFile = trace_file; }

    /**
     * Get the trace level.
     *
     * @return trace level.
     */
    public int getTraceLevel(){ return m_traceLevel; }

    /**
     * Set the trace level.
     *
     * @param trace_level trace level.
     */
    public void setTraceLevel(int trace_level){ m_traceLevel = trace_level; }

    /**
     * Get the trace file max size.
     *
     * @return trace file max size.
     */
    public int getTraceFileMaxSize(){ return m_traceFileMaxSize; }

    /**
     * Set the trace file max size.
     *
     * @param trace_file_max_size trace file max size.
     */
    public void setTraceFileMaxSize(int trace_file_max_size){ m_traceFileMaxSize = trace_file_max_size; }

    /**
     * Get the trace file max number.
     *
     * @return trace file max number.
     */
    public int getTraceFileMaxNumber(){ return m_traceFileMaxNumber; }

    /**
     * Set the trace file max number.
     *
     * @param trace_file_max_number trace file max number.
     */
    public void setTraceFileMaxNumber(int trace_file_max_number){ m_traceFileMaxNumber = trace_file_max_number; }

    /**
     * Get the log format.
     *
     * @return log format.
     */
    public String getLogFormat(){ return m_logFormat; }

    /**
     * Set the log format.
     *
     * @param log_format log format.
     */
    public void setLogFormat(String log_format){ m_logFormat = log_format; }

    /**
     * Get the application ID.
     *
     * @return application ID.
     */
    public String getAppID(){ return m_appID; }

    /**
     * Set the application ID.
     *
     * @param app_id application ID.
     */
    public void setAppID(String app_id){ m_appID = app_id; }

    /**
     * Get the product ID.
     *
     * @return product ID.
     */
    public String getProductID(){ return m_productID; }

    /**
     * Set the product ID.
     *
     * @param product_id product ID.
     */
    public void setProductID(String product_id){ m_productID = product_id; }

    /**
     * Get the plugin-specific auxiliary data.
     *
     * @return plugin-specific auxiliary data.
     */
    public Object getAuxData() { return m_auxData; }

    /**
     * Set the plugin-specific auxiliary data.
     *
     * @param auxData plugin-specific auxiliary data.
     */
    public void setAuxData(Object auxData) { m_auxData = auxData; }

    /**
     * Internal method.
     */
    public Hashtable getTypeHashtable() {

        return m_typeHashtable;
    }

    /**
     * Internal method.
     */
    public void setTypeHashtable(Hashtable type_hashtable) {

        m_typeHashtable = type_hashtable;
    }

    /**
     * Internal method.
     */
    public Object getFieldValue(Field f) {
        // Reflective read of one of this object's fields for generic inspection. The Field must
        // belong to this class, and the caller must be able to access it.
        try {
            return f.get(this);
        } catch (Throwable t) {
            // Every failure is turned into the string "NA" instead of being thrown. This covers
            // access errors, a null field and a field from another class, so the result is never
            // an exception.
            return new String("NA");
        }
    }
}
