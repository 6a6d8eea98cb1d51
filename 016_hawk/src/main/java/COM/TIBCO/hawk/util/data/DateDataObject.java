package COM.TIBCO.hawk.util.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is used to persist when storing data into XML.
 *
 */

class DateDataObject extends PrimitiveDataObject {
	// the data is a Date
	DateDataObject() {
		super(Date.class);
	}

	/**
	 * A value not in the Date.toString() form, with English day and month names, yields null
	 * instead of throwing.
	 */
	protected Object decodeFromString(String value) {
		try {
			// toXML writes Date.toString(), so the value is read back in that form.
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
