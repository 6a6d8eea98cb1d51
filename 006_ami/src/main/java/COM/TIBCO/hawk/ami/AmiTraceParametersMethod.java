/*
 * Base for AMI methods that read or change a trace's file settings through the AmiTraceInterface
 * held in m_trace. Both list builders use the same four parameter names in the same order:
 * directory, file name, max file size and max file count. getTraceParameterList describes
 * arguments with empty or zero samples and one value choice each. getInvocationReturns fills the
 * same names with the trace's current values, so a reply lines up with the arguments by name and
 * position.
 */
package COM.TIBCO.hawk.ami;

abstract class AmiTraceParametersMethod extends AmiMethod {

    /**
     * CURRENT_STR and CURRENT_INT are the only value choices offered. The help text below tells
     * users that these values keep the current setting.
     */
    protected static final String CURRENT_STR = "Current";
    protected static final int CURRENT_INT = 0;

    protected AmiTraceInterface m_trace;

    private static final String VAR_DIRNAME = "Directory";
    private static final String VARH_DIRNAME =
            "Trace file directory path where trace log file should be kept";
    private static final String VAR_FILENAME = "File Name";
    private static final String VARH_FILENAME = "Trace file name";
    private static final String VAR_FILESIZE = "Max File Size";
    private static final String VARH_FILESIZE =
            "Trace file maximum size before it is rolled over in Kbytes";
    private static final String VAR_MAXFILE = "Max Trace File";
    /**
     * The help text takes CURRENT_STR and CURRENT_INT by concatenation, so a change to either
     * constant also changes the text users see.
     */
    private static final String VARH_MAXFILE =
            "Maximum number of trace file to keep in the trace directory\n" +
            " Use string \"" + CURRENT_STR + "\" for keeping the current setting for string\n" +
            " parameters and use integer value " + CURRENT_INT + " for keeping the current setting for\n" +
            "integer parameters";

    protected AmiTraceParametersMethod(AmiTraceInterface trace, String name, String help,
                                       AmiMethodType type) {
        super(name, help,type);
        m_trace = trace;
    }

    /**
     * A new list is built on each call. The "" and 0 samples pick the String and int AmiParameter
     * constructors, which gives two string and two integer parameters.
     */
    protected AmiParameterList getTraceParameterList() {

        AmiParameterList rets = new AmiParameterList();
        AmiParameter dirName = (AmiParameter)null;
        AmiParameter fileName = (AmiParameter)null;
        AmiParameter fileSize = (AmiParameter)null;
        AmiParameter maxFile = (AmiParameter)null;

        dirName = new AmiParameter(VAR_DIRNAME, VARH_DIRNAME, "");
        fileName = new AmiParameter(VAR_FILENAME, VARH_FILENAME, "");
        fileSize =  new AmiParameter(VAR_FILESIZE, VARH_FILESIZE, 0);
        maxFile = new AmiParameter(VAR_MAXFILE, VARH_MAXFILE, 0);

        dirName.setValueChoices(STR_CHOICES);
        fileName.setValueChoices(STR_CHOICES);
        fileSize.setValueChoices(INT_CHOICES);
        maxFile.setValueChoices(INT_CHOICES);

        rets.addElement(dirName);
        rets.addElement(fileName);
        rets.addElement(fileSize);
        rets.addElement(maxFile);
        return rets;
    }

    /**
     * Values are read from the trace at call time, so each reply shows the settings in force at
     * that moment.
     */
    protected AmiParameterList getInvocationReturns() {
        AmiTraceInterface trace = m_trace;
        AmiParameterList rets = new AmiParameterList();
        AmiParameter dirName = (AmiParameter)null;
        AmiParameter fileName = (AmiParameter)null;
        AmiParameter fileSize = (AmiParameter)null;
        AmiParameter maxFile = (AmiParameter)null;

        dirName =
                new AmiParameter(VAR_DIRNAME, trace.getDirectoryName());
        fileName = new AmiParameter(VAR_FILENAME, trace.getFileName());
        // getFileSize and getMaxFile return long, and the cast to int keeps the low 32 bits. A
        // 2048 Kbyte size stays 2048.
        fileSize =
                new AmiParameter(VAR_FILESIZE, (int)trace.getFileSize());
        maxFile = new AmiParameter(VAR_MAXFILE, (int)trace.getMaxFile());

        rets.addElement(dirName);
        rets.addElement(fileName);
        rets.addElement(fileSize);
        rets.addElement(maxFile);
        return rets;
    }

    /**
     * These static finals are set when the class is initialized, before any instance method runs,
     * so declaring them after their use is fine. INT_CHOICES holds one element with the default
     * value 0, which equals CURRENT_INT.
     */
    private static final String[] STR_CHOICES = {CURRENT_STR};
    private static final int[] INT_CHOICES = new int[1];

}
