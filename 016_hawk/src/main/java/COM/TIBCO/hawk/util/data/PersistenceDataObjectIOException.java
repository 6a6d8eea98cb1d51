package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist when storing data into XML.
 * <p>
 * 
 */

public class PersistenceDataObjectIOException extends java.lang.Exception {
	// _CONSTRUCTORS
	public PersistenceDataObjectIOException(String reason) {
		// reason may be null when wrapping an exception that has no message.
		super(reason);
	}

	protected PersistenceDataObjectIOException(Exception e) {
		// Only the message of e is kept; its type and stack trace are not chained.
		this(e.getMessage());
	}
}
