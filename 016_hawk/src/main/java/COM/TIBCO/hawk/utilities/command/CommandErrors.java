package COM.TIBCO.hawk.utilities.command;

/**
 * @memo Errors associated with command line processing.
 *
 *       These errors occur during command line option processing functions. If
 *       possible a message will always be displayed providing some additional
 *       information.
 *
 *    <b>Note:</b>
 *
 * @see Command
 */

public class CommandErrors {

   // Errors
   public static final int BAD_DEFAULT = 3001;               // bad default arg
   /**
    * Codes run from 3001 upward, and each one is also the key (in decimal string form) of its
    * message in CommandResources, so a new code needs a matching entry there.
    */
   public static final int DUPLICATE_PARAMETER = 3002;       // duplicate id
   public static final int CANNOT_DELETE = 3003;             // bad delete id
   public static final int PARAMETER_INVALID = 3004;         // bad -option
   public static final int PARAMETER_UNKNOWN = 3005;         // bad syntax
   public static final int INSUFFICIENT_ARGS = 3006;         // bad count
   public static final int WRONG_DATATYPE = 3007;            // bad arg
   /**
    * Codes must stay unique, because the resource table is keyed by these numbers.
    */
   public static final int PARAMETER_MISSING =3008;          // req missing
   public static final int HELP_UNKNOWN = 3009;              // bad help -option
   public static final int NO_SUCH_PARAMETER = 3010;         // unknown delete id
   public static final int FILE_NOT_FOUND = 3011;            // -file not found
   public static final int FILE_IOERROR = 3012;              // bad -file i/o
   public static final int DUPLICATE_ENTRY = 3013;           // duplicate arg
   public static final int PARSE_FAILED = 3014;              // parse failed
   public static final int HELP_REQUESTED = 3015;            // help requested
   public static final int NO_MATCHING_PROP_BRACE = 3016;    // prop. syntax
   public static final int PROP_NOT_FOUND = 3017;            // prop. not found

}
