/*
 * Adapts a method descriptor into an AMI method. It advertises arguments, returns and index
 * columns taken from the descriptor, and on each call converts the caller's parameter list into a
 * Java argument array and calls the target method by reflection. Whatever that method returns is
 * reshaped into rows and flattened into one list of named parameters. Control runs onInvoke, then
 * convertInputParameter for each argument, the reflective call, then formatReturn, which calls
 * addARow per row, which in turn calls convertOutputParameter per cell. The row counter m_row_idx
 * is instance state that formatReturn resets to 1 before numbering rows.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Strtok;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public class GenericAmiMethodHandler extends AmiMethod
{
	AmiMicroagentDescriptor madesc;
	AmiMethodDescriptor mdesc;
	AmiTraceInterface logger;
	/**
	 * Row counter shared by all calls on this instance; formatReturn resets it and post-increments
	 * it once per row emitted.
	 */
	private long m_row_idx = 1;
	/**
	 * Name of the synthetic column appended after the descriptor's return columns, and reported as
	 * the index when row numbering is enabled and no index is configured.
	 */
	static final String ROW_NUMBER_FIELD_NAME = "_ROW_INDEX_";

	public GenericAmiMethodHandler(AmiMicroagentDescriptor madesc, AmiMethodDescriptor mdesc)
	{
		super(mdesc.name, mdesc.help, AmiMethodType.fromString(mdesc.type));
		this.madesc = madesc;
		this.mdesc = mdesc;
		this.logger = madesc.logger;
	}

	public int getTimeout()
	{
		// The descriptor holds seconds and the result is milliseconds, e.g. a timeout of 30 gives
		// 30000.
		return this.mdesc.timeout * 1000;
	}

	public String[] getIndexName()
	{
		// With no index configured, the row number column is the index if enabled; otherwise the
		// method reports no index at all.
		if (mdesc.index == null) {
			if (mdesc.useRowNumberAsIndex) return new String[] { ROW_NUMBER_FIELD_NAME };
			return (String[])null;
		}
		Vector iv = new Vector();
		Strtok s = new Strtok(mdesc.index);

		String token;

		// Splits the comma-separated index and trims each name, e.g. "host, port" gives {"host",
		// "port"}.
		while ((token = s.strtok(",")) != null)
			iv.addElement(token.trim());
		String[] ia = new String[iv.size()];
		int i = 0;

		Enumeration e = iv.elements();
		while (e.hasMoreElements())
		{
			ia[i] = ((String)e.nextElement());
			i++;
		}
		return ia;
	}

	public AmiParameterList getArguments()
	{
		AmiParameterList vec = new AmiParameterList();
		Vector descriptors = this.mdesc.arguments;
		Enumeration e = descriptors.elements();
		while (e.hasMoreElements())
		{
			AmiParameterDescriptor pdesc = (AmiParameterDescriptor)e.nextElement();
			// Constant arguments are hidden from callers, and onInvoke supplies their sample value
			// instead, so the caller's list holds only the non-constant arguments, in descriptor
			// order.
			if (!pdesc.constant)
			{
				AmiParameter amip = new AmiParameter(pdesc.name, pdesc.help, pdesc.sampleValue);
				AmiParameterList metaData = new AmiParameterList();
				metaData = new AmiParameterList();
				Vector v;
				// Suggested values and legal values are each copied from their Vector into an
				// array, keeping the same order.
				if ((v = pdesc.valueChoices) != null)
				{
					int i = 0;
					Object[] choices = new Object[v.size()];
					Enumeration elem = v.elements();
					while (elem.hasMoreElements())
					{
						choices[i] = elem.nextElement();
						i++;
					}
					amip.setValueChoices(choices);
				}
				if ((v = pdesc.legalValueChoices) != null)
				{
					int i = 0;
					Object[] choices = new Object[v.size()];
					Enumeration elem = v.elements();
					while (elem.hasMoreElements())
					{
						choices[i] = elem.nextElement();
						i++;
					}
					amip.setLegalChoices(choices);
				}
				vec.addElement(amip);
			}
		}
		return vec;
	}

	public AmiParameterList getReturns()
	{
		AmiParameterList vec = new AmiParameterList();
		Vector descriptors = this.mdesc.returns;
		Enumeration e = descriptors.elements();
		while (e.hasMoreElements())
		{
			AmiParameterDescriptor pdesc = (AmiParameterDescriptor)e.nextElement();
			vec.addElement(new AmiParameter(pdesc.name, pdesc.help, pdesc.sampleValue));
		}
		// Appended last with a Long sample value, matching addARow, which adds the row number
		// after all descriptor columns.
		if (this.mdesc.useRowNumberAsIndex) vec.addElement(new AmiParameter(ROW_NUMBER_FIELD_NAME, "Accumulated row number", new Long(0L)));
		return vec;
	}

  private Object convertInputParameter(Object inObj, AmiParameterDescriptor pdesc)
    throws AmiLoaderException
  {
    // A null argument is passed to the application method unchanged.
    if (inObj == null)
    {
      return null;
    }

    String type = pdesc.type;

    // Types the caller already delivers are passed through as is. Narrower Java types are built
    // from a Number after a range check, e.g. a Byte argument of 200 fails because 200 is greater
    // than 127.
    switch (pdesc.typeIndex)
    {
    case AmiLoader.TYPE_String:
    case AmiLoader.TYPE_Boolean:
    case AmiLoader.TYPE_Integer:
    case AmiLoader.TYPE_Long:
    case AmiLoader.TYPE_Double:
    case AmiLoader.TYPE_BigInteger:
      return inObj;
    case AmiLoader.TYPE_Byte:
      int intValue = ((Number)inObj).intValue();
      if ((intValue < -128) || (intValue > 127))
      {
        throw new AmiLoaderException(4, "The number " + intValue + " exceeds the 'byte' number limit.");
      }
      return new Byte(((Number)inObj).byteValue());
    case AmiLoader.TYPE_Float:
      return new Float(((Number)inObj).floatValue());
    case AmiLoader.TYPE_Short:
      intValue = ((Number)inObj).intValue();
      if ((intValue < -32768) || (intValue > 32767))
      {
        throw new AmiLoaderException(4, "The number " + intValue + " exceeds the 'short' number limit.");
      }
      return new Short(((Number)inObj).shortValue());
    case AmiLoader.TYPE_Character:
      intValue = ((Number)inObj).intValue();
      if ((intValue < 0) || (intValue > 65535))
      {
        throw new AmiLoaderException(4, "The number " + intValue + " exceeds the 'char' number limit.");
      }
      // The number is taken as a UTF-16 code unit, e.g. 65 becomes 'A'.
      return new Character((char)((Number)inObj).intValue());
    }

    // Reached for any type index not listed above.
    throw new AmiLoaderException(AmiLoader.AMI_LOADER_TYPE_CONVERSION_ERROR, "Internal error: unsupported type index " + pdesc.typeIndex);
  }

	private Object convertOutputParameter(Object outObj, AmiParameterDescriptor pdesc)
		throws AmiLoaderException
	{
		if (outObj == null)
		{
			// A null cell is replaced by the descriptor's sample value, so the column still
			// carries a value of its declared type.
			this.logger.log(AmiTraceInterface.AMI_DEBUG, "output param '" + pdesc.name + "' received null value.");
			return pdesc.sampleValue;
		}

		if ((outObj instanceof String)|| (outObj instanceof Integer) || (outObj instanceof Double) || (outObj instanceof Long) || (outObj instanceof Boolean) || (outObj instanceof BigInteger))
		{
			return outObj;
		}

		// Widens Short, Byte and Character to Integer, and Float to Double, e.g. Character 'A'
		// becomes Integer 65.
		if (outObj instanceof Short)
		{
			return new Integer(((Short)outObj).intValue());
		}
		if (outObj instanceof Byte)
		{
			return new Integer(((Byte)outObj).intValue());
		}
		if (outObj instanceof Character)
		{
			return new Integer(((Character)outObj).charValue());
		}
		if (outObj instanceof Float)
		{
			return new Double(((Float)outObj).doubleValue());
		}

		// Any other class, such as an array or a Date, is rejected for this cell.
		throw new AmiLoaderException(6005, "Unable to handle return object of class '" + outObj.getClass().getName() + "'");
	}

	public AmiParameterList onInvoke(AmiParameterList args) throws Exception
	{
		// Synchronous call with no context; for a method marked async this throws in the overload
		// below.
		return onInvoke(null, args);
	}

	// Objects in row are ordered the same way as the fields.
	private void addARow(AmiParameterList vec, Object row[], Vector descriptors, long m_row_idx, boolean useRowNumberAsIndex) throws AmiLoaderException
	{
		// Walks the descriptors rather than the row, so each row yields exactly one parameter per
		// return column. Missing trailing cells become "" and extra cells are ignored. The row
		// number parameter shadows the field and holds the value the caller passed.
		int len = row.length;
		int i = 0;
		Enumeration cells = descriptors.elements();
		while (cells.hasMoreElements()) {
			AmiParameterDescriptor pdesc = (AmiParameterDescriptor)cells.nextElement();
			if (i < len)
			{
				// String columns take the cell's toString, with null becoming "", and skip the
				// output type conversion.
				if (pdesc.type.equalsIgnoreCase("String")) {
					if (row[i] == null) {
						vec.addElement(new AmiParameter(pdesc.name, ""));
					} else {
						vec.addElement(new AmiParameter(pdesc.name, row[i].toString()));
					}
				}
				else {
					vec.addElement(new AmiParameter(pdesc.name, convertOutputParameter(row[i], pdesc)));
				}
			}
			else {
				vec.addElement(new AmiParameter(pdesc.name, ""));
			}
			i++;
		}

		if (useRowNumberAsIndex) vec.addElement(new AmiParameter(ROW_NUMBER_FIELD_NAME, new Long(m_row_idx)));
	}

	/**
	 * Normalizes the application's result into a list of Object[] rows, then flattens them. An
	 * Object[][] is taken row by row. An empty Vector or array yields null. With no index, a flat
	 * Vector or array is one row, and a single value is accepted only when there is one column.
	 */
	AmiParameterList formatReturn(Object res, AmiMethodDescriptor mdesc) throws AmiLoaderException {
		Vector descriptors = mdesc.returns;

		int col = mdesc.returns.size();

		Vector result = new Vector();
		Object aResult[][]  = null;

  		if (res instanceof Object[][]) { // treat as Object[][].  This is the expected return type for a multi-row method.
			aResult = (Object[][])res;
       		}
       		else if (res instanceof Vector) {
			Vector v = (Vector)res;
			if (v.size() == 0) return (AmiParameterList)null;

			Object firsto = v.firstElement();

			// The shape is decided by the first element only. A non-array first element means the
			// Vector is either one row or a list of Vector rows or scalar cells.
			if ((firsto == null) || !firsto.getClass().isArray()) // Vector of plain objects or of Vectors
			{
				if (mdesc.index == null)  // only a row
				{
					// One row must supply exactly one cell per return column, e.g. three returns
					// require a Vector of size 3.
					if (v.size() != col) throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "Returned Vector size mismatches the number of columns in a row.");
					Object row[] = new Object[v.size()];
					int i = 0;
					Enumeration e = v.elements();
					while (e.hasMoreElements()) {
						row[i] = e.nextElement();
						i++;
					}
					result.addElement(row);
				}
				else { // Treated as rows; plain objects are only allowed for a single column.
					Enumeration e = v.elements();
					while (e.hasMoreElements()) {
						Object o = e.nextElement();

						if (o instanceof Vector) { // Vector of Vectors: each inner Vector is a row.
							Vector rv = (Vector)o;
							if (rv.size() != col) throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "Returned Vector size mismatches the number of columns in a row.");
							Object row[] = new Object[rv.size()];
							int i = 0;
							Enumeration cells = rv.elements();
							while (cells.hasMoreElements()) {
								row[i] = cells.nextElement();
								i++;
							}
							result.addElement(row);
						}
						else {
							// Scalar elements are accepted as one-cell rows only for a
							// single-column method.
							if (col != 1) throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "Returned Vector contains unsupported type object. It has to be either a Vector or an array.");
							result.addElement(new Object[]{o});
						}
					}
				}
			}
			else { // Vector of array of objects.
				// Each element is later cast to Object[] as a row.
				result = v;
			}
          	}
		else { // It is not a Vector.  Has to be an array.
			if (res.getClass().isArray()) {
				Object array[] = (Object [])res;
				if (array.length == 0) return (AmiParameterList)null;
				// With an index, each array element is one row, given as a Vector, an array, or a
				// single value.
				if (mdesc.index != null) { // multi-rows
					for (int k=0; k<array.length; k++) {
						Object o = array[k];
						if (o instanceof Vector) { // a row in a vector
							Vector rv = (Vector)o;
							if (rv.size() != col) throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "Returned Vector size mismatches the number of columns in a row.");
							Object row[] = new Object[rv.size()];
							int i = 0;
							Enumeration cells = rv.elements();
							while (cells.hasMoreElements()) {
								row[i] = cells.nextElement();
								i++;
							}
							result.addElement(row);
						}
						else if (o.getClass().isArray()) {
							result.addElement(o);
						}
						else {
							if (col != 1) throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "Returned Vector contains unsupported type object. It has to be either a Vector or an array.");
							result.addElement(new Object[]{o});
						}
					}
				}
				else {
					if (array instanceof Object [][]) result.addElement(array[0]);
					else result.addElement(array);
				}
			}
			else {//not an array; It has to be a one-column return.
				if ((mdesc.index == null) && (col == 1)) {
					result.addElement(new Object[]{res});
				}
				else throw new AmiLoaderException(AmiLoader.AMI_LOADER_BAD_RETURN_ERROR, "The returned data contains unsupported type object. It has to be either a Vector or an array for multiple row or multiple column returns.");
			}
		}

		// Numbering restarts on each formatting pass, so three rows get 1, 2 and 3.
		m_row_idx = 1;
       		AmiParameterList vec = new AmiParameterList();
 		if (aResult != null) {
			for (int j=0; j<aResult.length; j++) {
				// The post-increment passes the current number to addARow and then advances the
				// counter for the next row.
				addARow(vec, aResult[j], descriptors, m_row_idx++, mdesc.useRowNumberAsIndex);
			}
      			return vec;
		}
		// Rows are appended one after another into a single flat list, each group ending with its
		// row number when that is enabled.
		if (result != null) {// the result object array now contains an array of objects
			Enumeration e = result.elements();
			while (e.hasMoreElements()) {
				Object row[] = (Object[])e.nextElement();
				addARow(vec, row, descriptors, m_row_idx++, mdesc.useRowNumberAsIndex);
			}
      			return vec;
       		}
       		return vec;
	}

	public AmiParameterList onInvoke(AmiLoaderAsyncContext context, AmiParameterList args)
		throws Exception
	{
		Object res;

		// A context is required for async methods; without one, the only allowed entry is
		// subscribing.
		if ((mdesc.async) && (context == null)) throw new AmiLoaderException(4, "This is an asynchronous method. Only 'Subscribe' is allowed.");

		Object argArray[],o;
		Vector argVec = null;
		int i=0;
		int j=0;

		// In varargs mode, all descriptor arguments are collected into one Vector passed as the
		// last parameter, after the optional context and descriptor, e.g. {context, mdesc,
		// argVec}.
		if (mdesc.useVarargs)  {
			argVec = new Vector();
			if (context == null) {
				if (mdesc.passDescriptor)
					argArray = new Object[]{mdesc, argVec};
				else
					argArray = new Object[]{argVec};
			}
			else {
				if (mdesc.passDescriptor)
					argArray = new Object[]{context, mdesc, argVec};
				else
					argArray = new Object[]{context, argVec};
			}
		}
		else {
			// In positional mode, the array holds the context first, then the descriptor, then one
			// slot per descriptor argument. For example, two arguments with passDescriptor and no
			// context give {mdesc, a1, a2}.
			int extra_arg_cnt = 0;
			if (mdesc.passDescriptor) extra_arg_cnt++;
			if (context != null) extra_arg_cnt++;

			argArray = new Object[mdesc.arguments.size() + extra_arg_cnt];
			if (context != null) argArray[i++] = context;
			if (mdesc.passDescriptor) argArray[i++] = mdesc;
		}

		Enumeration e = mdesc.arguments.elements();

		// i advances for every descriptor but j only for non-constant ones, because the caller's
		// list omits constants.
		while(e.hasMoreElements()) {
			AmiParameterDescriptor pdesc = (AmiParameterDescriptor)e.nextElement();
			Object arg;
			if (pdesc.constant) arg = pdesc.sampleValue;
			else {
				// This relies on the caller's arguments arriving in the order getArguments
				// advertised them.
				arg = ((AmiParameter)args.elementAt(j++)).getValue();
			}
			o = convertInputParameter(arg, pdesc);

			if (mdesc.useVarargs)
				argVec.addElement(o);
			else
				argArray[i] = o;
			i++;
		}

      		try
        	{
           		// Actually invoke the method

            		if (mdesc.method == null) throw new AmiLoaderException(4, "The application method does not exist.");
            		res = mdesc.method.invoke(mdesc.invokeObject, argArray);
        	}
        	catch (Exception ex)
        	{
            		// The application's own exception is reported instead of the reflection
            		// wrapper, and a blank message falls back to toString so the error text is
            		// never empty.
            		Throwable err = ex;
            		if (ex instanceof InvocationTargetException) err = ((InvocationTargetException)ex).getTargetException();
            		String errMsg = err.getMessage();
            		if ((errMsg == null) || (errMsg.equals(""))) errMsg = err.toString();
            		// The full exception is logged only when both the debug and AMI trace levels
            		// are on.
            		if (this.logger.isLevelOn(AmiTraceInterface.AMI_DEBUG) && this.logger.isLevelOn(AmiTraceInterface.AMI_AMI)) this.logger.log(AmiTraceInterface.AMI_DEBUG, AmiLoader.AMI_LOADER_APP_METHOD_ERROR, "Application method failed because of ", err);
            		throw new AmiLoaderException(AmiLoader.AMI_LOADER_APP_METHOD_ERROR, errMsg);
        	}

		// Action methods return nothing whatever the application returned, and a null result also
		// yields no rows.
		if (mdesc.type.equals(AmiLoader.ACTION_METHOD_TYPE)) return null;
        	if (res == null) return null;
        	return formatReturn(res, mdesc);
	}

	/**
	 * Package-level access to the descriptor this handler was built from.
	 */
	AmiMethodDescriptor getAmiMethodDescriptor()
	{
		return this.mdesc; }

	AmiTraceInterface getLogger() { return this.logger;
	}
}
