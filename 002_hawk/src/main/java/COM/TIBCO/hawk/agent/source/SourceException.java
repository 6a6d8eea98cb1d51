package COM.TIBCO.hawk.agent.source;

/**
 * The SourceException class represents a configuration object
 * source exception
 *
 */
public class SourceException extends Exception {

    /**
     * Constructor
     *
     * @param s         the detail string
     */
    public SourceException(String s) {
        // The detail text is usually built from the underlying exception's toString.
        super(s);
    }
}

/* end of file */
