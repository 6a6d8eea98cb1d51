/*
 * Bridges a Hawk invocation to a plugin Java method through reflection, guided by a method
 * descriptor. onInvoke builds the argument array from an optional async context, an optional
 * descriptor, and the incoming values converted from Talon types to the declared Java types, or
 * packs those values into a Vector when the method uses varargs. It then calls the descriptor's
 * Method on its handler and unwraps reflective failures. For non-action methods, formatReturn
 * turns arrays, Vectors, two-dimensional arrays or a scalar into rows, and addARow with
 * convertOutputParameter maps each cell back to a Talon type. The result is CompositeData when
 * there are no index names and no row numbers, and TabularData otherwise.
 */
package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.TabularData;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public class GenericPluginMaMethodHandler {

    PluginMicroagentDescriptor madesc;
    PluginMaMethodDescriptor mdesc;
    /**
     * Taken from the microagent descriptor at construction. It is used to report null outputs and
     * failed method calls.
     */
    AmiTraceInterface logger;

    /**
     * Constructor
     *
     * @param madesc -- microagent descriptor
     * @param mdesc  -- method descriptor
     */
    public GenericPluginMaMethodHandler(PluginMicroagentDescriptor madesc, PluginMaMethodDescriptor mdesc) {
        this.madesc = madesc;
        this.mdesc = mdesc;
        this.logger = madesc.getLogger();
    }

    /**
     * Method to convert input parameters to objects accepted by Java reflection.
     *
     * @param inObj -- input Talon parameter object.
     * @param pdesc -- method parameter descriptor
     * @return an object that can be a java function parameter.
     */
    private Object convertInputParameter(Object inObj, MethodParameterDescriptor pdesc) throws PluginMaLoaderException {
        // A null argument passes through whatever its declared type.
        if (inObj == null) return null;
        pdesc.getType();

        Number tmpNumberObj;
        int lval;

        // Types that Talon already carries are returned unchanged. Byte, Character and Short are
        // range-checked through intValue, so 300 declared as byte fails with code 4.
        switch (pdesc.getTypeIndex()) {
            case PluginMaLoader.TYPE_String:
            case PluginMaLoader.TYPE_Boolean:
            case PluginMaLoader.TYPE_Integer:
            case PluginMaLoader.TYPE_Long:
            case PluginMaLoader.TYPE_Double:
            case PluginMaLoader.TYPE_BigInteger:
                return inObj;
            case PluginMaLoader.TYPE_Byte:
                tmpNumberObj = (Number) inObj;
                lval = tmpNumberObj.intValue();
                if (lval >= Byte.MIN_VALUE && lval <= Byte.MAX_VALUE) {
                    return new Byte(((Number) inObj).byteValue());
                } else {
                    throw new PluginMaLoaderException(4,
                            "The number " + lval + " exceeds the 'byte' number limit.");
                }
            case PluginMaLoader.TYPE_Character:
                tmpNumberObj = (Number) inObj;
                lval = tmpNumberObj.intValue();
                // The char range is 0 to 65535, so -1 is rejected and 65 becomes 'A'.
                if (lval >= Character.MIN_VALUE && lval <= Character.MAX_VALUE) {
                    return new Character((char) ((Number) inObj).intValue());
                } else {
                    throw new PluginMaLoaderException(4,
                            "The number " + lval + " exceeds the 'char' number limit.");
                }
            case PluginMaLoader.TYPE_Short:
                tmpNumberObj = (Number) inObj;
                lval = tmpNumberObj.intValue();
                if (lval >= Short.MIN_VALUE && lval <= Short.MAX_VALUE) {
                    return new Short(((Number) inObj).shortValue());
                } else {
                    throw new PluginMaLoaderException(4,
                            "The number " + lval + " exceeds the 'short' number limit.");
                }
            case PluginMaLoader.TYPE_Float:
                // No range check is made here; Java's narrowing turns values beyond float range
                // into infinity.
                return new Float(((Number) inObj).floatValue());
            default:
                // A type index outside the handled set is reported as internal error 6005.
                throw new PluginMaLoaderException(6005,
                        "Internal error: unsupported type index " + pdesc.getTypeIndex());

        }
    }

    /**
     * Method to convert output parameters to Talon objects.
     *
     * @param outObj -- output object from a java method or a method handler
     * @return converted data object.
     */
    private Object convertOutputParameter(Object outObj, MethodParameterDescriptor pdesc) throws PluginMaLoaderException {
        if (outObj == null) {
            logger.log(AmiTraceInterface.AMI_DEBUG, "output param '" + pdesc.getName() + "' received null value.");
            // A null output is logged at debug level and replaced by the parameter's sample value.
            return pdesc.getSampleValue();
        }
        if (outObj instanceof String ||
                outObj instanceof Integer ||
                outObj instanceof Double ||
                outObj instanceof Long ||
                outObj instanceof Boolean ||
                outObj instanceof BigInteger) {
            return outObj;
        } else if (outObj instanceof Short) {
            // Narrow types are widened to the Talon types: Short and Byte become Integer,
            // Character becomes its code as an Integer ('A' gives 65), and Float becomes Double.
            return new Integer(((Short) outObj).intValue());
        } else if (outObj instanceof Byte) {
            return new Integer(((Byte) outObj).intValue());
        } else if (outObj instanceof Character) {
            return new Integer(((Character) outObj).charValue());
        } else if (outObj instanceof Float) {
            return new Double(((Float) outObj).doubleValue());
        }
        // Any other class, such as a Date, is rejected with code 6005.
        throw new PluginMaLoaderException(6005,
                "Unable to handle return object of class '" +
                        outObj.getClass().getName() + "'");
    }

    /**
     * Method to handle actual java method call
     *
     * @param args -- Talon arguments.
     * @return The result to be returned back to Talon (TIBCO Hawk).
     */
    public Object onInvoke(DataElement[] args)
            throws Exception {
        // The synchronous entry point passes a null context, which onInvoke refuses for async
        // methods.
        return onInvoke(null, args);
    }

    /**
     * Walks the return descriptors in order, filling retRow by position. String columns use
     * toString, with null becoming "", and other columns go through convertOutputParameter.
     * Descriptors beyond the row's length get null, and extra row cells are ignored. With row
     * numbering, a trailing Long goes into the extra slot, so columns (String, Integer), row {"a"}
     * and number 3 give {"a", null, 3L}.
     */
    private void addARow(Object[] retRow, Object[] row, Vector r, long m_row_idx, boolean useRowNumberAsIndex) throws PluginMaLoaderException {

        int len = row.length;
        int i = 0;
        Enumeration e2 = r.elements();
        while (e2.hasMoreElements()) {
            MethodParameterDescriptor pdesc =
                    (MethodParameterDescriptor) e2.nextElement();

            if (i < len) {
                if (pdesc.getType().equalsIgnoreCase("String")) {
                    if (row[i] == null) {
                        retRow[i] = "";
                    } else {
                        retRow[i] = row[i].toString();
                    }
                } else {
                    retRow[i] = convertOutputParameter(row[i], pdesc);
                }
            } else {
                retRow[i] = null;
            }
            i++;
        }
        if (useRowNumberAsIndex) {
            retRow[i] = new Long(m_row_idx);
        }
    }

    /**
     * Method to convert the result to the expected Talon return form: Composite data
     * or Tabular data.
     *
     * @throws PluginMaLoaderException
     */
    Object formatReturn(Object res, PluginMaMethodDescriptor mdesc) throws PluginMaLoaderException {
        // The column count comes from the return descriptors, not from the shape of the returned
        // data.
        Vector r = mdesc.getReturns();
        int col = mdesc.getReturns().size();
        String[] indexes = mdesc.getIndexNames();
        boolean useRowNumberAsIndex = mdesc.useRowNumberAsIndex();
        String[] columnNames = mdesc.getColumnNames();
        Vector result = new Vector();
        Object[][] aResult = null;
        // A two-dimensional array is used directly as its rows; result stays empty in this case.
        if (res instanceof Object[][]) {
            aResult = (Object[][]) res;
        } else if (res instanceof Vector) {
            Vector v = (Vector) res;
            // An empty Vector means no data, so null is returned.
            if (v.size() == 0) return null;   // return null if the result vector is empty.
            Object firsto = v.firstElement();
            // If the first element is an array, the Vector is treated as a list of rows.
            if (firsto != null && firsto.getClass().isArray()) {
                result = v;
            } else {
                // With no index names, the Vector is a single row whose size must equal the column
                // count, so three columns need exactly three elements.
                if (indexes == null) {
                    if (v.size() != col) {
                        throw new PluginMaLoaderException(
                                6005,
                                "Returned Vector size mismatches the" +
                                        " number of columns in a row.");
                    }
                    Object[] row = new Object[v.size()];
                    int i = 0;
                    Enumeration e = v.elements();
                    while (e.hasMoreElements()) {
                        row[i] = e.nextElement();
                        i++;
                    }
                    result.addElement(row);
                } else {
                    // With index names, each element is a row Vector of exactly col elements, or a
                    // scalar that becomes a one-cell row when there is one column.
                    Enumeration e = v.elements();
                    while (e.hasMoreElements()) {
                        Object o = e.nextElement();
                        if (o instanceof Vector) {
                            Vector rv = (Vector) o;
                            if (rv.size() != col) {
                                throw new PluginMaLoaderException(6005,
                                        "Returned Vector size mismatches the" +
                                                " number of columns in a row.");
                            }
                            Object[] row = new Object[rv.size()];
                            int i = 0;
                            Enumeration e2 = rv.elements();
                            while (e2.hasMoreElements()) {
                                row[i] = e2.nextElement();
                                i++;
                            }
                            result.addElement(row);
                        } else if (col != 1) {
                            throw new PluginMaLoaderException(6005,
                                    "Returned Vector contains unsupported type object. " +
                                            "It has to be either a Vector or an array.");
                        } else {
                            result.addElement(new Object[]{o});
                        }
                    }
                }
            }
        } else if (res.getClass().isArray()) {
            Object[] a = (Object[]) res;
            // An empty array means no data, so null is returned.
            if (a.length == 0) return null;  // return null if the result array is empty
            // With no index names, the array itself is taken as the single row.
            if (indexes == null) {
                if (a instanceof Object[][]) {
                    result.addElement(a[0]);
                } else {
                    result.addElement(a);
                }
            } else {
                // With index names, each element becomes a row: Vectors are size-checked, nested
                // arrays are taken as they are, and scalars are allowed only when there is one
                // column.
                for (int k = 0; k < a.length; k++) {
                    Object o = a[k];
                    if (o instanceof Vector) {
                        Vector rv = (Vector) o;
                        if (rv.size() != col) {
                            throw new PluginMaLoaderException(6005,
                                    "Returned Vector size mismatches the" +
                                            " number of columns in a row.");
                        }
                        Object[] row = new Object[rv.size()];
                        int i = 0;
                        Enumeration e2 = rv.elements();
                        while (e2.hasMoreElements()) {
                            row[i] = e2.nextElement();
                            i++;
                        }
                        result.addElement(row);
                    } else if (o.getClass().isArray()) {
                        result.addElement(o);
                    } else if (col != 1) {
                        throw new PluginMaLoaderException(6005,
                                "Returned Vector contains unsupported type object. " +
                                        "It has to be either a Vector or an array.");
                    } else {
                        result.addElement(new Object[]{o});
                    }
                }
            }
        } else if (indexes == null && col == 1) {
            result.addElement(new Object[]{res});
        } else {
            // Any other shape, such as a scalar when index names exist, is rejected with 6005.
            throw new PluginMaLoaderException(6005,
                    "The returned data contains unsupported type object. " +
                            "It has to be either a Vector or an array for multiple row" +
                            " or multiple column returns.");

        }

        Object[][] rdata = null;
        // The row count comes from the direct 2D array if there is one, otherwise from the
        // collected rows.
        int n = (aResult != null) ? aResult.length : (result != null) ? result.size() : 0;
        // Row numbering adds one trailing column for the row number.
        if (useRowNumberAsIndex) {
            rdata = new Object[n][col + 1];
        } else {
            rdata = new Object[n][col];
        }
        // Row numbers start at 1. In the Vector path, m_row_idx - 1 is the current slot because
        // the counter is advanced after each use.
        int m_row_idx = 1;
        if (aResult != null) {
            for (int j = 0; j < aResult.length; j++) {
                addARow(rdata[j], aResult[j], r, m_row_idx++, useRowNumberAsIndex);
            }
        } else if (result != null) {
            Enumeration e = result.elements();
            while (e.hasMoreElements()) {
                Object[] row = (Object[]) e.nextElement();
                addARow(rdata[m_row_idx - 1], row, r, m_row_idx++, useRowNumberAsIndex);
            }
        }

        // Without index names or row numbers, only the first row becomes CompositeData, paired
        // with columnNames by position, and any further rows are dropped. Zero rows, as from an
        // empty 2D array, give null.
        if (indexes == null && !useRowNumberAsIndex) {
            if (rdata.length == 0) return null;
            DataElement[] de = new DataElement[rdata[0].length];
            for (int i = 0; i < rdata[0].length; i++) {
                de[i] = new DataElement(columnNames[i], rdata[0][i]);
            }
            return new CompositeData(de);
        } else {
            // Every row goes into a table keyed by the descriptor's index names.
            return new TabularData(columnNames, indexes, rdata);
        }
    }

    /**
     * Method to handle actual java method call
     *
     * @param args -- Talon arguments.
     * @return The result to be returned back to Talon (TIBCO Hawk).
     */
    public Object onInvoke(PluginMaLoaderAsyncContext context, DataElement[] args)
            throws Exception {
        // An async method may only run through a subscription, which supplies the context.
        if (mdesc.isAsync() && context == null)
            throw new PluginMaLoaderException(4, "This is an asynchronous method. Only 'Subscribe' is allowed.");
        Vector argVec = null;
        int i = 0;
        int j = 0;
        Object[] argArray;
        // For varargs the array has a fixed shape of [context?, descriptor?, argVec], and the
        // converted values are appended to argVec.
        if (mdesc.useVarargs()) {
            argVec = new Vector();
            if (context == null)
                if (mdesc.passDescriptor()) {
                    argArray = new Object[]{mdesc, argVec};
                } else {
                    argArray = new Object[]{argVec};
                }
            else if (mdesc.passDescriptor()) {
                argArray = new Object[]{context, mdesc, argVec};
            } else {
                argArray = new Object[]{context, argVec};
            }
        } else {
            // Otherwise the slots are the context, then the descriptor, then one slot per declared
            // argument. A context, the descriptor and two arguments give {context, mdesc, a0, a1}.
            int extra_arg_cnt = 0;
            if (mdesc.passDescriptor())
                extra_arg_cnt++;
            if (context != null)
                extra_arg_cnt++;
            argArray = new Object[mdesc.getArguments().size() + extra_arg_cnt];
            if (context != null)
                argArray[i++] = context;
            if (mdesc.passDescriptor()) {
                argArray[i++] = mdesc;
            }
        }

        Enumeration e = mdesc.getArguments().elements();
        while (e.hasMoreElements()) {
            MethodParameterDescriptor pdesc =
                    (MethodParameterDescriptor) e.nextElement();
            Object arg;
            // Constant parameters take their sample value and consume no incoming argument, so j
            // advances only over non-constant parameters, in order.
            if (pdesc.isConstant()) arg = pdesc.getSampleValue();
            else {
                arg = args[j].getValue();
                j++;
            }
            Object convertedObj = convertInputParameter(arg, pdesc);
            if (mdesc.useVarargs()) {
                argVec.addElement(convertedObj);
            } else {
                argArray[i] = convertedObj;
            }
            i++;
        }
        Object res;
        try {
            if (mdesc.getMethod() == null) {
                // A descriptor with no resolved method fails with code 4 before anything is
                // invoked.
                throw new PluginMaLoaderException(4, "The application method does not exist.");
            }
            // Calls the plugin method on the descriptor's handler object with the assembled
            // arguments.
            res = mdesc.getMethod().invoke(mdesc.getHandler(), argArray);
        } catch (Exception e1) {
            // The plugin's own exception is unwrapped from InvocationTargetException. An empty or
            // missing message falls back to the throwable's toString.
            Throwable err = (e1 instanceof InvocationTargetException) ? ((InvocationTargetException) e1).getTargetException() : e1;
            String errMsg = err.getMessage();
            if (errMsg == null || errMsg.equals("")) errMsg = err.toString();
            // The failure is traced only when both the DEBUG and AMI levels are on.
            if (logger.isLevelOn(AmiTraceInterface.AMI_DEBUG) &&
                    logger.isLevelOn(AmiTraceInterface.AMI_AMI)
                    ) {
                logger.log(AmiTraceInterface.AMI_DEBUG, PluginMaLoader.PLUGIN_MA_LOADER_APP_METHOD_ERROR,
                        "Application method failed because of ", err);
            }
            // Exceptions propagate unchanged, while other throwables, such as Errors, are wrapped
            // with the app-method error code.
            if (err instanceof Exception) {
                throw (Exception) err;
            } else {
                throw new PluginMaLoaderException(PluginMaLoader.PLUGIN_MA_LOADER_APP_METHOD_ERROR,
                        errMsg,
                        err);
            }
        }
        // Action methods always return null; a null result from any other method also returns null
        // without formatting.
        if (mdesc.getType().equals(PluginMaLoader.ACTION_METHOD_TYPE)) return null;
        if (res == null) return null;
        return formatReturn(res, mdesc);
    }

    PluginMaMethodDescriptor getMethodDescriptor() {
        return mdesc;
    }

    AmiTraceInterface getLogger() {
        return logger;
    }

}
