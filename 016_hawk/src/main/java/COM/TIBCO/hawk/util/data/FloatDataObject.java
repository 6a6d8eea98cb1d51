package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class FloatDataObject extends PrimitiveDataObject {
	// the data is a Float
	FloatDataObject() {
		super(Float.class);
	}

	/**
	 * Float.toString() output parses back to the same value; unparseable text yields null.
	 */
	protected Object decodeFromString(String value) {
		try {
			return new Float(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
