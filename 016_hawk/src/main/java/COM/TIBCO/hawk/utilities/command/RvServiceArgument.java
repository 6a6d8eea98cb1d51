package COM.TIBCO.hawk.utilities.command;

/** Argument which expects an TIBCO Rendezvous port number (i.e., service)  to be
  * associated with a particular parameter switch.
  */

public class RvServiceArgument extends StringArgument
{
    /** Constructs an <code>RvServiceArgument</code> instance.
      *
      * @param inDefault The default value for the argument.
      */
    public RvServiceArgument(String inDefault)
    {
        // The value stays a string; the port is never checked or parsed as a number.
        super("service", inDefault, "The UDP port number to use for this TIBCO Rendezvous session."
            + " The string \"DEFAULT\" may be used to select the default setting.");
    }

    /** Always returns true.
      *
      * @param inValue Ordinarily The TIBCO Rendezvous port number to be evaluated. It is not
      * evaluated.
      * @return Always returns true.
      */
    public boolean validate(String inValue)
    {
        // Non-numeric ports are accepted here.
        return true;
    }

    /** The string \"DEFAULT\" translates into the default value selected for the
      * argument. Otherwise the argument, <code>inValue</code>, is returned.
      *
      * @param inValue The TIBCO Rendezvous port number to evaluate.
      * @return The default value if <code>inValue</code> is the string
      * \"DEFAULT. Otherwise the argument, <code>inValue</code>, is returned.
      */
    public Object assign(String inValue)
    {
        // Case-sensitive match; the stored default is returned even when null.
        if (inValue.equals("DEFAULT"))
            return getDefault();
        return inValue;
    }
}
