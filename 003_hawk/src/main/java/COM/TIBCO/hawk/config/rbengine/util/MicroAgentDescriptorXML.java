package COM.TIBCO.hawk.config.rbengine.util;

import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

/**
 * Static entry points that convert between descriptors and XML. Each call creates its own writer
 * or reader, so calls share no state.
 */
public class MicroAgentDescriptorXML {

    public static String CNAME = MicroAgentDescriptorXML.class.getName();

    /**
     * To transform a MAD to XML.
     * 
     * @param mad the MAD to transform
     * @return the MAD as an XML string
     * @see MicroAgentDescriptor
     */
    public static String toXML (MicroAgentDescriptor mad)
		throws IOException {
		// The returned XML always has a MicroAgentDescriptor root element.
		MicroAgentDescriptorWriter madWriter = new MicroAgentDescriptorWriter(mad);
		return madWriter.toXML();
    }
    
    /**
     * To transform a MAD to a file.
     * 
     * @param path the folder to store the descriptor file in
     * @param mad the MAD to transform
     * @see MicroAgentDescriptor
     */
    public static void saveToPath (String path, MicroAgentDescriptor mad)
	throws IOException, ClassNotFoundException {
		MicroAgentDescriptorWriter madWriter = new MicroAgentDescriptorWriter(mad);
		// The file name is taken from the descriptor's display name with the extension ".hmd".
		madWriter.saveToPath(path);
    }
    

    /**
     * Gets the MAD from the XML data
     * @param reader reader that contains the descriptor
     * @return the MAD
     */
    public static MicroAgentDescriptor fromXML(Reader reader)
		throws IOException {
    	MicroAgentDescriptorReader madReader = new MicroAgentDescriptorReader();
		return madReader.fromXML(reader);
    }
    
    /**
     * Gets the MAD from the XML file
     * @param fileName name of the file that contains the descriptor
     * @return the MAD
     * @exception FileNotFoundException if the file doesn't exist
     */
    public static MicroAgentDescriptor restoreFromFile (String fileName)
		throws FileNotFoundException, IOException {
    	MicroAgentDescriptorReader madReader = new MicroAgentDescriptorReader();
		return madReader.loadFromFile(fileName);
    }
    
}
