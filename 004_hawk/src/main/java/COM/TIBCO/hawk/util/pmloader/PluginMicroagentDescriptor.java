package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.release.Component;
import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Object representing the XML schema
 * for plugin microagent XML Schema descriptor.
 * Used internally by the {@link PluginMaLoader PluginMaLoader} class.
 *
 * @see PluginMaLoader
 */
public class PluginMicroagentDescriptor implements Checkable {

    /**
     * Plain holder filled from the microagent section of the descriptor. Setters store values
     * unchecked, and fields keep Java defaults until set.
     */
    private String m_name;
    private String m_displayName;
    private String m_help;
    private String m_traceFile;
    private int m_traceLevel;
    private int m_traceFileMaxSize;
    private int m_traceFileMaxNumber;
    /**
     * Caps the worker threads used for non-async methods. This class does not enforce it, and 0 or
     * a negative value is stored as is.
     */
    private int m_maxThreads;
    /**
     * The methods Vector is shared by reference with the caller of setAllMethods. It may be null
     * if that setter is never called.
     */
    private Vector m_methods;
    private Object m_auxData;
    /**
     * The logger is shared by the method descriptors through their getLogger. It must be set
     * before any of them log, or they throw NullPointerException.
     */
    private AmiTraceInterface m_logger;
    /**
     * Created lazily, so getComponentVersions returns null until the first addComponentVersion.
     */
    private Vector m_components;

    /**
     * Get the plugin microagent name.
     *
     * @return plugin microagent name.
     */
    public String getName(){ return m_name; }

    /**
     * Get the plugin microagent display name.
     *
     * @return plugin microagent display name.
     */
    public String getDisplayName(){ return m_displayName; }

    /**
     * Get the plugin microagent help text.
     *
     * @return plugin microagent help text.
     */
    public String getHelp(){ return m_help; }

    /**
     * Get the plugin microagent methods.
     *
     * @return plugin microagent methods.
     */
    public Vector getAllMethods(){ return m_methods; }

    /**
     * Get the microagent version information.
     *
     * @return microagent version information.
     */
    public Vector getComponentVersions(){ return m_components; }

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
     * Get the maximum number of worker threads
     * for invoking non-async plugin microagent methods.
     *
     * @return maximum number of worker threads
     * for invoking non-async plugin microagent methods.
     */
    public int getMaxThreads(){ return m_maxThreads; }

    /**
     * Get the plugin-specific auxiliary data.
     *
     * @return plugin-specific auxiliary data.
     */
    public Object getAuxData() { return m_auxData; }

    /**
     * Internal method. Get the underlying low-level logger.
     *
     * @return low-level logger.
     */
    public AmiTraceInterface getLogger(){ return m_logger; }

    /**
     * Set the plugin microagent name.
     *
     * @param name plugin microagent name.
     */
    public void setName(String name){ m_name = name; }

    /**
     * Set the plugin microagent help text.
     *
     * @param help plugin microagent help text.
     */
    public void setHelp(String help){ m_help = help; }

    /**
     * Set the plugin microagent display name.
     *
     * @param display_name plugin microagent display name.
     */
    public void setDisplayName(String display_name){ m_displayName = display_name; }

    /**
     * Set the plugin microagent methods.
     *
     * @param methods plugin microagent methods.
     */
    public void setAllMethods(Vector methods){ m_methods = methods; }

    /**
     * Set the maximum number of worker threads
     * for invoking non-async plugin microagent methods.
     *
     * @param max_threads maximum number of worker threads
     * for invoking non-async plugin microagent methods.
     */
    public void setMaxThreads(int max_threads){ m_maxThreads = max_threads; }

    /**
     * Set the plugin-specific auxiliary data.
     *
     * @param aux_data plugin-specific auxiliary data.
     */
    public void setAuxData(Object aux_data) { m_auxData = aux_data; }

    /**
     * Internal method. Add version information.
     *
     * @param comp component version information.
     */
    public void addComponentVersion(Component comp) {
        // Creates the list on first use. Later additions append in call order, and duplicates are
        // allowed.
        if (m_components == null) {
            m_components = new Vector();
        }
        m_components.addElement(comp);
    }

    /**
     * Internal method. Set the underlying low-level logger.
     *
     * @param logger low-level logger.
     */
    public void setLogger(AmiTraceInterface logger){ m_logger = logger; }

    /**
     * Internal method.
     */
    public Object getFieldValue(Field f) {
        try {
            // Reflective read on this instance. Inaccessible or foreign fields and null arguments
            // all yield "NA" rather than an exception.
            return f.get(this);
        } catch (Throwable t) {
            return new String("NA");
        }
    }
}
