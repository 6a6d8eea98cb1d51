/*
 * Supplies the text for the command-line classes as a table of key and string pairs returned by
 * getContents. Each key is the decimal string of an int id, either one of the constants below or
 * one from CommandErrors. This matches the lookup in Argument.getHelp and Parameter.getHelp, which
 * call getString with Integer.toString of the id. Many strings are templates whose numbered
 * placeholders and choice clauses follow java.text.MessageFormat syntax.
 */
package COM.TIBCO.hawk.utilities.command;

import COM.TIBCO.hawk.utilities.resources.ListResource;

/** Resources for the command line parsing classes.
  */
  
public class CommandResources extends ListResource
{
    /**
     * The ids here run from 101 to 119 without gaps. A new id must not equal any CommandErrors id
     * used in the same table, because both kinds become keys through Integer.toString and would
     * then collide.
     */
    public static final int STRING_SYNTAX  	       = 101;
    public static final int STRING_WHERE  	       = 102;
    public static final int STRING_COMMAND_SYNTAX  = 103;
    /**
     * SYNTAX_OR through SYNTAX_REPEAT key the single tokens of the syntax notation, such as "|"
     * for alternatives, "<" and ">" for tags, "{" and "}" for groups, and "[" and "]" for optional
     * items.
     */
    public static final int SYNTAX_OR              = 104;
    public static final int SYNTAX_TAG_LEFT        = 105;
    public static final int SYNTAX_TAG_RIGHT       = 106;
    public static final int SYNTAX_GROUP_LEFT      = 107;
    public static final int SYNTAX_GROUP_RIGHT     = 108;
    public static final int SYNTAX_OPTIONAL_LEFT   = 109;
    public static final int SYNTAX_OPTIONAL_RIGHT  = 110;
    public static final int SYNTAX_REQUIRED_LEFT   = 111;
    public static final int SYNTAX_REQUIRED_RIGHT  = 112;
    /**
     * Maps to "..." in the table, the token for repetition.
     */
    public static final int SYNTAX_REPEAT          = 113;    

    /**
     * Two positional placeholders: with {0} = parse and {1} = done, the text reads "From parse:
     * done".
     */
    public static final int TRACE_TEMPLATE         = 114;
    /**
     * Placeholder {2} is a choice: 0 selects "has no default value" and 1 selects the quoted {3}.
     * For example, {0} = count, {1} = Sets the count., {2} = 1 and {3} = 5 give: count - Sets the
     * count. count default value is "5".
     */
    public static final int HELP_DEFAULT_TEMPLATE  = 115;
    /**
     * HELP_HELP and HELP_PARAMETER_HELP are the help texts for the help option and its option
     * argument; the latter tells the user to leave off the leading dash.
     */
    public static final int HELP_HELP              = 116;
    public static final int HELP_PARAMETER_HELP    = 117;
    /**
     * FILE_HELP and FILE_FILENAME_HELP are the help texts for the file option and its file name
     * argument; the text tells users that comments start with #.
     */
    public static final int FILE_HELP              = 118;
    public static final int FILE_FILENAME_HELP     = 119;

    /**
     * Returns the static array itself, not a copy, so every instance shares it and a change made
     * through the result is seen by all of them.
     */
    public Object[][] getContents()
    {
        return mContents;
    }

    /**
     * Each row is a two-element array holding the key string and then the text. The error rows are
     * keyed by CommandErrors ids. In INSUFFICIENT_ARGS, {1} uses -2, the value of
     * Parameter.ONE_OR_MORE, for "one or more parameters". With {0} = -2op, {1} = 6 and {2} = 2,
     * the message reads: Command line option "-2op" requires 6 parameters. Only 2 parameters have
     * been specified. WRONG_DATATYPE and BAD_DEFAULT share the form "Parameter {0} of option {1}
     * requires {2} value", with {3} the rejected text.
     */
    static final Object[][] mContents =
    {
        {Integer.toString(STRING_SYNTAX	          ) , "Syntax:"                                   			},
        {Integer.toString(STRING_WHERE		      ) , "Where:"                                    			},
        {Integer.toString(STRING_COMMAND_SYNTAX	  ) , "Command syntax:"                           			},
        {Integer.toString(SYNTAX_OR				  ) , "|"                                         			},
        {Integer.toString(SYNTAX_TAG_LEFT		  ) , "<"                                         			},
        {Integer.toString(SYNTAX_TAG_RIGHT		  ) , ">"                                         			},
        {Integer.toString(SYNTAX_GROUP_LEFT		  ) , "{"                                         			},
        {Integer.toString(SYNTAX_GROUP_RIGHT	  ) , "}"                                         			},
        {Integer.toString(SYNTAX_OPTIONAL_LEFT	  ) , "["                                         			},
        {Integer.toString(SYNTAX_OPTIONAL_RIGHT	  ) , "]"                                         			},
        {Integer.toString(SYNTAX_REQUIRED_LEFT	  ) , ""                                          			},
        {Integer.toString(SYNTAX_REQUIRED_RIGHT	  ) , ""                                          			},
        {Integer.toString(SYNTAX_REPEAT			  ) , "..."                                       			},
        {Integer.toString(TRACE_TEMPLATE          ) , "From {0}: {1}"                             			},
        {Integer.toString(HELP_DEFAULT_TEMPLATE   ) , "{0} - {1} {0} {2,choice,0#has no default value|"
                                                      + "1#default value is \"{3}\"}."                  	},
        {Integer.toString(HELP_HELP               ) , "Displays command help. If specific command"
                                                      + " options are specified then help is"               
                                                      + " displayed for those options. If no options"     	
                                                      + " are specified then help for all command"        	
                                                      + " options is displayed."                          	},
        {Integer.toString(HELP_PARAMETER_HELP     ) , "A command option for which help is requested"    	
                                                      + " (Do not include leading - (dash)."              	},
        {Integer.toString(FILE_HELP               ) , "Specifies a file containing desired command"
                                                      + " line options. The contents of the specified"      
                                                      + " file are read in and processed as if they"      	
                                                      + " had been entered directly on the command"       	
                                                      + " line. Comments can be placed in the file"        	
                                                      + " by proceeding them with the # character."  		},
        {Integer.toString(FILE_FILENAME_HELP      ) , "The fully specified filename of the command"        	
                                                      + " option file."                                   	},
        {Integer.toString(CommandErrors.BAD_DEFAULT) , "Internal error."
                                                     + " Parameter {0} of command line option \"{1}\""
                                                     + " requires {2} value. Defined default \"{3}\""
                                                     + " is invalid and cannot be applied."             	},
		{Integer.toString(CommandErrors.DUPLICATE_PARAMETER) 	  , "Internal error."
                                                     + " Option \"{0}\" cannot be added because it"
                                                     + " conflicts with existing option \"{1}\"."       	},
		{Integer.toString(CommandErrors.CANNOT_DELETE), "Internal error."
                                                     + " Option \"{0}\" cannot be deleted because"
                                                     + " it does not exist."                            	},		
        {Integer.toString(CommandErrors.PARAMETER_INVALID) , "Command line option specified \"{0}\" is invalid."                       										},
        {Integer.toString(CommandErrors.PARAMETER_UNKNOWN) , "Command line option specified \"{0}\" is unknown."                       										},
        {Integer.toString(CommandErrors.INSUFFICIENT_ARGS) , "Command line option \"{0}\" requires {1,choice,-2#one or more parameters"
                                                     + "|1#one parameter|2#{1,number,integer} parameters}. {2,choice,0#No parameters have|"
                                                     + "1#Only one parameter has|2#Only {2,number,integer} parameters have} been specified."    										},
        {Integer.toString(CommandErrors.WRONG_DATATYPE) , "Parameter {0} of command line option \"{1}\""
                                                     + " requires {2} value. Specified value \"{3}\" is invalid."                                   										},
         {Integer.toString(CommandErrors.PARAMETER_MISSING)
                                                    , "Required command line option \"{0}\" has not been specified."                              										},
        {Integer.toString(CommandErrors.HELP_UNKNOWN) , "Option \"{0}\" specified in help request is an"
                                                     + " unknown command line option."                              								},
        {Integer.toString(CommandErrors.NO_SUCH_PARAMETER) , "Option specified \"{0}\" does not exist."                                   								},
        {Integer.toString(CommandErrors.FILE_NOT_FOUND) , "File specified in -file option, \"{0}\","
                                                     + " does not exist."                                  											},
        {Integer.toString(CommandErrors.FILE_IOERROR) , "File I/O error occurred for file specified in -file option, \"{0}\"."
                                                     + " Explanation: {1}"                                                                         	},
        {Integer.toString(CommandErrors.DUPLICATE_ENTRY) , "Duplicate specification of command line option \"{0}\"."                          										},
        {Integer.toString(CommandErrors.PARSE_FAILED) , "Parse failed. {0}"                                                       										},
        {Integer.toString(CommandErrors.HELP_REQUESTED) , "Command help was requested and successfully processed."                     								},
        {Integer.toString(CommandErrors.NO_MATCHING_PROP_BRACE) , "Matching {0} missing in token \"{1}\"."                                                       							},
        {Integer.toString(CommandErrors.PROP_NOT_FOUND) , "Specified property \"{0}\" does not exist."                                                       							}
    };
}
