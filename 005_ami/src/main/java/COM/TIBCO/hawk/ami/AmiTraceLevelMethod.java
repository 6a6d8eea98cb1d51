/*
 * Base for AMI methods that list or report a trace's level switches: the constructor stores the
 * trace and counts its levels once, getTraceLevelParameterList describes one switchable parameter
 * per level, and getInvocationReturns reports each level's present state as "On" or "Off". Both
 * lists walk the same codes in the same order, so an argument and its matching return share a
 * position.
 */
package COM.TIBCO.hawk.ami;

abstract class AmiTraceLevelMethod
    extends AmiMethod {

    protected static final String CURRENT_STR =
        "Current";

    protected static final String ON_STR =
        "On";

    protected static final String OFF_STR =
        "Off";

    protected AmiTraceInterface m_trace;

    private int m_numberOfLevels;

    protected AmiTraceLevelMethod(AmiTraceInterface trace,
                                  String name,
                                  String help,
                                  AmiMethodType type) {

        super(name,
              help,
              type);

        m_trace =
            trace;

        // The count is read only here, so levels added to the trace later do not appear in either
        // list built by this instance.
        m_numberOfLevels =
            trace.getNumberOfLevels();
    }

    protected AmiParameterList getTraceLevelParameterList() {

        AmiTraceInterface trace =
            m_trace;
        AmiParameterList rets =
            new AmiParameterList();
        AmiParameter tParam =
            null;
        int code =
            0;

        // Codes double from 1, running m_numberOfLevels-1 times; with 6 levels the codes are 1, 2,
        // 4, 8 and 16, so level 0 (AMI_ALWAYS) is never listed.
        for (int i=0; i<m_numberOfLevels-1; i++) {

            code =
                (code == 0 ? 1 : code * 2);

            String label =
                trace.getLevelLabelString(code);
            String help =
                trace.getLevelHelpString(code);

	    // Codes without a label are left out of the argument description, so its length can be
	    // smaller than the loop count.
	    if (label != null) {		
                tParam =
                    new AmiParameter(label,
                                     help,
		     	     "");

                // The error level may only be chosen "On"; every other level offers "Current",
                // "On" and "Off".
                if (code == AmiTraceInterface.AMI_ERROR) {
	            tParam.setLegalChoices(ON_CHOICES);
                } else {
                    tParam.setLegalChoices(ON_OFF_CHOICES);
	        }

                rets.addElement(tParam);
	    }
        }
        
        return rets;
    }


    protected AmiParameterList getInvocationReturns()
        throws AmiException {

        AmiTraceInterface trace =
            m_trace;
        AmiParameterList rets =
            new AmiParameterList();
        AmiParameter tParam =
            null;
        int code =
            0;

        // Same code sequence as getTraceLevelParameterList, but every code yields an entry,
        // labelled or not.
        for (int i=0; i<m_numberOfLevels-1; i++) {

            code =
                (code == 0 ? 1 : code * 2);

            tParam =
                new AmiParameter(trace.getLevelLabelString(code),
                                 _getOnOffString(code));
            rets.addElement(tParam);
        }

        return rets;
    }

    private String _getOnOffString(int code) {

        AmiTraceInterface trace =
            m_trace;

        if (trace.isLevelOn(code)) {
            return ON_STR;
        } else {
            return OFF_STR;
        }
    }

    private static final String[] ON_OFF_CHOICES =
      { CURRENT_STR, ON_STR, OFF_STR };

    private static final String[] ON_CHOICES = { ON_STR };
}
