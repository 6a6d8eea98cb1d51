package COM.TIBCO.hawk.util.data;

/**
 * This class is used to persist objects.
 * <p>
 * 
 */

public final class PersistenceDataObjectConstant {

	/** error constant for unsupported class */
	public static final String errorUSC = "Class not supported.";

	/** error constant for a stream that cannot be read */
	public static final String errorFNF = "Unable to read from stream.";
}
