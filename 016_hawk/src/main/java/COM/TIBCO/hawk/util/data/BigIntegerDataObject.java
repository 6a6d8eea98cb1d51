package COM.TIBCO.hawk.util.data;

import java.math.BigInteger;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class BigIntegerDataObject extends PrimitiveDataObject {
	// the data is a BigInteger
	BigIntegerDataObject() {
		// BigInteger.toString() writes plain decimal digits, which this parser reads back
		// unchanged.
		super(BigInteger.class);
	}

	/**
	 * Only decimal integers parse; a value such as "1.5" yields null rather than an exception.
	 */
	protected Object decodeFromString(String value) {
		try {
			return new BigInteger(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
