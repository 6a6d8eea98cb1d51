package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Object representing the descriptor for a single argument
 * of a plugin microagent method. Used internally by
 * the {@link PluginMaLoader PluginMaLoader}.
 *
 * @see PluginMaLoader
 */
public class MethodParameterDescriptor implements Checkable {

    /**
     * All fields start at Java defaults (null, 0 or false) until a setter runs. No setter checks
     * or converts its value, so each getter returns exactly what was last stored.
     */
    private String m_name;
    private String m_help;
    private String m_type;
    private Object m_sampleValue;
    /**
     * The choice vectors are kept by reference. A caller that changes the Vector after
     * setValueChoices or setLegalValueChoices changes what this descriptor reports.
     */
    private Vector m_valueChoices;
    private Vector m_legalValueChoices;
    private boolean m_constant;
    /**
     * The int fields hold codes whose meaning is decided by the code that fills and reads them.
     * This class does not check them against any range.
     */
    private int m_typeIndex;
    private int m_hawkReturnType;
    private int m_appUsageType;
    private int m_auxIntValue;
    private Object m_auxData;

    /**
     * Get the parameter name.
     *
     * @return parameter name.
     */
    public String getName(){ return m_name; }

    /**
     * Get the parameter help text.
     *
     * @return parameter help text.
     */
    public String getHelp(){ return m_help; }

    /**
     * Get the parameter type.
     *
     * @return parameter type.
     */
    public String getType(){ return m_type; }

    /**
     * Get the parameter sample value.
     *
     * @return parameter sample value.
     */
    public Object getSampleValue(){ return m_sampleValue; }

    /**
     * Get the parameter value choices.
     *
     * @return parameter value choices.
     */
    public Vector getValueChoices(){ return m_valueChoices; }

    /**
     * Get the parameter legal value choices.
     *
     * @return parameter legal value choices.
     */
    public Vector getLegalValueChoices(){ return m_legalValueChoices; }

    /**
     * Get the parameter constant flag.
     *
     * @return parameter constant flag.
     */
    public boolean isConstant(){ return m_constant; }

    /**
     * Get the plugin-specific auxiliary data.
     *
     * @return plugin-specific auxiliary data.
     */
    public Object getAuxData(){ return m_auxData; }

    /**
     * Get the parameter type index.
     *
     * @return parameter type index.
     */
    public int getTypeIndex(){ return m_typeIndex; }

    /**
     * Get the parameter Hawk return type.
     *
     * @return parameter Hawk return type.
     */
    public int getHawkReturnType(){ return m_hawkReturnType; }

    /**
     * Get the parameter application usage type.
     *
     * @return parameter application usage type.
     */
    public int getAppUsageType(){ return m_appUsageType; }

    /**
     * Get the plugin-specific auxiliary int value.
     *
     * @return plugin-specific auxiliary int value.
     */
    public int getAuxIntValue(){ return m_auxIntValue; }

    /**
     * Set the parameter name.
     *
     * @param name parameter name.
     */
    public void setName(String name){ m_name = name; }

    /**
     * Set the parameter help text.
     *
     * @param help parameter help text.
     */
    public void setHelp(String help){ m_help = help; }

    /**
     * Set the parameter type.
     *
     * @param type parameter type.
     */
    public void setType(String type){ m_type = type; }

    /**
     * Set the parameter sample value.
     *
     * @param sample_value parameter sample value.
     */
    public void setSampleValue(Object sample_value){ m_sampleValue = sample_value; }

    /**
     * Set the parameter value choices.
     *
     * @param value_choices parameter value choices.
     */
    public void setValueChoices(Vector value_choices){ m_valueChoices = value_choices; }

    /**
     * Set the parameter legal value choices.
     *
     * @param legal_value_choices parameter legal value choices.
     */
    public void setLegalValueChoices(Vector legal_value_choices){ m_legalValueChoices = legal_value_choices; }

    /**
     * Set the parameter constant flag.
     *
     * @param constant parameter constant flag.
     */
    public void setConstant(boolean constant){ m_constant = constant; }

    /**
     * Set the plugin-specific auxiliary data.
     *
     * @param aux_data plugin-specific auxiliary data.
     */
    public void setAuxData(Object aux_data){ m_auxData = aux_data; }

    /**
     * Set the parameter type index.
     *
     * @param type_index parameter type index.
     */
    public void setTypeIndex(int type_index){ m_typeIndex = type_index; }

    /**
     * Set the parameter Hawk return type.
     *
     * @param hawk_type parameter Hawk return type.
     */
    public void setHawkReturnType(int hawk_type){ m_hawkReturnType = hawk_type; }

    /**
     * Set the parameter application usage type.
     *
     * @param app_usage_type parameter application usage type.
     */
    public void setAppUsageType(int app_usage_type){ m_appUsageType = app_usage_type; }

    /**
     * Set the plugin-specific auxiliary int value.
     *
     * @param aux_int_value plugin-specific auxiliary int value.
     */
    public void setAuxIntValue(int aux_int_value){ m_auxIntValue = aux_int_value; }

    /**
     * Internal method.
     */
    public Object getFieldValue(Field f) {
        // Reads the given field reflectively from this instance. The field must be declared on
        // this class or a type it extends, and the caller must have access to it.
        try {
            return f.get(this);
        } catch (Throwable t) {
            // Any failure becomes the text "NA" rather than an exception. This includes a field
            // from an unrelated class, an access failure, or a null field. Callers cannot tell a
            // failed read from a field that really holds "NA".
            return new String("NA");
        }
    }
}
