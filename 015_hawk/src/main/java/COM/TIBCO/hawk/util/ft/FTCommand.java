/*
 * Declares the command-line options for a fault-tolerant session and hands them out, with help
 * text and defaults, through getParameters. The seven string constants are the option names;
 * getParameters pairs each with an argument type. The session option takes a Rendezvous session
 * parameter and the group name takes a string. Weight, active goal and the heartbeat, prepare and
 * activation intervals each take an integer, the intervals counted in seconds.
 */
package COM.TIBCO.hawk.util.ft;

import COM.TIBCO.hawk.utilities.command.CommandEnabled;
import COM.TIBCO.hawk.utilities.command.IntegerArgument;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.RvSessionParameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;

/**
 * Class FTCommand. Defines the fault tolerant
 * parameters for cli commands within Hawk.
 *
 */
public final class FTCommand implements CommandEnabled
{

   /**
    * Option name for the Rendezvous session settings; getParameters passes "9999", "" and
    * "tcp:7474" to its RvSessionParameter, and that class defines what each one means.
    */
   public static final String FT_HAWK_SESSION      = "-ft_hawk_session";
   public static final String FT_HAWK_GROUPNAME    = "-ft_hawk_groupname";
   /**
    * Weight defaults to "50" and is read as an integer; its help text says it is relative to the
    * weights of the other group members.
    */
   public static final String FT_HAWK_WEIGHT       = "-ft_hawk_weight";
   /**
    * Defaults to "1", so unless it is overridden a single member of the group is meant to be
    * active at a time.
    */
   public static final String FT_HAWK_ACTIVEGOAL   = "-ft_hawk_activegoal";
   /**
    * The heartbeat default is 3 seconds; together with the prepare default of 7 and the activation
    * default of 10, the defaults keep heartbeat < prepare < activation.
    */
   public static final String FT_HAWK_HEARTBEAT    = "-ft_hawk_heartbeatinterval";
   /**
    * The help text says the prepare-to-activate hint is issued after this much silence, so it is
    * expected to be shorter than the activation interval.
    */
   public static final String FT_HAWK_PREPARE      = "-ft_hawk_prepinterval";
   public static final String FT_HAWK_ACTIVATION   = "-ft_hawk_activeinterval";

   public void FTCommand( )
   {
   }

   /**
    * Builds a new array on each call, so a caller that edits the returned array does not change
    * what later calls return.
    */
   public Parameter[] getParameters( )
   {
      // The elements appear in this order: session, group name, weight, active goal, heartbeat,
      // prepare, activation; defaults are given as strings and read by the argument types.
      return new Parameter[]
      {
         new RvSessionParameter
            (
               FT_HAWK_SESSION,
               "Specifies the connection parameters for the TIBCO Rendezvous rvd daemon to be used fault tolerant session ",
               "9999",
               "",
               "tcp:7474"
            ),
         new Parameter
            (
               FT_HAWK_GROUPNAME,
               true,
               "Specifies the Fault Tolerant Group Name.",
               1,
               new StringArgument
                  (
                     "group name",
                     null,
                     "Fault Tolerant group name."
                  )
            ),
         new Parameter
            (
               FT_HAWK_WEIGHT,
               true,
               "Ability of this member to fulfill its function.",
               1,
               new IntegerArgument
                  (
                     "weight",
                     "50",
                     " Weight of member process relative to "
                     +" other members in group."
                  )
            ),
         new Parameter
            (
               FT_HAWK_ACTIVEGOAL,
               true,
               "Number of active member(s) in this fault tolerant group.",
               1,
               new IntegerArgument
                  (
                     "activegoal",
                     "1",
                     "Number of active member(s)."
                  )
            ),
         new Parameter
            (
               FT_HAWK_HEARTBEAT,
               true,
               "When this member is active, it sends heartbeat message"
               + "at this interval",
               1,
               new IntegerArgument
                  (
                     "heartbeat",
                     "3",
                     "Heartbeat Interval (in seconds)."
                  )
            ),
         new Parameter
            (
               FT_HAWK_PREPARE,
               true,
               "When the heartbeat signal from one or more active members has"
               + "been silent for this interval(in second), TIBCO Rendezvous"
               + "fault tolerance software issues an early warning hint"
               + "RVFT_PREPARE_ACTIVATE to the ranking inactive member ",
               1,
               new IntegerArgument
                  (
                     "heartbeat",
                     "7",
                     "Preparation Interval (in seconds)."
                  )
            ),
         new Parameter
            (
               FT_HAWK_ACTIVATION,
               true,
               "When the heartbeat signal from one or more active members has"
               + "been silent for this interval(in second), TIBCO Rendezvous"
               + "fault tolerance software considers the silent member to be lost"
               + "and issues the instruction to activate( RVFT_ACTIVATE) to the"
               + "ranking inactive member",
               1,
               new IntegerArgument
                  (
                     "activation",
                     "10",
                     "Activation Interval (in seconds)."
                  )
            )
      };
   }

}
