package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class DoubleDataObject extends PrimitiveDataObject {
	// the data is a Double
	DoubleDataObject() {
		super(Double.class);
	}

	/**
	 * Double.toString() output such as "123.0", "NaN" or "Infinity" parses back to the same value;
	 * other text yields null.
	 */
	protected Object decodeFromString(String value) {
		try {
			return new Double(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
