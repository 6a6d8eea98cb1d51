package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Describes an argument for a {@link Parameter}.
  * <p>
  * Arguments identify a parameter value which is expected or allowed with a
  * particular parameter switch. <code>Argument</code> instances must be created
  * for each argument and added as elements to an array which is then included
  * in the definition of the associated {@link Parameter}.
  */	
public abstract class Argument
{
    /** Returns the name of the <code>Argument</code> type.
      *
      * @return The name of the <code>Argument</code> type.
      */
	public String getTypeName()
	{
		// Set only by the constructors; subclasses pass a fixed type name such as "integer" or
		// "double".
		return mTypeName;
	}
	
    /** Returns the title of the <code>Argument</code>, as used in validation
      * error messages.
      *
      * @return The title of the <code>Argument</code>, as used in validation
      * error messages.
      */
	public String getTitle()
	{
		return mTitle;
	}
	
    /** Gets the default value. An empty string "" generally represents 
	  * <code>null</code>
	  * <p>
      * For {@link Parameter}s that expect one or more arguments, they can 
	  * define default values for individual elements in the argument list. 
      * Default values are authored in the <i>TypeName</i> format.
      *
      * @return The default string representation of the value.
      */
	public String getDefault()
	{
		// May be null, as in the no-default arguments of the test command; callers must handle
		// both null and empty.
		return mDefault;
	}

	/** The name of the type. */
	private String     mTypeName = null;
	/** A title describing the nature of the argument --used in validation
	  * error messages. */
	private String     mTitle = null;
	/** A default value for an argument. An empty string generally represents
	  * <code>null</code>. */
	private String     mDefault = null;
	/** Help description of the argument.*/
	private String     mHelp = null;
	/** Optional ResourceBundle which supports internationalization. */
	private ResourceBundle  mResource = null;
	/** Optional resource ID of help description for the argument. */
	private int        mHelpID = 0;
	
    /** Constructs an <code>Argument</code> instance.
      *
      * @param inTypeName The name of the argument type.
      * @param inTitle The title for the argument.
      * @param inDefault The default string value for the argument.
      * @param inHelp The help description of this argument.
      *	
      * @see StringArgument
      * @see IntegerArgument
      * @see LongArgument
      * @see DoubleArgument
      */
	public Argument(String inTypeName, String inTitle,
		String inDefault, String inHelp)
	{
		// This constructor leaves the resource bundle null, so getHelp returns the literal help
		// text.
		mTypeName = inTypeName;
		mTitle = inTitle;
		mDefault = inDefault;
		mHelp = inHelp;
	}
	
    /** Constructs an <code>Argument</code> instance.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTypeName The name of the argument type.
      * @param inTitle The title for the argument.
      * @param inDefault The default string value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      *	
      * @see StringArgument
      * @see IntegerArgument
      * @see LongArgument
      * @see DoubleArgument
      */
	public Argument(ResourceBundle inResource, String inTypeName, String inTitle,
		String inDefault, int inHelpID)
	{
		// With a bundle set, the help text is looked up by the decimal string of the help ID and
		// any literal help is ignored.
		mResource = inResource;
		mTypeName = inTypeName;
		mTitle = inTitle;
		mDefault = inDefault;
		mHelpID = inHelpID;
	}
	
    /** Gets the help description of this argument.
      *
      * @return The help description of this argument.
      */	
	public String getHelp()
	{
		// The resource key is the ID as text, so ID 116 is looked up as "116"; a missing key makes
		// the bundle lookup throw rather than fall back to mHelp.
		if (mResource != null)
			return mResource.getString(Integer.toString(mHelpID));
		return mHelp;
	}
	
    /** Validates the value.
	  * <p>  
      * Validates the argument value, <code>inValue</code>, with the type of 
	  * argument that is being defined.
      *
      * @param inValue The value to be validated.
      * @return <code>true</code> if validation is successful; <code>false</code>
      * if validation fails.
      */	
	public abstract boolean validate(String inValue);
	
	/** Assigns a value from the string representation.
	  * <p>  
      * An <code>Object</code> is returned for the <code>inValue</code> 
	  * argument according to the <i>TypeName</i> of the argument that 
	  * is being defined. The argument, <code>inValue</code>, is assumed be 
	  * validated.
      *
      * @param inValue The value of the bound variable.
      * @return The assigned value in its typed form.
      */
	public abstract Object assign(String inValue);
}
