/*
 * Base for AMI methods that read or change a trace's file settings: getTraceParameterList
 * describes four parameters (directory, file name, maximum file size, maximum file count) with
 * "Current" or 0 as their offered values, and getInvocationReturns fills the same four names with
 * the trace's present settings. Subclasses rely on the fixed order of these four entries;
 * AmiSetTraceParametersMethod reads its arguments by index 0 to 3.
 */
package COM.TIBCO.hawk.ami;

abstract class AmiTraceParametersMethod
    extends AmiMethod {

    protected final static String CURRENT_STR =
        "Current";

    /**
     * An integer argument equal to 0 means "keep the current setting", so a size or file count of
     * 0 can never be applied through these methods.
     */
    protected final static int CURRENT_INT =
        0;

    protected AmiTraceInterface m_trace;

    private static final String VAR_DIRNAME =
        "Directory";

    private static final String VARH_DIRNAME =
        "Trace file directory path where trace log file should be kept";

    private static final String VAR_FILENAME =
        "File Name";

    private static final String VARH_FILENAME =
        "Trace file name";

    private static final String VAR_FILESIZE =
        "Max File Size";

    private static final String VARH_FILESIZE =
        "Trace file maximum size before it is rolled over in Kbytes";

    private static final String VAR_MAXFILE =
        "Max Trace File";

    /**
     * This help text, attached to the last parameter, states the keep-current convention for all
     * four parameters: "Current" for the two strings and 0 for the two integers.
     */
    private static final String VARH_MAXFILE =
        "Maximum number of trace file to keep in the trace directory\n "
      + "Use string \"Current\" for keeping the current setting for string\n "
      + "parameters and use integer value 0 for keeping the current setting for\n"
      + "integer parameters";


    protected AmiTraceParametersMethod(AmiTraceInterface trace,
                                       String name,
                                       String help,
                                       AmiMethodType type) {
        super(name,
              help,
              type);

        m_trace =
            trace;
    }

    protected AmiParameterList getTraceParameterList() {

        AmiTraceInterface trace =
            m_trace;
        AmiParameterList rets =
            new AmiParameterList();
        AmiParameter dirName =
            null;
        AmiParameter fileName =
            null;
        AmiParameter fileSize =
            null;
        AmiParameter maxFile =
            null;

        // The string parameters start as "" and the integer ones as 0, which fixes each
        // parameter's value type as String or Integer; callers cast the values back to those
        // types.
        dirName =
            new AmiParameter(VAR_DIRNAME,
                             VARH_DIRNAME,
                             "");
        fileName =
            new AmiParameter(VAR_FILENAME,
                             VARH_FILENAME,
                             "");
        fileSize =
            new AmiParameter(VAR_FILESIZE,
                             VARH_FILESIZE,
                             0);
        maxFile =
            new AmiParameter(VAR_MAXFILE,
                             VARH_MAXFILE,
                             0);

        // The only offered choice is the keep-current marker of the matching type.
        dirName.setValueChoices(STR_CHOICES);
        fileName.setValueChoices(STR_CHOICES);
        fileSize.setValueChoices(INT_CHOICES);
        maxFile.setValueChoices(INT_CHOICES);

        // Insertion order is the positional contract: directory, file name, max file size, max
        // file count.
        rets.addElement(dirName);
        rets.addElement(fileName);
        rets.addElement(fileSize);
        rets.addElement(maxFile);

        return rets;
    }


    protected AmiParameterList getInvocationReturns() {

        AmiTraceInterface trace =
            m_trace;
        AmiParameterList rets =
            new AmiParameterList();
        AmiParameter dirName =
            null;
        AmiParameter fileName =
            null;
        AmiParameter fileSize =
            null;
        AmiParameter maxFile =
            null;

        dirName =
            new AmiParameter(VAR_DIRNAME,
                             trace.getDirectoryName());
        fileName =
            new AmiParameter(VAR_FILENAME,
                             trace.getFileName());
        // The trace stores sizes as long; the cast to int truncates values above
        // Integer.MAX_VALUE.
        fileSize =
            new AmiParameter(VAR_FILESIZE,
                             (int)trace.getFileSize());
        maxFile =
            new AmiParameter(VAR_MAXFILE,
                             (int)trace.getMaxFile());

        rets.addElement(dirName);
        rets.addElement(fileName);
        rets.addElement(fileSize);
        rets.addElement(maxFile);

        return rets;
    }

    private static final String[] STR_CHOICES =
      { CURRENT_STR };

    private static final int[] INT_CHOICES =
      { CURRENT_INT };
}
