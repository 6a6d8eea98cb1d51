package COM.TIBCO.hawk.ami;

/**
 * AMI Method Type.
 * <p>
 * Types of a AmiMethods as follows:
 * <br>ACTION METHOD: perform an action and return result(s)
 * <br>INFO METHOD: just return value(s) of an object.
 * <p>
 * VALUES:
 * <br> AmiConstants.METHOD_TYPE_INFO
 * <br> AmiConstants.METHOD_TYPE_ACTION
 * <br> AmiConstants.METHOD_TYPE_ACTION_INFO
 */
public class AmiMethodType
{
	
	/** 
	 * get string
	 * @return the string
	 */
	public String toString()
	{
		return m_type;
	}

	/** 
	 * from string; null or unknown strings map to INFO.
	 * @param typeString the type string
	 * @return AmiMethodType
	 */
	public static AmiMethodType fromString(String typeString)
	{
		AmiMethodType type = null;

		// A null string never fails; it falls back to INFO like any unknown string.
		if (typeString == null)
  	    {
			type = AmiConstants.METHOD_TYPE_INFO;
		}
		else if (typeString.equals(AmiPrivates.METHOD_TYPE_INFO))
		{
			type = AmiConstants.METHOD_TYPE_INFO;
		}
		else if (typeString.equals(AmiPrivates.METHOD_TYPE_ACTION))
		{
			type = AmiConstants.METHOD_TYPE_ACTION;
		}
		else if (typeString.equals(AmiPrivates.METHOD_TYPE_ACTION_INFO))
		{
			type = AmiConstants.METHOD_TYPE_ACTION_INFO;
		}
		else
		{
			type = AmiConstants.METHOD_TYPE_INFO;
		}

		return type;
	}

	/** 
	 * equals
	 * @param type - the other type. 
	 * @return true if the same
	 */
	public boolean equals(AmiMethodType type)
	{
		// Throws NullPointerException when type is null; this overloads rather than overrides
		// Object.equals, so collections compare with identity.
		return type.m_type.equals(m_type);
	}

	/** 
	 * hashcode
	 * @return the hashcode
	 */
	public int hashCode()
	{
		return m_type.hashCode();
	}

	// Private 

	private String m_type;

	/** 
	 * protected constructor
	 * @param type
	 */
	protected AmiMethodType(String type)
	{
		// Instances are made only here or by subclasses, so the shared constants in AmiConstants
		// are the expected values.
		m_type = type;
	}
}
