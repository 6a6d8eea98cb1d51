package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 *
 */
class ShortDataObject extends PrimitiveDataObject {
	// the data is a Short 
	ShortDataObject(){
		super(Short.class);
	}
	
	protected Object decodeFromString(String value){
		try {
			return new Short(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
