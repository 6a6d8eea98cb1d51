package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Checkable;
import COM.TIBCO.hawk.utilities.misc.Strtok;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Object representing the XML schema
 * for plugin microagent method XML Schema descriptor.
 * Used internally by the {@link PluginMaLoader PluginMaLoader} class.
 *
 * @see PluginMaLoader
 */
public class PluginMaMethodDescriptor implements Checkable {

    /**
     * Synthetic column added when row numbers act as the index. A return parameter with this same
     * name would give two columns with that name.
     */
    static final String ROW_NUMBER_FIELD_NAME = "_ROW_INDEX_";

    private String m_name;
    private String m_help;
    private String m_type;
    private String m_index;
    private int m_timeout;
    private Vector m_arguments;
    private Vector m_returns;
    private String m_invokeClass;
    private String m_invokeMethod;
    private String m_handlerType;
    private boolean m_async;
    private boolean m_useVarargs;
    private boolean m_passDescriptor;
    private boolean m_useRowNumberAsIndex;
    private Object m_auxData;

    /**
     * The handler object and reflected Method are set at run time, not read from the descriptor.
     * Both stay null until setHandler and setMethod are called.
     */
    private Object m_invokeObject;
    private Method m_method;

    /**
     * Holds the parameter types used to look up the Method. It is kept by reference and may be
     * null until set.
     */
    private Class[] m_argClassArray;

    private PluginMaLoaderDescriptor m_pluginMaLoaderImpl;
    private PluginMicroagentDescriptor m_madesc;

    /**
     * Get the method name.
     *
     * @return method name.
     */
    public String getName(){ return m_name; }

    /**
     * Get the method help text.
     *
     * @return method help text.
     */
    public String getHelp(){ return m_help; }

    /**
     * Get the method type.
     *
     * @return method type.
     */
    public String getType(){ return m_type; }

    /**
     * Get the method index.
     *
     * @return method index.
     */
    public String getIndex(){ return m_index; }

    /**
     * Get the method timeout.
     *
     * @return method timeout.
     */
    public int getTimeout(){ return m_timeout; }

    /**
     * Get the method arguments.
     *
     * @return method arguments.
     */
    public Vector getArguments(){ return m_arguments; }

    /**
     * Get the method returns.
     *
     * @return method returns.
     */
    public Vector getReturns(){ return m_returns; }

    /**
     * Get the short return table names.
     *
     * @return short return table names.
     */
    public String[] getColumnNames(){
        // With no returns declared there are no columns, even when useRowNumberAsIndex is set.
        if(m_returns == null) return null;

        int n = m_returns.size();
        // Leaves room for one extra trailing column. For example, 3 returns with row indexing give
        // 4 names, the last being _ROW_INDEX_.
        if(m_useRowNumberAsIndex){
            n++;
        }
        String[] names = new String[n];
        int i = 0;
        Enumeration e = m_returns.elements();
        while(e.hasMoreElements()){
            // Each element must be a MethodParameterDescriptor, otherwise this throws
            // ClassCastException. The order follows the returns Vector.
            MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();
            names[i] = pdesc.getName();
            i++;
        }
        if(m_useRowNumberAsIndex){
            // Here i equals m_returns.size(), so the row-number column always comes last.
            names[i] = ROW_NUMBER_FIELD_NAME;
        }
        return names;
    }

    /**
     * Get the underlying class that implements the
     * plugin microagent method.
     *
     * @return underlying class that implements the plugin microagent method.
     */
    public String getInvokeClass(){ return m_invokeClass; }

    /**
     * Get the Method class object associated with the plugin microagent method.
     *
     * @return the Method class object associated with the plugin microagent method.
     */
    public Method getMethod(){ return m_method; }

    /**
     * Get the underlying method that implements the
     * plugin microagent method.
     *
     * @return underlying method that implements the plugin microagent method.
     */
    public String getInvokeMethod(){ return m_invokeMethod; }

    /**
     * Get the handler type for the plugin microagent method.
     *
     * @return handler type for the plugin microagent method.
     */
    public String getHandlerType(){ return m_handlerType; }

    /**
     * Get whether the plugin microagent method is async.
     *
     * @return whether the plugin microagent method is async.
     */
    public boolean isAsync(){ return m_async; }

    /**
     * Get whether the plugin microagent method uses the varargs
     * argument calling convention.
     *
     * @return whether plugin microagent method uses varargs calling convention.
     */
    public boolean useVarargs(){ return m_useVarargs; }

    /**
     * Get whether the plugin microagent method is passed
     * a reference to the plugin microagent method descriptor
     * associated with the call.
     *
     * @return whether the plugin microagent method is passed
     * a reference to the plugin microagent method descriptor
     * associated with the call.
     */
    public boolean passDescriptor(){ return m_passDescriptor; }

    /**
     * Get whether the plugin microagent method should
     * use row number as index.
     *
     * @return whether the plugin microagent method should
     * use row number as index.
     */
    public boolean useRowNumberAsIndex() {

        return m_useRowNumberAsIndex;
    }

    /**
     * Get the plugin-specific auxiliary data.
     *
     * @return plugin-specific auxiliary data.
     */
    public Object getAuxData(){ return m_auxData; }

    /**
     * Internal method.
     * Get the plugin microagent implementation
     * descriptor associated with the plugin microagent method.
     *
     * @return plugin microagent implementation
     * descriptor associated with the plugin microagent method.
     */
    public PluginMaLoaderDescriptor getAmiImpl(){ return m_pluginMaLoaderImpl; }

    /**
     * Get the plugin microagent descriptor.
     *
     * @return plugin microagent descriptor.
     */
    public PluginMicroagentDescriptor getAmiMicroagentDescriptor() {

        return m_madesc;
    }

    /**
     * Set the method name.
     *
     * @param name method name.
     */
    public void setName(String name){ m_name = name; }

    /**
     * Set the method help text.
     *
     * @param help method help text.
     */
    public void setHelp(String help){ m_help = help; }

    /**
     * Set the method type.
     *
     * @param type method type.
     */
    public void setType(String type){ m_type = type; }

    /**
     * Set the method index.
     *
     * @param index method index.
     */
    public void setIndex(String index){ m_index = index; }

    /**
     * Get the index as a string array.
     *
     * @return the index as a string array.
     */
    public String[] getIndexNames() {

        // With no index configured, row indexing supplies the single synthetic index column.
        // Otherwise the method has no index and null is returned.
        if(getIndex() == null) {
            if(this.useRowNumberAsIndex()) {
                return new String[] { ROW_NUMBER_FIELD_NAME };
            } else {
                return null;
            }
        }
        Vector iv = new Vector();
        // Splits the index on commas and trims each name. For example, "a, b ,c" gives
        // {"a","b","c"}. How empty segments are handled depends on Strtok.
        Strtok s = new Strtok(getIndex());
        String token;
        while((token = s.strtok(",")) != null) {
            iv.addElement(token.trim());
        }

        // The size is known only after tokenising, so the names are gathered in a Vector first and
        // then copied into the array.
        String[] ia = new String[iv.size()];

        int i = 0;
        Enumeration e = iv.elements();
        while(e.hasMoreElements()){
            ia[i] = (String) e.nextElement();
            i++;
        }
        return ia;
    }

    /**
     * Set the method timeout.
     *
     * @param timeou timeout.
     */
    public void setTimeout(int timeou){ m_timeout = timeou; }

    /**
     * Set the method arguments.
     *
     * @param arguments arguments.
     */
    public void setArguments(Vector arguments){ m_arguments = arguments; }

    /**
     * Set the method returns.
     *
     * @param returns returns.
     */
    public void setReturns(Vector returns){ m_returns = returns; }

    /**
     * Set the underlying class that implements the
     * plugin microagent method.
     *
     * @param invokeClass underlying class that implements the plugin microagent method.
     */
    public void setInvokeClass(String invokeClass){ m_invokeClass = invokeClass; }

    /**
     * Set the underlying method that implements the
     * plugin microagent method.
     *
     * @param invokeMethod underlying method that implements the plugin microagent method.
     */
    public void setInvokeMethod(String invokeMethod){ m_invokeMethod = invokeMethod; }

    /**
     * Set the Method class object associated with the plugin microagent method.
     *
     * @param method the Method class object associated with the plugin microagent method.
     */
    public void setMethod(Method method){ m_method = method; }

    /**
     * Set the handler type for the plugin microagent method.
     *
     * @param handler handler type for the plugin microagent method.
     */
    public void setHandlerType(String handler){ m_handlerType = handler; }

    /**
     * Set whether the plugin microagent method is async.
     *
     * @param async whether the plugin microagent method is async.
     */
    public void setAsync(boolean async){ m_async = async; }

    /**
     * Set whether the plugin microagent method uses the varargs
     * argument calling convention.
     *
     * @param use_varargs whether plugin microagent method uses varargs calling convention.
     */
    public void setUseVarargs(boolean use_varargs){ m_useVarargs = use_varargs; }

    /**
     * Get the class array for the underlying method arguent list.
     **/
    public Class[] getArgClassArray() { return m_argClassArray; }

    /**
     * Set the class array for the underlying method arguent list.
     **/
    public void setArgClassArray(Class[] array) { m_argClassArray = array; }

    /**
     * Set whether the plugin microagent method is passed
     * a reference to the plugin microagent method descriptor
     * associated with the call.
     *
     * @param pass_descriptor whether the plugin microagent method is passed
     * a reference to the plugin microagent method descriptor
     * associated with the call.
     */
    public void setPassDescriptor(boolean pass_descriptor){ m_passDescriptor = pass_descriptor; }

    /**
     * Set whether the plugin microagent method should
     * use row number as index.
     *
     * @param use_row_number_as_index whether the plugin microagent method should
     * use row number as index.
     */
    public void setUseRowNumberAsIndex(boolean use_row_number_as_index) {

        m_useRowNumberAsIndex = use_row_number_as_index;
    }

    /**
     * Set the plugin-specific auxiliary data.
     *
     * @param aux_data plugin-specific auxiliary data.
     */
    public void setAuxData(Object aux_data){ m_auxData = aux_data; }

    /**
     * Internal method.
     * Set the plugin microagent implementation
     * descriptor associated with the plugin microagent method.
     *
     * @param impl plugin microagent implementation
     * descriptor associated with the plugin microagent method.
     */
    void setAmiImpl(PluginMaLoaderDescriptor impl){ m_pluginMaLoaderImpl = impl; }

    /**
     * Set the plugin microagent descriptor.
     *
     * @param amiMicroagentDescriptor plugin microagent descriptor.
     */
    void setAmiMicroagentDescriptor(PluginMicroagentDescriptor amiMicroagentDescriptor) {

        m_madesc = amiMicroagentDescriptor;
    }

    /**
     * Get the handler object associated with this descriptor.
     *
     * @return the handler.
     */
    public Object getHandler(){ return m_invokeObject; }

    /**
     * Set the handler object associated with this descriptor.
     *
     * @param handler to take for this descriptor.
     */
    public void setHandler(Object handler){ m_invokeObject = handler; }

    /**
     * Get logger.
     *
     * @return logger.
     */
    public AmiTraceInterface getLogger(){

        // Requires setAmiMicroagentDescriptor to have been called first, otherwise this throws
        // NullPointerException.
        return m_madesc.getLogger();
    }

    /**
     * Internal method.
     */
    public Object getFieldValue(Field f) {
        // Any failure to read the field returns "NA" instead of throwing, so a failed read looks
        // like a real "NA" value.
        try {
            return f.get(this);
        } catch (Throwable t) {
            return new String("NA");
        }
    }
}
