package COM.TIBCO.hawk.ami;

/**
 * AMI Parameter.
 * <p>
 * A Parameter consists of a NAME, HELP, VALUE properties. Values
 * are by reference wrapped Java primitives.
 * An optional list of LEGAL CHOICES help the AMI consumer restrict
 * input values, and an optional list of VALUE CHOICES help the AMI
 * consumer to restrict output values.
 */
public class AmiParameter
{
	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param obj
	 */
	public AmiParameter(String name, String help, Object obj)
	{
		// Every constructor goes through _initParameter, which clears both choice lists, so
		// choices must be set after construction.
		_initParameter(name, help, obj);
	}

	/**
	 * construct a boolean parameter with help text; legal choices are true and false
	 * @param name
	 * @param help
	 * @param zz
	 */
	public AmiParameter(String name, String help, boolean zz)
	{
		// Only the boolean constructor with help text gets the true and false choices; the
		// constructor without help leaves them null.
		_initParameter(name, help, new Boolean(zz));
		// Set after _initParameter because that helper resets the legal choices to null; reversing
		// the order would lose them.
		m_legalChoices = m_BOOLEAN_CHOICES;
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param bb
	 */
	public AmiParameter(String name, String help, byte bb)
	{
		_initParameter(name, help, new Byte(bb));
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param hh
	 */
	public AmiParameter(String name, String help, short hh)
	{
		_initParameter(name, help, new Short(hh));
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param ii
	 */
	public AmiParameter(String name, String help, int ii)
	{
		_initParameter(name, help, new Integer(ii));
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param ll
	 */
	public AmiParameter(String name, String help, long ll)
	{
		_initParameter(name, help, new Long(ll));
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param ff
	 */
	public AmiParameter(String name, String help, float ff)
	{
		_initParameter(name, help, new Float(ff));
	}

	/**
	 * construct a parameter with help text
	 * @param name
	 * @param help
	 * @param dd
	 */
	public AmiParameter(String name, String help, double dd)
	{
		_initParameter(name, help, new Double(dd));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param obj the default value object.
	 */
	public AmiParameter(String name, Object obj)
	{
		// Constructors without help store an empty string, never null, so getHelp returns non-null
		// for them.
		_initParameter(name, "", obj);
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param zz the default value.
	 */
	public AmiParameter(String name, boolean zz)
	{
		_initParameter(name, "", new Boolean(zz));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param bb the default value.
	 */
	public AmiParameter(String name, byte bb)
	{
		_initParameter(name, "", new Byte(bb));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param hh the default value.
	 */
	public AmiParameter(String name, short hh)
	{
		_initParameter(name, "", new Short(hh));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param ii the default value.
	 */
	public AmiParameter(String name, int ii)
	{
		_initParameter(name, "", new Integer(ii));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param ll the default value.
	 */
	public AmiParameter(String name, long ll)
	{
		_initParameter(name, "", new Long(ll));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param ff the default value.
	 */
	public AmiParameter(String name, float ff)
	{
		_initParameter(name, "", new Float(ff));
	}

	/**
	 * construct a parameter
	 * @param name the parameter name
	 * @param dd the default value.
	 */
	public AmiParameter(String name, double dd)
	{
		_initParameter(name, "", new Double(dd));
	}

	/**
	 * get the name
	 * @return the name.
	 */
	public String getName() 
	{ 
		return m_paramName; 
	}

	/**
	 * get the help
	 * @return the help
	 */
	public String getHelp() 
	{ 
		return m_paramHelp; 
	}

	/**
	 * getter value
	 * @return the value
	 */
	public Object getValue() 
	{ 
		return m_paramValue; 
	}

	/**
	 * geter for Legal Choices array
	 * @return the choices array
	 */
	public Object[] getLegalChoices() 
	{
		// Returns the stored array itself, so changes by the caller are seen by this parameter,
		// including the shared boolean choices array.
		return m_legalChoices; 
	}

	/**
	 * getter for Value choices array
	 * @return the array
	 */
	public Object[] getValueChoices()
	{ 
		return m_valueChoices; 
	}

	/**
	 * setter for legal Choices
	 * @param aObjArray the array
	 */
	public void setLegalChoices(Object[] aObjArray)
	{
		// Stores the array reference as given; null clears the legal choices.
		m_legalChoices = aObjArray;
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(byte[] aObjArray)
	{
		// Each primitive is boxed into a wrapper of the same type, so {1, 2} becomes two Byte
		// objects; a null array throws NullPointerException.
		Object[] lc = new Byte[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Byte(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(short[] aObjArray)
	{
		Object[] lc = new Short[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Short(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(int[] aObjArray)
	{
		Object[] lc = new Integer[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Integer(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(long[] aObjArray)
	{
		Object[] lc = new Long[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Long(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(float[] aObjArray)
	{
		Object[] lc = new Float[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Float(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for legal choices.
	 * @param aObjArray the array.
	 */
	public void setLegalChoices(double[] aObjArray)
	{
		Object[] lc = new Double[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Double(aObjArray[i]);
		}
		setLegalChoices(lc);
	}

	/**
	 * setter for Value Choices.
	 * @param aObjArray the array.
	 */
	public void setValueChoices(Object[] aObjArray)
	{
		// Stores the array reference as given; null clears the value choices.
		m_valueChoices = aObjArray;
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(byte[] aObjArray)
	{
		// Boxed the same way as the legal choices, then stored through the Object[] setter.
		Object[] lc = new Byte[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Byte(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(short[] aObjArray)
	{
		Object[] lc = new Short[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Short(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(int[] aObjArray)
	{
		Object[] lc = new Integer[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Integer(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(long[] aObjArray)
	{
		Object[] lc = new Long[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Long(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(float[] aObjArray)
	{
		Object[] lc = new Float[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Float(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * setter for value choices
	 * @param aObjArray the array
	 */
	public void setValueChoices(double[] aObjArray)
	{
		Object[] lc = new Double[aObjArray.length];
		for (int i = 0; i < aObjArray.length; i++) 
		{
			lc[i] = new Double(aObjArray[i]);
		}
		setValueChoices(lc);
	}

	/**
	 * internal constructor helper
	 * @param name name
	 * @param help help
	 * @param obj obj
	 */
	private void _initParameter(String name, String help, Object obj)
	{
		m_paramName = name;
		m_paramHelp = help;
		m_paramValue = obj;
		// Resetting both choice lists here means any constructor leaves a parameter with no
		// choices unless set afterwards.
		m_legalChoices = null;
		m_valueChoices = null;
	}

	// Private 

	private static Boolean m_BOOLEAN_CHOICES[] = new Boolean[] 
	{
		new Boolean(true), new Boolean(false)
	};

	private String m_paramName;
	private String m_paramHelp;
	private Object m_paramValue;
	private Object[] m_legalChoices;
	private Object[] m_valueChoices;
	
	public String toString()
	{
		return "AmiParameter [Name=" + m_paramName + ", Value=" + m_paramValue + "]";
	}
}
