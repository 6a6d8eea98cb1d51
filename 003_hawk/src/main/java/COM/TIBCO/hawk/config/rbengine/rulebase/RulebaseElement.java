package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Items that comprise a complete rulebase
 */
public abstract class RulebaseElement implements Cloneable {
    /**
     * Class name for logging
     */
    public static String CNAME = RulebaseElement.class.getName();

    /**
     * The name of this element
     */
    private String name;

    /**
     * Scheduling info for this element
     */
    private String schedule;

    /**
     * Set the name associated with this element
     * @param name the name of this element
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the name associated with this element
     */
    public String getName() {
        // A null or empty name is replaced by getDefaultName and cached in the field.
        if ((name != null) && (name.length() > 0)) {
            return name;
        }
        name = getDefaultName();
        return name;
    }

    /**
     * Set the schedule string associated with this element
     * @param schedule the schedule string
     */
    public void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    /**
     * Get the schedule string associated with this element
     */
    public String getSchedule()
    {
        return schedule;
    }

    /**
     * Compare two elements for equality
     * @return true if the elements match
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof RulebaseElement)) {
            return false;
        }
        RulebaseElement re = (RulebaseElement) obj;

        // This element's name must be non-null. A null name on re just gives false.
        if (!getName().equals(re.getName())) {
            return false;
        }

        if (!equals(schedule, re.getSchedule())) {
            return false;
        }
        return true;
    }

    /**
     * Clone an element
     * @return clone
     */
    public abstract Object clone();

//**************************************************************
//
// Globals and associated methods
//
//**************************************************************
    RulebaseElement() {
    }

    RulebaseElement(String name) {
        setName(name);
    }

//**************************************************************
//
// Overrides, Implements and Local Methods
//
//**************************************************************
    abstract String getDefaultName();

    /** Parse information in the provided XML string into this object */
    protected void fromXML(String xmlBuffer)
        throws RulebaseException {
        try {
            StringReader bais = new StringReader(xmlBuffer);
            fromXML(bais);
            bais.close();
        }
        catch (Exception ioe) {
            throw new RulebaseException(ioe.getMessage());
        }
    }

    /**
     * This method reads in names,and scheduling strings
     * @param reader config string
     */
    protected void fromXML(Reader reader)
        throws RulebaseException {
        try {
            XmlElementNode xmlElementNode = XmlReader.getXmlElement(
                    reader);
            // The exception thrown here is caught below and rewrapped, keeping only its message.
            if (xmlElementNode == null) {
                throw new RulebaseException("Could not parse rulebase xml");
            }
            fromXML(xmlElementNode);
        }
        catch (Exception ioe) {
            // Every exception, including IllegalArgumentException from a subclass, becomes a
            // RulebaseException.
            throw new RulebaseException(ioe.getMessage());
        }
    }


    /**
     * This method reads in names,and scheduling strings
     * @param documentNode XML node
     */
    protected void fromXML(XmlElementNode documentNode)
        throws RulebaseException {
        // Assigned directly, bypassing any validation a subclass adds in setName.
        name = documentNode.getStringByTagName("name");
        schedule = documentNode.getStringByTagName("schedule");
    }

    /** Return the XML as a String for this data block */
    protected String toXML() {
        try {
            StringWriter baos = new StringWriter();
            // Dispatches to the subclass override of toXML(XmlWriter), which writes the full
            // element.
            toXML(baos);

            String dataXML = baos.toString();

            baos.close();
            baos = null;
            return dataXML;
        }
        catch (Exception ioe) {
            // Returns null on any failure instead of throwing.
            return null;
        }
    }

    /** Write the XML data to the given writer */
    protected void toXML(Writer writer)
        throws RulebaseException {
        try {
            XmlWriter xmlWritter = new XmlWriter(writer);
            toXML(xmlWritter);
        }
        catch (IOException ioe) {
            throw new RulebaseException(ioe.getMessage());
        }
    }

    /**
     * Write the XML for this data block  to the stream provided
     * @param out the place to put the stream
     */
    protected void toXML(XmlWriter out)
        throws IOException, RulebaseException {
        // getName is used so a default name is written when none was set.
        out.writeNodeValue("name", getName(), true);
        out.writeNodeValue("schedule", schedule, false);
    }

    /** Load this data block from disk */
    protected void loadFromFile(String xmlFileName, boolean throwExp)
        throws RulebaseException {
        try {
            FileReader fis = new FileReader(xmlFileName);

            XmlElementNode xmlElementNode = XmlReader.getXmlElement(
                    fis);
            if (xmlElementNode == null) {
                // No parsed element returns silently and leaves the fields unchanged.
                return;
            }
            fromXML(xmlElementNode);
            fis.close();
        }
        catch (Exception ioe) {
            // With throwExp false every error is ignored, possibly after some fields were already
            // read.
            if (throwExp) {
                throw new RulebaseException(ioe.getMessage());
            }
        }
    }

    /** Serialize this data block to the given file */
    protected void saveToFile(String fileName)
        throws RulebaseException {
        try {
            FileWriter fos = new FileWriter(fileName);
            toXML(fos);
            fos.flush();
            fos.close();
        }
        catch (Exception ioe) {
            throw new RulebaseException(ioe.getMessage());
        }
    }

    /**
     * Get a computed checksum
     */
    long getChecksum() {
        CRC32 checksumCRC = new CRC32();
        checksumCRC.reset();
        updateChecksum(checksumCRC);
        // CRC32 yields 0 to 2^32−1 in a long, so the value is never negative.
        return checksumCRC.getValue();
    }

    /** Add the field values to the checksum */
    void updateChecksum(CRC32 checksumCRC) {
        // Bytes come from the platform default charset, so non-ASCII content can checksum
        // differently under different default encodings.
        byte[] data = checksumXML().getBytes();
        checksumCRC.update(data);
    }

    /**
     *  Add all of the tags and values for this rule to the XML output.  Used so
     *  that change stamps are not tagged when determining the checksum.
     */
    abstract void checksumXML(XmlWriter out)
        throws IOException, RulebaseException;

    /** Return the XML used for the checksum of this data block  */
    String checksumXML() {
        try {
            StringWriter baos = new StringWriter();
            XmlWriter xmlWritter = new XmlWriter(baos);

            checksumXML(xmlWritter);

            String dataXML = baos.toString();

            baos.close();
            baos = null;
            return dataXML;
        }
        catch (IOException ioe) {
            // Returns null on failure instead of throwing.
            return null;
        }
        catch (RulebaseException ioe) {
            return null;
        }
    }

    /**
     * Build a change stamp from the user, local host and current time
     */
    String constructChangedStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HH:mm EE, MMM d, yyyy");
        String nowDateTime = formatter.format(new Date());
        String userName = System.getProperty("user.name");
        String stamp;

        try {
            InetAddress hostInetInfo = InetAddress.getLocalHost();
            stamp = userName + " on host " +
                hostInetInfo.getHostName() + "(" +
                hostInetInfo.getHostAddress() + ") at " +
                nowDateTime;
        }
        catch (UnknownHostException uhe) {
            // When the local host cannot be resolved, the stamp omits host name and address.
            stamp = userName + " at " + nowDateTime;
        }

        return stamp;
    }


//**************************************************************
//
// Utility functions
//
//**************************************************************
    /**
     * Utility method to load up a file as a char array
     * @param file file to be loaded
     * @return char array of file contents
     * @throws IOException for any IO error
     * @throws FileNotFoundException if file is not found
     */
    static char[] loadBytesFile(String file)
        throws IOException, FileNotFoundException {
        File inFile = new File(file);

        if (!inFile.exists()) {
            throw new FileNotFoundException(file);
        }

        int repLength = (int) inFile.length();
        char[] bytes = new char[repLength];

        FileReader reader = new FileReader(file);

        int total = 0;
        int n;
        while ((total < repLength) && ((n = reader.read(bytes, total, repLength - total)) > 0)) {
            total += n;
        }
        reader.close();

        if (total < repLength) {
            char[] trimmed = new char[total];
            System.arraycopy(bytes, 0, trimmed, 0, total);
            bytes = trimmed;
        }

        return bytes;
    }

    //
    // Utility methods -- used for equals(Object) calls
    //
    static boolean equals(Object o1, Object o2) {
        // Null-safe: two nulls are equal, and one null is unequal.
        if ((o1 == null) && (o2 == null)) {
            return true;
        } else if ((o1 != null) && (o2 == null)) {
            return false;
        } else if ((o1 == null) && (o2 != null)) {
            return false;
        } else if ((o1 != null) && !o1.equals(o2)) {
            return false;
        }
        return true;
    }

    static boolean equals(Object[] o1, Object[] o2,
            boolean cannotBeNull) {
        // With cannotBeNull true, a null on either side is unequal. Otherwise two nulls are equal.
        // Elements of o1 must be non-null.
        if (cannotBeNull) {
            if ((o1 == null) || (o2 == null)) {
                return false;
            }
        } else {
            if ((o1 == null) && (o2 == null)) {
                return true;
            }
        }

        if ((o1 != null) && (o2 == null)) {
            return false;
        } else if ((o1 == null) && (o2 != null)) {
            return false;
        }
        if (o1 != null) {
            if (o1.length != o2.length) {
                return false;
            }
            for (int j = 0; j < o1.length; j++) {
                if (!o1[j].equals(o2[j])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares every pair, O(n²). Every name must be non-null. An empty array counts as unique.
     */
    boolean hasUniqueName(RulebaseElement[] elements) {
        for (int i = 0; i < elements.length; i++) {
            for (int j = 0; j < elements.length; j++) {
                if ((j != i) && elements[j].getName().equals(elements[i].getName())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Create a clone of a String array
     * @param values the values
     * @return the clone
     */
    String[] clone(String[] values) {
        if (values == null) {
            return null;
        }
        // New array holding the same String references.
        String[] copy = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            copy[i] = values[i];
        }
        return copy;
    }
}
