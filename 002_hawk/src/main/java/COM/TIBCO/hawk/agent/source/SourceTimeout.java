package COM.TIBCO.hawk.agent.source;

/**
 * The SourceTimeout class represents a configuration object
 * source timeout
 *
 */
public class SourceTimeout extends Exception {

    /**
     * Constructor
     *
     * @param s         the detail string
     */
    public SourceTimeout(String s) {
        // Signals that a source did not answer within the requested timeout.
        super(s);
    }
}

/* end of file */
