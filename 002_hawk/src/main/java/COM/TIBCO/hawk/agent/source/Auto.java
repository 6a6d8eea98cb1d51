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
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * The Autoload class represents an auto-load feature
 * for the Agent
 *
 */
public class Auto extends Source {
    
    /* class information */
    public static String CNAME = Auto.class.getName();
    
    /* debug: DEBUG flag */
    public static boolean DEBUG = false;

    /* directory containing the configured object files */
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
    public Auto(String directory) throws SourceException {
        
        /* check method arguments */
        if (directory == null) 
            throw new SourceException("Invalid directory name");

        /* keep the directory for later use as prefix for filenames */
        this.directory = 
            directory.endsWith(File.separator)
                ? directory
                : directory + File.separatorChar;
                 
        /* create and verify the directory */
        file = new File(this.directory);
        // A missing directory is created rather than rejected, so this source can serve as a
        // write-back cache on a fresh install.
        if (file.exists() == false) {
        if (DEBUG) {
                Log.debug(CNAME , MsgId.MSG_ID_01, "The directory " + directory + " does not exist...");
        }           
            // mkdirs also creates any missing parent directories; false means nothing usable
            // exists at the path.
            if (file.mkdirs() == false) {
                throw new SourceException("Unsuccessful attempt to create " + 
                    "directory");
            }
        if (DEBUG) {
                Log.debug(CNAME , MsgId.MSG_ID_02, directory + " was created successfully.");
        }
        }

        // Reached even after a successful mkdirs, so a path that already named a plain file is
        // rejected here.
        if (file.isDirectory () == false)
            throw new SourceException("Configuration source is not a " +
                "directory");
        
        if (file.canRead() == false)
            throw new SourceException("Insufficient permissions to read " +
                directory);

        // Write access is required up front because set and delete modify files in this directory.
        if (file.canWrite() == false)
            throw new SourceException("Insufficient permissions to write to " +
                directory);

        /* done */
    }

    /**
     * Return an inventory of the the enumerated type from the
     * source directory
     *
     * @param type             an enumerated type (@see <code>Source</code>)
     * @param timeout          the timeout in milliseconds
     * @exception SourceException
     *                         if there is a problem with the source
     * @exception SourceTimeout
     *                         if the source does not return in time
     * @return an array of strings representing the inventory
     */
    public String[] inventory(int type, int timeout)
        throws SourceException, SourceTimeout {

        /* variable definition and initialization */
        String[] files = file.list();
        // Each object type maps to one file extension; the same mapping is repeated in get, set,
        // delete and pathOf callers.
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

        // file.list() returns null when the directory is gone or unreadable, so this loop can
        // throw NullPointerException.
        for (int i = 0; i < files.length; i++) {
            // Only the extension is stripped, so "a.hrb" lists as "a", and "a.hrb.hrb" lists as
            // "a.hrb".
            if (files[i].endsWith(suffix) == true) {
                vector.addElement(files[i].
                    substring(0, files[i].lastIndexOf(suffix)));
            }
        }
        
        /* now return the array of object names */
        String[] array = new String[vector.size()];
        vector.copyInto(array);

        return array;
    }    

    /**
     * Return the configuration object of the name and enumerated type
     * from the source
     *
     * @param name             the name of the configurated object
     * @param type             an enumerated type (@see <code>Source</code>)
     * @param timeout          the timeout in milliseconds
     * @exception SourceException
     *                         if there is a problem with the source
     * @exception SourceTimeout
     *                         if the source does not return in time
     * @return the associated configuration object
     */
    public synchronized RBEConfigObject get(String name, int type, int timeout)
        throws SourceException, SourceTimeout {

        RBEConfigObject obj;

        if (DEBUG) {
        Log.debug(CNAME, MsgId.MSG_ID_03, "Auto.get(" + name + ") invoked.");
        }

        try {
            if (type == RULEBASE) {
                // pathOf rejects names that resolve outside the directory before any file is
                // opened.
                String path = pathOf(name, ".hrb");
                obj = new Rulebase(new FileReader(path));
		/* these timeout values request saving the rulebase in the new version format */
		if (timeout == 15100 ||
		    timeout == 5100 ||
		    timeout == 0) {
		    // The constructor writes the rulebase in the new format as a side effect; the instance
		    // itself is not kept.
		    SaveConvertedRulebase scr = new SaveConvertedRulebase((Rulebase)obj, path);
		    scr = null;
		}
            } else if (type == SCHEDULE) {
                String path = pathOf(name, ".hsf");
                obj = new Schedules(new FileReader(path));
            } else if (type == RULEBASEMAP) {
                String path = pathOf(name, ".hrm");
                obj = new RBMap(new FileReader(path));
            } else 
                throw new SourceException("Invalid configuration object type");
        } catch (RBEConfigObjectException hcoe) {
            // Parse and I/O failures, including a missing file, all surface as SourceException
            // with the cause text appended.
            throw new SourceException("Invalid configuration object type " + hcoe);
        } catch (Exception e) {
            throw new SourceException("Invalid configuration object type " + e);
        }

        /* done */
        return obj;
    }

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
    public synchronized void set(String name, int type, int timeout, 
                                 RBEConfigObject obj)
        throws SourceException, SourceTimeout {

        String path;

        if (DEBUG) {
        Log.debug(CNAME, MsgId.MSG_ID_04, "Auto.set() invoked.");
        }

            // The path is computed and checked before anything is written, so an unknown type or
            // escaping name writes nothing.
            if (type == RULEBASE) {
                path = pathOf(name, ".hrb");
            } else if (type == SCHEDULE) {
                path = pathOf(name, ".hsf");
            } else if (type == RULEBASEMAP) {
                path = pathOf(name, ".hrm");
            } else 
                throw new SourceException("Invalid configuration object type");

	/* If no directory has been specified, no point in writing object to 
         * the file
         */ 
        if(directory == null){
	     String errString = 
                      "Unable to save the configuration object " + name +
               ". No auto configuration directory specified. " + 
               " \nObject not installed";
	     throw new SourceException(errString);
        }

        // The file is truncated on open; if toXML fails, the partial file stays and the writer is
        // left unclosed.
        try {
            /* save the object content */
            Writer w = new FileWriter(path);
            obj.toXML(w);
            w.close();

	    if (DEBUG) {
		Log.debug(CNAME, MsgId.MSG_ID_05, "Saved configuration object " + path + " in " + path);
	    }
        } catch (RBEConfigObjectException hcoe) {            
            String errString = hcoe.toString() +
                " \ntrying to save the configuration object " + path +
                " in " + path + ". \nObject not installed";
            
            throw new SourceException(errString);
        } catch (Exception e) {
            String errString = e.toString() +
                " \ntrying to save the configuration object " + path +
                " in " + path + ". \nObject not installed";
            
            throw new SourceException(errString);
        }
    }

    /**
     * Delete the configuration object of the name and enumerated type from the 
     * source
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

        String path;

        if (DEBUG) {
        Log.debug(CNAME, MsgId.MSG_ID_06, "Auto.delete() invoked with name: " + name + " type: " + type + " timeout: " + timeout);
        }

            if (type == RULEBASE) {
                path = pathOf(name, ".hrb");
            } else if (type == SCHEDULE) {
                path = pathOf(name, ".hsf");
            } else if (type == RULEBASEMAP) {
                path = pathOf(name, ".hrm");
            } else 
                throw new SourceException("Invalid configuration object type");


        File f = new File(path);

        // Deleting a missing object is an error, not a no-op.
        if(!f.exists()){
	     if (DEBUG) {
		Log.debug(CNAME, MsgId.MSG_ID_06, "Auto.delete(), File doesn't exists. Path= " + f.getAbsolutePath());
	     }
	
             throw new SourceException(name+" file not found.");
        }

	try{    
            // delete returns false rather than throwing on ordinary failures; SecurityException
            // covers denied access.
            if(!f.delete()){
               throw new SourceException("Could not delete file " + path + " containing rulebase " + name);
            }else{
	       if (DEBUG) {
                 Log.debug(CNAME, MsgId.MSG_ID_07, "Deleted file " + path + " containing rulebase " + name);
	       }
            }
        }catch(SecurityException se){	
	   if (DEBUG) {                
             Log.debug(CNAME, MsgId.MSG_ID_08, "Could not delete file " + path + " containing rule base " + name+
                                                "SecurityException "+se.getMessage());
	   }
          throw new SourceException("Could not delete file " + path + " containing rulebase " + name +
                                                 "SecurityException "+se.getMessage());
        }
    }

    /**
     * Builds directory + name + suffix and rejects any name whose canonical path leaves the
     * directory, e.g. "../x" with ".hrb".
     */
    private String pathOf(String name, String suffix) throws SourceException {
        String path = directory + name + suffix;
        try {
            String base = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/cfg2" from matching the prefix
            // "/cfg".
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base))
                throw new SourceException("Invalid configuration object name " + name);
        } catch (IOException e) {
            // getCanonicalPath can fail on I/O; this is reported as a source error and no path is
            // returned.
            throw new SourceException(e.toString());
        }
        return path;
    }

    /**
     * Wraps an existing rulebase only to call saveNewVersion on the given path during
     * construction.
     */
    class SaveConvertedRulebase extends Rulebase{

    SaveConvertedRulebase(Rulebase rb, String fullPathName){
	super(rb);
	this.saveNewVersion(fullPathName);
    }
   
    }
}

/* end of file */
