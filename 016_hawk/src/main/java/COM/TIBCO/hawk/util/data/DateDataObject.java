package COM.TIBCO.hawk.util.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * This class is used to persist when storing data into XML.
 *
 */

class DateDataObject extends PrimitiveDataObject {
	// the data is a Date
	DateDataObject() {
		super(Date.class);
	}

	protected Object decodeFromString(String value) {
		try {
			return DateFormat.getDateInstance().parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
