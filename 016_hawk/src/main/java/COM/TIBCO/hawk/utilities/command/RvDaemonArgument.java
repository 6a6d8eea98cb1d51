package COM.TIBCO.hawk.utilities.command;

/** Argument which expects an TIBCO Rendezvous daemon machine address to be
  * associated with a particular parameter switch.
  */

public class RvDaemonArgument extends StringArgument
{
    /** Constructs an <code>RvDaemonArgument</code> instance.
      *
      * @param inDefault The default value for the argument.
      */
    public RvDaemonArgument(String inDefault)
    {
        // Help text is fixed; this argument accepts any value without checks.
        super("daemon", inDefault, "The communication type and (TCP) port number of the TIBCO Rendezvous daemon to use for this TIBCO Rendezvous session." + " The string \"DEFAULT\" may be used to select the default setting.");
    }

    /** Always returns true.
      *
      * @param inValue Ordinarily the TIBCO Rendezvous daemon machine network address to
      * evaluate. It is not evaluated.
      * @return Always returns true.
      */
    public boolean validate(String inValue)
    {
        // Every value is accepted, so a malformed daemon string is only found by whatever later
        // uses it.
        return true;
    }

    /** The string \"DEFAULT\" translates into the default value selected for the
      * argument. Otherwise the argument, <code>inValue</code>, is returned.
      *
      * @param inValue Conceptually the TIBCO Rendezvous daemon machine network address to
      * evaluate.
      * @return The default value if <code>inValue</code> is the string
      * \"DEFAULT. Otherwise the argument, <code>inValue</code>, is returned.
      */
    public Object assign(String inValue)
    {
        // Exact, case-sensitive match: "default" is passed through as a literal daemon value.
        if (inValue.equals("DEFAULT"))
            return getDefault();
        return inValue;
    }
}
