package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

/**
 * AMI action that applies directory, file name, max file size and max file count to one trace. Its
 * arguments and its returns use the same four-entry list, in the same order.
 */
class AmiSetTraceParametersMethod
    extends AmiTraceParametersMethod {

    private static final String NAME = "setTraceParameters";

    private static final String HELP = "Sets trace parameters values";

    /**
     * Creates an instance of the
     * <code>AmiSetTraceParametersMethod</code> class to set the trace
     * parameters of the specified trace.
     *
     * @param trace
     *            the trace whose values are to be set
     *
     */
    protected AmiSetTraceParametersMethod(AmiTraceInterface trace) {
        super(trace,
              NAME,
              HELP,
              AmiConstants.METHOD_TYPE_ACTION);
    }

    /**
     * 
     * @return <code>null</code>
     *
     */
    public String[] getIndexName() {
        // There is no index, since the method always acts on the single trace given to the
        // constructor.
        return null;
    }

    public AmiParameterList getArguments() {
        return getTraceParameterList();
    }

    public AmiParameterList getReturns() {
        return getTraceParameterList();
    }

    /**
     * Applies the given trace parameters and returns the resulting values.
     *
     * @param args the new trace parameter values
     *
     * @throws AmiException if the parameters could not be applied
     *
     */
    public AmiParameterList onInvoke(AmiParameterList args)
        throws AmiException {

        AmiTraceInterface trace =
            m_trace;
        AmiParameterList rets =
            null;

        try {
            // Settings are applied before the reply is built, so the returned values are those in
            // force after the call.
            _checkAndSetTraceParameters(args);

            rets =
                getInvocationReturns();

        } catch (Exception e) {
            // Any Exception from applying or reading back is rewrapped as AMI_REPLY_ERR, and only
            // its message is kept.
            throw new AmiException(AmiErrors.AMI_REPLY_ERR,
                                   e.getMessage());
        }

        return rets;
    }

    /**
     *
     * @param args
     *
     * @throws AmiException
     *
     */
    private void _checkAndSetTraceParameters(AmiParameterList args)
        throws AmiException {

        AmiTraceInterface trace =
            m_trace;
        String strArg =
            null;
        Integer integerArg =
            null;
        int intArg =
            0;

        // Arguments are read by position 0 to 3, matching the order of getTraceParameterList.
        // Reordering that list changes which setter receives which value.
        try {
            /* Check and set Directory argument */
            strArg =
                (String)((AmiParameter)(args.elementAt(0))).
                getValue();

            // "Current" keeps the existing value. Any other string, including an empty one, goes
            // to the setter. A null value throws NullPointerException, which onInvoke reports as a
            // reply error.
            if (!strArg.equals(CURRENT_STR)) {
                trace.setDirectoryName(strArg);
            }

            /* Check and set File argument */
            strArg =
                (String)((AmiParameter)(args.elementAt(1))).
                getValue();

            if (!strArg.equals(CURRENT_STR)) {
                trace.setFileName(strArg);
            }

            /* Check and set Max File Size argument */
            integerArg =
                (Integer)((AmiParameter)(args.elementAt(2))).
                getValue();

            intArg =
                integerArg.intValue();

            // 0 means keep the current value, so zero itself cannot be set through this method.
            if (intArg != CURRENT_INT) {
                trace.setFileSize(intArg);
            }

            /* Check and set Max File argument */
            integerArg =
                (Integer)((AmiParameter)(args.elementAt(3))).
                getValue();

            intArg =
                integerArg.intValue();

            if (intArg != CURRENT_INT) {
                trace.setMaxFile(intArg);
            }
        } catch (HawkException he) {
            // Setters that ran before the failing one stay applied.
            trace.logWarning(he);
            throw new AmiException(he);
        }
    }
}
