package COM.TIBCO.hawk.agent.source;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The Path class represents a local disk directory from which
 * to auto-load saved configuration files
 *
 */
public class Path extends Source {
    
    /* class information */
    public static String CNAME = Path.class.getName();
    
    /* debug: DEBUG flag */
    public static boolean DEBUG = false;

    /* directory containing the configured objects */
    private String directory;
    
    /* file or directory handle */
    private File file;

    /**
     * Constructor
     *
     * @param directory        the directory from which to get the objects
     * @exception SourceException
     *                         if there is a problem with the source
     */
    public Path(String directory) throws SourceException {
        
        /* keep the directory for later use as prefix for filenames */
        this.directory = 
            directory.endsWith(File.separator)
                ? directory
                : directory + File.separatorChar;
                 
        /* verify the directory */
        file = new File(this.directory);
        
        // Unlike Auto, this source never creates the directory; it must already exist.
        if (file.exists() == false) 
            throw new SourceException("Directory " + directory + " not found");
        
        if (file.isDirectory () == false)
            throw new SourceException("Configuration source is not a " +
                "directory");
        // Only read access is checked because this source has no set or delete of its own.
        if (file.canRead() == false)
            throw new SourceException("Insufficient permissions to read " +
                directory);
        
        /* done */
    }

    /**
     * Get an inventory of the the enumerated type from the disk directory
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
    public String[] inventory(int type, int timeout)
        throws SourceException, SourceTimeout {

        /* variable definition and initialization */
        String[] files = file.list();
        // Same extension mapping as Auto: rulebase .hrb, schedule .hsf, rulebase map .hrm.
        String suffix;

        /* compute file name based on type */
        if (type == RULEBASE)
            suffix = ".hrb";
        else if (type == SCHEDULE)
            suffix = ".hsf";
        else if (type == RULEBASEMAP)
            suffix = ".hrm";
        else
            throw new SourceException("Invalid argument");

        /* filter the files according to the specified type */
        Vector vector = new Vector();

        // A null result from file.list() when the directory disappears leads to
        // NullPointerException here.
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(suffix) == true) {
                // The extension is stripped so the returned names can be passed straight back to
                // get.
                vector.addElement(files[i].
                    substring(0, files[i].lastIndexOf(suffix)));
            }
        }
        
        /* now return the array of object names */
        String[] array = new String[vector.size()];
        vector.copyInto(array);

        /* done */
        return array;
    }
    
    /**
     * Get the configuration object of the name and enumerated type
     * from the disk directory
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
    public synchronized RBEConfigObject get(String name, int type, int timeout)
        throws SourceException, SourceTimeout {

        RBEConfigObject obj;

        if (DEBUG) {
        Log.debug(CNAME, MsgId.MSG_ID_01, "Path.get(" + name + ") invoked.");
        }

        try {
            if (type == RULEBASE) {
                // The name is confined to the directory by pathOf before the file is opened.
                String path = pathOf(name, ".hrb");
                obj = new Rulebase(new FileReader(path));
            } else if (type == SCHEDULE) {
                String path = pathOf(name, ".hsf");
                obj = new Schedules(new FileReader(path));
            } else if (type == RULEBASEMAP) {
                String path = pathOf(name, ".hrm");
                obj = new RBMap(new FileReader(path));
            } else 
                throw new SourceException("Invalid configuration object type");
        } catch (RBEConfigObjectException hcoe) {
            // Every failure, including a missing file, is rethrown as SourceException carrying
            // only the cause text.
            throw new SourceException(hcoe.toString());
        } catch (Exception e) {
            throw new SourceException(e.toString());
        }
        /* done */
        return obj;
    }

    /**
     * Rejects names whose canonical path falls outside the directory, such as "../x".
     */
    private String pathOf(String name, String suffix) throws SourceException {
        String path = directory + name + suffix;
        try {
            String base = file.getCanonicalPath();
            // Appending the separator keeps a sibling directory with the same prefix from passing
            // the check.
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base))
                throw new SourceException("Invalid configuration object name " + name);
        } catch (IOException e) {
            throw new SourceException(e.toString());
        }
        return path;
    }
}

/* end of file */
