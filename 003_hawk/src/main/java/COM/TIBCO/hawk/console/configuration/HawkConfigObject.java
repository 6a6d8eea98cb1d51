package COM.TIBCO.hawk.console.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

/**
 *<p>The abstract HawkConfigObject is the representation of a single object in the
 *hawk persistence tree.</p>
 *
 */
public abstract class HawkConfigObject
{
    /**
     * These type codes select the file extension in getFileExtension.
     */
    public final static int RULEBASE = 1;
    public final static int SCHEDULES = 2;
    public final static int RBMAP = 3;
    
    public static boolean useXML = true;
    
    public final static int V211 = 211;
    public final static int V300 = 300;
        
    /**
     * This CRC32 is static, so every instance and thread uses the same object. getChecksumCRC
     * hands out that shared instance, which keeps state between uses and needs resetting before a
     * new checksum.
     */
    protected static CRC32 checksumCRC = new CRC32();
    
    /**
     * Creates a HawkConfigObject from the data read from the InputStream.
     *
     * @param inStream The stream to read the data from.
     * @exception HawkConfigObjectException if any error occurs while reading the
     * data or constructing the HawkConfigObject.
     */
    public HawkConfigObject(InputStream inStream) throws HawkConfigObjectException
    {
        // empty on purpose
    }

    public HawkConfigObject() {
    }

    /**
     * Creates a HawkConfigObject from the data read from the InputStream.
     *
     * @param inStream The stream to read the data from.
     * @exception HawkConfigObjectException if any error occurs while reading the
     * data or constructing the HawkConfigObject.
     */    
    public abstract void readObject(InputStream inStream) throws HawkConfigObjectException;
    /**
     * Writes the object out to the OutputStream. Note that the OutputStream
     * will not be closed when this method exits.
     *
     * @param outStream The stream to write the data to.
     * @exception HawkConfigObjectException if any error occurs while writing
     * the HawkConfigObject.
     */
    public abstract void writeObject(OutputStream outStream) throws HawkConfigObjectException;
    
    /**
     * Returns the checksum value for the object read or the checksum value
     * output for the last object written.
     * 
     * @return The checksum.
     */
    public abstract long getChecksum();
    
    /**
     * Obtains the checksum CRC object.
     * 
     * @return Returns the checksumCRC.
     */
    public CRC32 getChecksumCRC() {
        return checksumCRC;
    }
    
    /**
     * Obtains the file extension (including ".") for the given object type
     */
    public final static String getFileExtension(int type) {
        // An unknown type code returns null, not an extension.
        if (type == RULEBASE) {
            return ".hrb";
        } else if (type == SCHEDULES) {
            return ".hsf";
		} else if (type == RBMAP) {
			return ".hrm";
		} else {
			return null;
		}
    }
    
    /**
     * Obtains the name associated with this object.
     * @return String containing the name
     */
    public abstract String getName();
    
    /**
     * Obtains the filename.
     * @return String containing the filename
     */
    public abstract String getFileName();
    
    /**
     * Saves the object to a file.
     * @param path String with the path to save
     * @throws HawkConfigObjectException
     */
    public abstract void saveToFile(String path) throws HawkConfigObjectException;

    /**
     * Saves the object to a file.
     * @param path String with the path to save
     * @param hco  HawkConfigObject to be saved
     * @throws HawkConfigObjectException
     */
    public static void saveToFile(String path, HawkConfigObject hco) throws HawkConfigObjectException {    	
		// This delegates to the instance's own saveToFile.
		hco.saveToFile(path);
    }

    /**
     * Loads a whole file in an array of bytes
     */
    protected static byte[] loadBytesFile(String file) throws IOException, FileNotFoundException {
    	
    	File inFile = new File(file);
    	// The explicit check makes a missing file fail with a FileNotFoundException that names the
    	// path.
    	if (!inFile.exists())
    		throw (new FileNotFoundException (file));

    	// The whole file is read into memory at once. Its length is cast to int.
    	int repLength = (int)inFile.length();
		byte[] bytes = new byte[repLength];
		FileInputStream reader = new FileInputStream(file);
		reader.read(bytes, 0, repLength);
		reader.close();
		return bytes;
    }
     
    /**
     * Method to construct a "last changed" stamp. The stamp states who made the
     * change, from which machine and when.
     * 
     * @return String containing the "last changed" stamp.
     */
    public String constructChangedStamp(){
        // The stamp uses the default locale and time zone, for example "09:30 Mon, Jan 6, ..."
        // with the year last.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm EE, MMM d, yyyy");
        String nowDateTime = formatter.format(new Date());
        String userName = System.getProperty("user.name");
        
        String stamp;
        try {
            // If the local host cannot be resolved, the stamp falls back to the user and time
            // only.
            InetAddress hostInetInfo = InetAddress.getLocalHost();
                stamp = userName + " on host " + hostInetInfo.getHostName() +
                "(" + hostInetInfo.getHostAddress() + ") at " + nowDateTime;
        }
        catch(UnknownHostException uhe) {
            	stamp = userName + " at " + nowDateTime;
        }

		return stamp;
    }

}
