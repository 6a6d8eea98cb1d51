package COM.TIBCO.hawk.utilities.command;

/** Argument which expects an TIBCO Rendezvous network address (i.e., interface) to be
  * associated with a particular parameter switch.
  */

public class RvNetworkArgument extends StringArgument
{
    /** Constructs an <code>RvNetworkArgument</code> instance.
      *
      * @param inDefault The default value for the argument.
      */
    public RvNetworkArgument(String inDefault)
    {
        // Default may be null or empty; "DEFAULT" resolves to it unchanged.
        super("network", inDefault, "The network interface to use for this TIBCO Rendezvous session."
            + " The string \"DEFAULT\" may be used to select the default setting.");
    }

    /** Always returns true.
      *
      * @param inValue Ordinarily The TIBCO Rendezvous network address to be evaluated. It is not
      * evaluated.
      * @return Always returns true.
      */
    public boolean validate(String inValue)
    {
        // No format checks; every value is accepted.
        return true;
    }

    /** The string \"DEFAULT\" translates into the default value selected for the
      * argument. Otherwise the argument, <code>inValue</code>, is returned.
      *
      * @param inValue The TIBCO Rendezvous network address to evaluate.
      * @return The default value if <code>inValue</code> is the string
      * \"DEFAULT. Otherwise the argument, <code>inValue</code>, is returned.
      */
    public Object assign(String inValue)
    {
        // Case-sensitive; a null value throws here.
        if (inValue.equals("DEFAULT"))
            return getDefault();
        return inValue;
    }
}
