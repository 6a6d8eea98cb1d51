package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class LongDataObject extends PrimitiveDataObject {
	// the data is a Long
	LongDataObject() {
		// Long.toString() output parses back; text outside the long range yields null.
		super(Long.class);
	}

	protected Object decodeFromString(String value) {
		try {
			return new Long(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
