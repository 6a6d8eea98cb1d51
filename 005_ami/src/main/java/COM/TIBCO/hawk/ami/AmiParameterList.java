package COM.TIBCO.hawk.ami;

import java.util.Vector;

/**
 * AMI Parameter List.
 * This a list of parameters that Users define when they
 * implement the default methods exposed by AmiServer.
 */
public class AmiParameterList extends Vector
{
	/**
	 * construct an empty Parameter List
	 */
	public AmiParameterList() 
	{
		super();
	}

	/**
	 * construct a Parameter List
	 * @param size the size
	 */
	public AmiParameterList(int size)
	{
		super(size);
	}

	/** 
	 * add an AmiParameter
	 * @param param the AmiParameter to add
	 */
	public void add(AmiParameter param)
	{
		// Overloads Vector.add with an AmiParameter type; elements added through other Vector
		// methods are not checked.
		addElement(param);
	}

	/**
	 * Get AmiParameter at the specified index
	 * @param index index
	 * @return the param.
	 */
	public AmiParameter getParameter(int index)
	{
		// Throws ArrayIndexOutOfBoundsException for a bad index and ClassCastException if the
		// element is not an AmiParameter.
		return (AmiParameter) elementAt(index);
	}

	/** 
	 * get the Object value. 
	 * @param index index
	 * @return the value
	 */
	public Object getObject(int index)
	{
		AmiParameter param = getParameter(index);
		java.lang.Object value;
		value = param.getValue();

		return value;
	}

	/** 
	 * get the String value. 
	 * @param index index
	 * @return the value
	 */
	public String getString(int index)
	{
		AmiParameter param = getParameter(index);
		String value;
		// The typed getters cast the stored value directly; a value of another wrapper type throws
		// ClassCastException, and a null value returns null.
		value = (String) param.getValue();

		return value;
	}

	/** 
	 * get the Boolean value. 
	 * @param index index
	 * @return the value
	 */
	public Boolean getBoolean(int index)
	{
		AmiParameter param = getParameter(index);
		Boolean value;
		value = (Boolean) param.getValue();

		return value;
	}

	/** 
	 * get the Byte value. 
	 * @param index index
	 * @return the value
	 */
	public Byte getByte(int index)
	{
		AmiParameter param = getParameter(index);
		Byte value;
		value = (Byte) param.getValue();

		return value;
	}

	/**
	 * get the Short value. 
	 * @param index index 
	 * @return the value
	 */
	public Short getShort(int index)
	{
		AmiParameter param = getParameter(index);
		Short value;
		value = (Short) param.getValue();
		return value;
	}

	/** 
	 * get the Integer value. 
	 * @param index index
	 * @return the value
	 */
	public Integer getInteger(int index)
	{
		AmiParameter param = getParameter(index);
		Integer value;
		value = (Integer) param.getValue();

		return value;
	}

	/** 
	 * get the Long value. 
	 * @param index index 
	 * @return the value
	 */
	public Long getLong(int index)
	{
		AmiParameter param = getParameter(index);
		Long value;
		value = (Long) param.getValue();

		return value;
	}

	/** 
	 * get the Float value. 
	 * @param index index
	 * @return the value
	 */
	public Float getFloat(int index)
	{
		AmiParameter param = getParameter(index);
		Float value;
		value = (Float) param.getValue();

		return value;
	}

	/** 
	 * get the Double value. 
	 * @param index index
	 * @return the value
	 */
	public Double getDouble(int index)
	{
		AmiParameter param = getParameter(index);
		Double value;
		value = (Double) param.getValue();

		return value;
	}
}
