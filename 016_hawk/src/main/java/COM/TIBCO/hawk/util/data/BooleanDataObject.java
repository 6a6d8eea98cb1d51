package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class BooleanDataObject extends PrimitiveDataObject {
	// the data is a Boolean
	BooleanDataObject() {
		super(Boolean.class);
	}

	/**
	 * Any text other than "true" in any letter case, including an empty value, decodes to false,
	 * never to null.
	 */
	protected Object decodeFromString(String value) {
		return Boolean.valueOf(value);
	}
}
