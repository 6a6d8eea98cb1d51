package COM.TIBCO.hawk.agent.source;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import java.io.FileReader;

/**
 * The Source class represents a repository of configuration objects
 *
 */
public abstract class Source {
    
    /* class information */
    public static String CNAME = Source.class.getName();

    /* enumerated type of configuration object */
    public static final int RULEBASE = 1;
    /**
     * These constants select the object type and map to the file extensions used by subclasses.
     */
    public static final int SCHEDULE = 2;
    public static final int RULEBASEMAP = 3;

    /**
     * Return an inventory of the the enumerated type from the
     * source
     *
     * @param type                an enumerated type (@see
     *                            <code>Source</code>)
     * @param timeout             the timeout in milliseconds
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     * @return an array of strings representing the inventory
     */
    public abstract String[] inventory(int type, int timeout)
        throws SourceException, SourceTimeout;

    /**
     * Return the configuration object of the name and enumerated type
     * from the source
     *
     * @param name                the name of the configurated object
     * @param type                an enumerated type (@see
     *                            <code>Source</code>)
     * @param timeout             the timeout in milliseconds
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     * @return the associated configuration object
     */
    public abstract RBEConfigObject get(String name, int type, int timeout)
        throws SourceException, SourceTimeout;

    /**
     * Save the configuration object of the name and enumerated type
     * into the source
     *
     * @param name                the name of the configurated object
     * @param type                an enumerated type (@see
     *                            <code>Source</code>)
     * @param timeout             the timeout in milliseconds
     * @param obj                 the configuration object
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     */
    public void set(String name, int type, int timeout, RBEConfigObject obj)
        throws SourceException, SourceTimeout {
        /* default implementation */           
    } 

    /**
     * Delete the configuration object of the name and enumerated type
     * from the source
     *
     * @param name                the name of the configurated object
     * @param type                an enumerated type (@see
     *                            <code>Source</code>)
     * @param timeout             the timeout in milliseconds
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     */
    public void delete(String name, int type, int timeout)
        throws SourceException, SourceTimeout { 
        /* default implementation */           
    }

    /**
     * Returns the last modified time of the configuration
     * file specified in repository, file or directory
     *
     * @param timeout             the timeout in milliseconds
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     * @return the last modified time
     */
    public Long ping(int timeout)
	throws SourceException, SourceTimeout {
        // The base source has no modification time to report, so it returns null.
        return null;
    }

    /**
     * Convenience method to fetch a configuration object based on
     * a path, type and timeout
     *
     * @param path                path of the configuration file
     * @param type                an enumerated type (@see
     *                            <code>Source</code>)
     * @param timeout             the timeout in milliseconds
     * @exception SourceException
     *                            if there is a problem with the source
     * @exception SourceTimeout
     *                            if the source does not return in time
     * @return the associated configuration object
     */
    public static RBEConfigObject load(
        String path, int type, int timeout)
        throws SourceException, SourceTimeout {

        // Reads any path without the directory confinement that pathOf applies in Auto and Path.
        RBEConfigObject obj;

        try {
            // RULEBASE, SCHEDULE and RULEBASEMAP each select their own parser for the file.
            if (type == RULEBASE) {
                obj = new Rulebase(new FileReader(path));
            } else if (type == SCHEDULE) {
                obj = new Schedules(new FileReader(path));
            } else if (type == RULEBASEMAP) {
                obj = new RBMap(new FileReader(path));
            } else 
                throw new SourceException("Invalid configuration object type");
        } catch (RBEConfigObjectException hcoe) {
            // All failures, including a missing file, are rethrown as SourceException with the
            // cause text.
            throw new SourceException(hcoe.toString());
        } catch (Exception e) {
            throw new SourceException(e.toString());
        }
        /* done */
        return obj;
    }
}

/* end of file */
