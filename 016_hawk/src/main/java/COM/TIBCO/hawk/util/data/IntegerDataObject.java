package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class IntegerDataObject extends PrimitiveDataObject {
	// the data is a Integer
	IntegerDataObject() {
		// Integer.toString() output parses back; text outside the int range yields null.
		super(Integer.class);
	}

	protected Object decodeFromString(String value) {
		try {
			return new Integer(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
