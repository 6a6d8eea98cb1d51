/*
 * Keeps named sections of string properties in a Hashtable from section name to Properties, stored
 * as one Java-serialized object in a file under the data path. The constructor takes the data path
 * from the display's resource path and then calls load, which replaces the empty table with the
 * stored one when the file can be read. Callers read and change entries through getProperty and
 * setProperty, and must call save to write them back.
 */
package COM.TIBCO.hawk.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class that maintains a dictionary of properties
 */
public class PropertyDictionary implements Serializable {

    static final long serialVersionUID = 1094708261501276378L;
    static final String CNAME = PropertyDictionary.class.getName();

    private String propFileName;
    private String propDataPath;
    /**
     * Section name to its Properties; load replaces the whole table with the deserialized one, so
     * Properties objects fetched before a load are no longer the live ones.
     */
    private Hashtable propSections;

    public PropertyDictionary(HawkDisplay display, String strFile) {
        propFileName = strFile;
        propSections = new Hashtable();
        // The data path has to be set before load, because getInputStream builds the file path
        // from it.
        setDataPath(HawkDisplay.getResourcePath());
        load();
    }

    /**
     * Get an property from the table
     */
    public String getProperty(String strSection, String strKey) {
        return getProperty(strSection, strKey, new String("*"));
    }

    public Properties getProperties(String strSection) { 
        return (Properties) propSections.get(strSection); 
    }

    /**
     * The default is returned only when the section is absent; for a present section the result
     * comes straight from Properties.getProperty, so a missing key there gives null rather than
     * strDefaultValue.
     */
    public String getProperty(String strSection, String strKey, String strDefaultValue) {
        if (propSections != null) {
            Properties properties = 
                (Properties) propSections.get(strSection);
            if (properties != null) {
                return properties.getProperty(strKey);
            }
        } else {
            return strDefaultValue;
        }
        return strDefaultValue;
    }

    /**
     * Returns the previous value for the key, or null. A missing section is created first, so a
     * null value on an unknown section leaves an empty section behind, while a null key adds and
     * then drops the whole section; a null value removes only that key.
     */
    public String setProperty(String strSection, String strKey, String strValue) {
        if (propSections == null) {
            return null;
        }
        Properties properties = (Properties) propSections.get(strSection);
        if (properties == null) {
            properties = new Properties();
            propSections.put(strSection, properties);
        }

        if (strKey == null) {
            propSections.remove(strSection);
            return null;
        } else {
            if (strValue == null) {
                properties.remove(strKey);
                return null;
            } else {
                return (String)properties.put(strKey, strValue);
            }
        }	
    }

    /**
     * Prints every section to standard output as "[name]", then its entries, then a separator
     * line, in the Hashtable's enumeration order.
     */
    public void list() {
        Enumeration e = propSections.keys();
        while(e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Properties prop = (Properties) propSections.get(key);
            System.out.println("[" + key + "]");
            prop.list(System.out);
            System.out.println("------------------------");
        }
    }

    /**
     * Writes the whole section table with Java serialization; a file that can't be opened or an
     * IOException while writing is silently ignored, so the caller gets no error.
     */
    public void save() {
        if (propFileName == null)
            return;

	File file = new File(getDataPath(), propFileName);

        if (file != null) {
            file.delete();
        }

	OutputStream osFile = getOutputStream(propFileName);
	if (osFile != null) {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(osFile);
                oos.writeObject(propSections);
                oos.flush();
                oos.close();
                osFile.close();
            } catch (IOException e) {

            }
	}
    }

    protected void load() {
        if (propFileName == null)
            return;

	InputStream isFile = getInputStream(propFileName);

	if (isFile != null) {
            try {
                ObjectInputStream ois = new ObjectInputStream(isFile);
                // The stored table replaces the current one only when readObject succeeds; on an
                // IOException or an unknown class the previous table stays, which is the empty one
                // when called from the constructor.
                propSections = (Hashtable) ois.readObject();
                ois.close();
                isFile.close();
            } catch(IOException ioe) {
            } catch(ClassNotFoundException cnfe) {

            }
	}
    }

    public void setDataPath(String s) {
        propDataPath = s;
    }

    public String getDataPath() {
        return propDataPath;
    }
    /**
     * Get the input stream for a file name
     *
     */
    public InputStream getInputStream(String fileID) {
        FileInputStream  isFile = null;

        try {
            // The path is the data path and file name joined as plain strings, so the data path
            // needs its own trailing separator.
            File file = new File(getDataPath() + fileID);
            // A missing file gives null, which load treats as nothing to read.
            if (!file.exists()) {
                return null;
            }
            isFile = new FileInputStream(file);
        } catch(IOException e) {
            return null;
        }
        return isFile;
    }

    /**
     * Opens, creating or truncating, the file at the data path concatenated with fileID; returns
     * null if it can't be opened, and save then skips writing.
     */
    public OutputStream getOutputStream(String fileID) {
        FileOutputStream osFile = null;

        try {
            osFile = new FileOutputStream(getDataPath() + fileID);
        } catch(IOException e) {
            return null;
        }
        return osFile;
    }

}
