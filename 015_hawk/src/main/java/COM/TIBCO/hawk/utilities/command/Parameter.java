package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/**
 * Parameter is a wrapper containing all information pertinent to a command
 * parameter, including key, abbreviations, and argument(s). The parameter
 * key and abbreviations are specified in an array of String values which
 * is accessed via the parameter's "Ids". Every parameter requires at least
 * one Id to uniquely identify itself and for matching key/value pairs to it.
 * A parameter can also optionally contain one or more arguments.
 * 
 */
public class Parameter
  {
  /**
   * Negative sentinels for the repeat count; a count of zero or more is an ordinary value and does
   * not collide with them.
   */
  public static final int ZERO_OR_MORE = -1;
  public static final int ONE_OR_MORE  = -2;
  public static final boolean REQUIRED = true;
  public static final boolean OPTIONAL = false;
  
  /**
   * Accessor to return the "key" of the parameter, which is defined to be the
   * first of the array "Ids". Once returned, no special meaning is
   * associated with this returned value.
   */
  public String getKey()
    {
    // Throws if the Ids array is null or empty; every constructor expects at least one Id.
    return mIds[0];
    }
  
  /**
   * Accessor to retrieve the array of Strings containing the parameter "Ids";
   * the first entry in this array is defined to be the parameter "key".
   */
  public String[] getIds()
    { return mIds; }
  
  /**
   * Accessor to obtain the "required" attribute of a parameter, which
   * if true defines the parameter as required.
   */
  public boolean isRequired()
    { return mRequired; }
    
  /**
   * Accessor to obtain the "repeat count" attribute of a parameter.
   */
  public int getRepeatCount()
    { return mRepeatCount; }
    
  /**
   * Accessor to obtain the array of arguments expected for this parameter.
   */
  public Argument[] getArgs()
    { return mArgs; }
    
  /**
   * Accessor to obtain the count of arguments in the array of arguments expected for this parameter.
   */
  public int getArgCount()
    { 
    // Parameters built with a null single Argument keep mArgs null, so a null array is reported as
    // zero arguments.
    if (mArgs == null)
      return 0;
    else
      return mArgs.length; 
    }
  
  /**
   * Returns the "key" of the parameter.
   */
  public String toString()
    { return getKey(); }
    
  /**
   * Set the arguments for this parameter, thus allowing an array of arguments
   * to be supplied at a later time.
   */
  public void setArgs(Argument[] inArgs)
    { mArgs = inArgs; }
  
  /**
   * Set a single argument for this parameter, thus
   * allowing an argument to be supplied at a later time.
   */
  public void setArg(Argument inArg)
    {
    // Replaces any earlier argument array with a new one-element array.
    mArgs = new Argument[1];
    mArgs[0] = inArg;
    }

  // Private Members
  private String[]         mIds          = null;
  private boolean          mRequired     = false;
  /**
   * Used by getHelp only when mResource is null.
   */
  private String           mHelp         = null;
  private int              mRepeatCount  = 0;
  private Argument[]       mArgs         = null;
  private ResourceBundle   mResource     = null;
  /**
   * Help is looked up under the decimal text of this number, so 12 becomes the bundle key "12".
   */
  private int              mHelpID       = 0;
  
  /**
   * Full constructor defines keys/abbreviations with an array of Strings and
   * defines the parameter arguments with an array of Argument objects.
   * 
   * @param  inIds         The array of Strings defining parameter Ids (key and abbreviations).
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelp        Optional Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of arguments defining the arguments expected by this parameter.
   */
  public Parameter(String[] inIds,
                   boolean inRequired,
                   String  inHelp,
                   int     inRepeatCount,
                   Argument[] inArgs)
    {
    construct(inIds, inRequired, inHelp, inRepeatCount, inArgs);
    }
  
  /**
   * Constructor defines a single parameter Id and defines
   * the parameter arguments with an array of Argument objects.
   * 
   * @param  inId          The single String defining the parameter Id.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelp        Optional Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of arguments defining the arguments expected by this parameter.
   */
  public Parameter(String   inId,
                   boolean  inRequired,
                   String   inHelp,
                   int      inRepeatCount,
                   Argument[] inArgs)
    {
    // Wraps the single Id so that getKey and the Id loops can treat every parameter alike.
    String[] ids = new String[1];
    ids[0] = inId;
    construct(ids, inRequired, inHelp, inRepeatCount, inArgs);
    }

  /**
   * Constructor defines a single parameter Id and defines
   * the parameter arguments with a single Argument object.
   *
   * @param  inId          The single String defining the parameter Id.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelp        Optional Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArg         The single argument expected by this parameter.
   */
  public Parameter(String   inId,
                   boolean  inRequired,
                   String   inHelp,
                   int      inRepeatCount,
                   Argument inArg)
    {
     // Create String[] array with a single entry
    String[] ids = new String[1];
    ids[0] = inId;

    // Create Argument[] array with a single entry
    Argument[]  args = null;
    // A null argument leaves args null rather than holding a one-element array that contains null.
    if (inArg != null)
      {
      args = new Argument[1];
      args[0] = inArg;
      }
    
    construct(ids, inRequired, inHelp, inRepeatCount, args);
    }

  /**
   * Constructor defines an array of parameter Ids and defines
   * the parameter argument with a single Argument object.
   * 
   * @param  inIds         The array of Strings defining the parameter Id values.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelp        Optional Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArg         The single argument expected by this parameter.
   */
  public Parameter(String[] inIds,
                   boolean inRequired,
                   String  inHelp,
                   int     inRepeatCount,
                   Argument inArg)
    {
    Argument[] args = null;
    // A null argument leaves args null, which getArgCount reports as zero.
    if (inArg != null)
      {
      args = new Argument[1];
      args[0] = inArg;
      }
    construct(inIds, inRequired, inHelp, inRepeatCount, args);
    }

  /**
   * Construct a parameter by assigning member attributes with specified values.
   * 
   * @param  inIds         The array of Strings defining parameter Ids.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelp        Optional Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of Argument object(s) expected by this parameter.
   */
  private void construct(String[] inIds,
                         boolean  inRequired,
                         String   inHelp,
                         int      inRepeatCount,
                         Argument[] inArgs)
    {
    // The arrays are stored as given, not copied, so the caller's later changes to them show
    // through.
    mIds         = inIds;
    mHelp        = inHelp;
    mRequired    = inRequired;
    mRepeatCount = inRepeatCount;
    mArgs        = inArgs;
    }
    
  /**
   * Full constructor defines keys/abbreviations with an array of Strings and
   * defines the parameter arguments with an array of Argument objects.
   * 
   * @param  inResource    The resource bundle that contains help message.
   * @param  inIds         The array of Strings defining parameter Ids (key and abbreviations).
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelpID      ID to the Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of arguments defining the arguments expected by this parameter.
   */
  public Parameter(ResourceBundle inResource,
                   String[]    inIds,
                   boolean     inRequired,
                   int         inHelpID,
                   int         inRepeatCount,
                   Argument[] inArgs)
    {
    construct(inResource, inIds, inRequired, inHelpID, inRepeatCount, inArgs);
    }
  
  /**
   * Constructor defines a single parameter Id and defines
   * the parameter arguments with an array of Argument objects.
   * 
   * @param  inResource    The resource bundle that contains help message.
   * @param  inId          The single String defining the parameter Id.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelpID      ID to the Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of arguments defining the arguments expected by this parameter.
   */
  public Parameter(ResourceBundle inResource,
                   String   inId,
                   boolean  inRequired,
                   int      inHelpID,
                   int      inRepeatCount,
                   Argument[] inArgs)
    {
    String[] ids = new String[1];
    ids[0] = inId;
    construct(inResource, ids, inRequired, inHelpID, inRepeatCount, inArgs);
    }

  /**
   *  Constructor defines a single parameter Id and defines
   *  the parameter arguments with a single Argument object.
   * 
   * @param  inResource    The resource bundle that contains help message.
   * @param  inId          The single String defining the parameter Id.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelpID      ID to the Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArg         The single argument expected by this parameter.
   */
  public Parameter(ResourceBundle inResource,
                   String inId,
                   boolean inRequired,
                   int     inHelpID,
                   int     inRepeatCount,
                   Argument inArg)
    {
     // Create String[] array with a single entry
    String[] ids = new String[1];
    ids[0] = inId;

    // Create Argument[] array with a single entry
    Argument[] args = null;
    // A null argument leaves args null rather than holding a one-element array that contains null.
    if (inArg != null)
      {
      args = new Argument[1];
      args[0] = inArg;
      }
   
    construct(inResource, ids, inRequired, inHelpID, inRepeatCount, args);
    }

  /**
   * Constructor defines an array of parameter Ids and defines
   * the parameter argument with a single Argument object.
   * 
   * @param  inResource    The resource bundle that contains help message.
   * @param  inIds         The array of Strings defining the parameter Id values.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelpID      ID to the Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArg         The single argument expected by this parameter.
   */
  public Parameter(ResourceBundle inResource,
                   String[]    inIds,
                   boolean     inRequired,
                   int         inHelpID,
                   int         inRepeatCount,
                   Argument   inArg)
    {
    Argument[] args = null;
    // A null argument leaves args null, which getArgCount reports as zero.
    if (inArg != null)
      {
      args = new Argument[1];
      args[0] = inArg;
      }
    construct(inResource, inIds, inRequired, inHelpID, inRepeatCount, args);
    }

  /**
   * Construct a parameter by assigning member attributes with specified values.
   * 
   * @param  inResource    The resource bundle that contains help message.
   * @param  inIds         The array of Strings defining parameter Ids.
   * @param  inRequired    Parameter is required or optional.
   * @param  inHelpID      ID to the Help message describing the parameter.
   * @param  inRepeatCount Defines how many times the arguments can be repeated. 
   * @param  inArgs        The array of Argument object(s) expected by this parameter.
   */
  private void construct(ResourceBundle inResource,
                         String[]    inIds,
                         boolean     inRequired,
                         int         inHelpID,
                         int         inRepeatCount,
                         Argument[] inArgs)
    {
    // A non-null bundle makes getHelp ignore mHelp; this path never sets mHelp.
    mResource = inResource;
    mIds         = inIds;
    mHelpID      = inHelpID;
    mRequired    = inRequired;
    mRepeatCount = inRepeatCount;
    mArgs        = inArgs;
    }

  /**
   * Return help string defining this parameter.
   */
  public String getHelp()
    {
    if (mResource != null)
      {
      // getString throws MissingResourceException if the bundle has no such key.
      return mResource.getString(Integer.toString(mHelpID));
      }
    else
      {
      return mHelp;
      }      
    }
  
  /**
   * Accessor to return the parameter Ids as a string with each Id separated
   * by the given separator, such as comma or colon-hyphen.
   */
  public String getIdString(String inSeparator)
    {
    // The key comes first and the other Ids follow; for Ids {"host","h"} and ", " the result is
    // "host, h".
    StringBuffer aResult = new StringBuffer(mIds[0]);
    for (int i = 1; i < mIds.length; i++)
      {
      aResult.append(inSeparator).append(mIds[i]);
      }
    return aResult.toString();
    }
  
  /**
   * Two paramaters are the same if any of their keys/Ids match.
   */
  public boolean equals(Object inObject)
    {
    String[] otherIds = null;
    boolean bResult = false;
    
    // Any other object is compared through its toString, so a plain String such as "-h" can be
    // matched against a Parameter.
    if (inObject instanceof Parameter)
      {
      otherIds = ((Parameter)inObject).getIds();
      }
    else
      {
      otherIds = new String[1];
      otherIds[0] = inObject.toString();
      }
      
    for (int i = 0; i < mIds.length; i++)
      {
      for (int j = 0; j < otherIds.length; j++)
        {
        // Matching ignores case, so "-H" equals "-h". The relation is not transitive: A can equal
        // B and B equal C through different Ids while A does not equal C. Since hashCode is not
        // overridden, hash-based collections will not honour this equality.
        if (mIds[i].equalsIgnoreCase(otherIds[j]))
          {
          bResult = true;
          return bResult;
          }
        } // end of for j loop
      } // end of for i loop
    return bResult;
    }
  }/*end class*/
