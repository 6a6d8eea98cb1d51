package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class CharacterDataObject extends PrimitiveDataObject {
	// the data is a Character
	CharacterDataObject() {
		super(Character.class);
	}

	/**
	 * Only the first character is used, so "abc" decodes to 'a'.
	 */
	protected Object decodeFromString(String value) {
		try {
			return new Character(value.charAt(0));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
