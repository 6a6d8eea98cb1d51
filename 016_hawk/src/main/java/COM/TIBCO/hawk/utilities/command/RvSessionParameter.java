package COM.TIBCO.hawk.utilities.command;

/** Defines a command line parameter for TIBCO Rendezvous connection parameters.
  * This option takes:
  * <ol>
  *   <li>TIBCO Rendezvous port number.</li>
  *   <li>Network device for TIBCO Rendezvous to use.</li>
  *   <li>TIBCO Rendezvous daemon to use.</li>
  * </ol>
  */

public class RvSessionParameter extends Parameter
{
    /** Constructs a required <code>RvSessionParameter</code> instance with the
      * given default values.
      *
      * @param inId The key associated with the parameter.
      * @param inHelp The help description for the parameter using the default 
	  * values.
      * @param inServiceDefault The default service (i.e., UDP port) to use.
      * @param inNetworkDefault The default, possibly null, network specification
      * to use.
      * @param inDaemonDefault The default daemon to use, expressed in the form
      * <i>type:port@machine</i>. For example,
      * <code>"tcp:7387@Machine1,tcp:7387@Machine2"</code>
      */
    public RvSessionParameter(String inId, String inHelp, String inServiceDefault,
            String inNetworkDefault, String inDaemonDefault)
    {
        // Built with no arguments first because the argument array needs the defaults; setArgs
        // fills them right after, in service, network, daemon order.
        super(inId, true, inHelp, 1, (Argument) null);
        Argument[] theRvArgs =
        { 
            new RvServiceArgument(inServiceDefault), 
            new RvNetworkArgument(inNetworkDefault), 
            new RvDaemonArgument(inDaemonDefault)
		};
        // The argument order fixes the order of the three values on the command line.
        setArgs(theRvArgs);
    }

    /** Constructs an <code>RvSessionParameter</code> instance with the given
      * default values.
      *
      * @param inId The key associated with the parameter.
      * @param inRequired Boolean to define if this parameter is required.
      * @param inHelp The help description for the parameter using the default
      * values.
      * @param inServiceDefault The default service (i.e., UDP port) to use.
      * @param inNetworkDefault The default, possibly null, network specification
      * to use.
      * @param inDaemonDefault The default daemon to use, expressed in the form
      * <i>type:port@machine</i>. For example,
      * <code>"tcp:7387@Machine1,tcp:7387@Machine2"</code>
      */
    public RvSessionParameter(String inId, boolean inRequired, String inHelp,
            String inServiceDefault, String inNetworkDefault, String inDaemonDefault)
    {
        // Same as above but with a caller-chosen required flag; still exactly one set of three
        // values.
        super(inId, inRequired, inHelp, 1, (Argument) null);
        Argument[] theRvArgs =
		{
            new RvServiceArgument(inServiceDefault), 
            new RvNetworkArgument(inNetworkDefault),
            new RvDaemonArgument(inDaemonDefault)
        };
        setArgs(theRvArgs);
    }
}
