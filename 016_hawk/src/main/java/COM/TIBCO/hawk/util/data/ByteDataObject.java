package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class ByteDataObject extends PrimitiveDataObject {
	// the data is a byte
	ByteDataObject() {
		super(Byte.class);
	}

	/**
	 * Only text in the byte range -128 to 127 parses; "200" throws NumberFormatException and
	 * yields null.
	 */
	protected Object decodeFromString(String value) {
		try {
			return new Byte(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
