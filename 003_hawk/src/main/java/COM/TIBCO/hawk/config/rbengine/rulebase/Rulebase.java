package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.ComponentVersion;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.NodeList;

/*
 * Rulebase object that understands XML, persistance, and XML variable subsitution
 */
public class Rulebase extends RulebaseElement implements RBEConfigObject {
    /**
     * Class name for logging
     */
    public static String CNAME = Rulebase.class.getName();

    /**
     * Field for Rulebase file extension
     */
    public static final String FILE_EXTENSION = ".hrb";

    /**
     * Kept as a private copy: setRules and getRules clone each Rule, so callers never share these
     * objects. fromXML and the copy constructor assign the array directly.
     */
    private Rule[] rules;

    private String[] includeList;

    private String[] commandList;

    private String author;

    private String lastModification;

    private String comment;

    /**
     * True when any parsed rule reports isConverted or the XML version starts with "3".
     * saveNewVersion does nothing unless this is set.
     */
    private boolean converted;

    /**
     * Constructor for creating a Rulebase from saved configuration XML
     *
     * @param reader rulebase xml to parse
     * @throws RulebaseException
     */
    public Rulebase(Reader reader) throws RulebaseException {
        // Defaults are set first, so includeList and commandList stay null when the XML has no
        // include or command elements.
        this();
        fromXML(reader);
    }

    /**
     * Constructor for creating a Rulebase from a name and list of rules
     *
     * @param name name of the rulebase
     * @param rules array of rules
     */
    public Rulebase(String name, Rule[] rules) {
        this();
        setName(name);
        setRules(rules);
    }

    /**
     * Return the file extension that rule bases use canonically
     *
     * @return rule base file extension
     */
    public String getFileExtension() {
        return FILE_EXTENSION;
    }

    /**
     * Get the full XML representation of this objectst
     *
     * @param writer writer
     * @throws RulebaseException if any xml error
     */
    public void toXML(Writer writer) throws RulebaseException {
        super.toXML(writer);
    }

    /**
     * Return the name of this rule base
     */
    public String toString() {
        return getName();
    }

    /**
     * Set the name of the rule base
     *
     * @param name new rulebase name
     */
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(
                "Rulebase name may not be null");
        }
        // The trimmed value is what gets validated and stored, so "  rb_1 " becomes "rb_1".
        String rulebaseName = name.trim();

        if ((rulebaseName == null) || rulebaseName.equals("")
            || (rulebaseName.length() == 0)) {
            throw new IllegalArgumentException(
                "Rulebase name cannot be empty");
        }

        if (rulebaseName.indexOf(" ") >= 0) {
            throw new IllegalArgumentException(
                "Rulebase name cannot contain spaces");
        }

        // Only letters, digits, '_' and '-' pass. isLetterOrDigit also accepts non-ASCII letters.
        // "rb.1" is rejected at the '.'.
        for (int i = 0; i < rulebaseName.length(); i++) {
            if (
                !Character.isLetterOrDigit(rulebaseName.charAt(i))
                  && (rulebaseName.charAt(i) != '_')
                  && (rulebaseName.charAt(i) != '-')
                ) {
                throw new IllegalArgumentException(
                    "Rulebase name cannot contain character: " +
                    rulebaseName.charAt(i));
            }
        }
        super.setName(rulebaseName);
    }

    /**
     * Set the author of this rule base
     *
     * @param author new author name
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Get the name of the author of this
     *
     * @return rulebase author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Set the last modification time for this rule base
     *
     * @param mod new last modification timestamp
     */
    public void setLastModification(String mod) {
        lastModification = mod;
    }

    /**
     * Get the last modification timestamp for this rule base
     */
    public String getLastModification() {
        return lastModification;
    }

    /**
     * Set the comment for this rulebase
     *
     * @param comment new comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get the comment for this rulebase
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set rules associated with this rulebase
     *
     * @param newRules The new rules value
     * @exception IllegalArgumentException Thrown if the rules are null, empty or
     *      contain two rules with the same name.
     */
    public void setRules(Rule[] newRules)
        throws IllegalArgumentException {
        if (newRules == null) {
            throw new IllegalArgumentException(
                "The rules may not be null");
        }

        if (newRules.length == 0) {
            throw new IllegalArgumentException(
                "Rulebase require at least one rule");
        }

        // Names are compared with equals, so "Rule" and "rule" count as distinct.
        if (!hasUniqueName(newRules)) {
            throw new IllegalArgumentException(
                "the rules do not have unique names");
        }

        // Deep copy instead of pointer copy
        this.rules = clone(newRules);

        // Drops the cached name-sorted copy, so the next checksum sorts the new array.
        sortedRules = null;
    }

    /**
     * Get the rules for this rulebase
     *
     * @return An array of Rules for this rulebase
     */
    public Rule[] getRules() {
        // Deep copy instead of pointer copy
        return clone(rules);
    }

    /**
     * Set the names of rule bases to be included
     *
     * @param rbNames The new includedRulebases value
     */
    public void setIncludedRulebases(String[] rbNames)
        throws IllegalArgumentException {
        if (rbNames == null) {
            includeList = null;
        }
        // clone returns null for null input, so passing null clears the list. The array is copied
        // but the strings are shared.
        includeList = clone(rbNames);
    }

    /**
     * Return the names of rule base to be included
     *
     * @return The includeList value
     */
    public String[] getIncludedRulebases() {
        // Returns the stored array itself, not a copy, so changes by the caller are seen here.
        return includeList;
    }

    /**
     * Set command fully command line associated with the rulebase
     *
     * @param commands The new commands value
     */
    public void setCommands(String[] commands)
        throws IllegalArgumentException {
        if (commands == null) {
            commandList = null;
        }

        commandList = clone(commands);
    }

    /**
     * Return the commands
     *
     * @return An array of strings, each one a command
     */
    public String[] getCommands() {
        // Returns the stored array itself, not a copy.
        return commandList;
    }

    /**
     * Create a clone of this rulebase with the variables substituted
     *
     * @param variables name-value pairs
     * @return resulting rulebase
     * @throws IOException if the substitution or parsing fails.
     */
    public Rulebase applyVariables(Properties variables)
        throws IOException  {
        try {
            Rulebase result = null;

            RulebaseXML rbXML = new RulebaseXML(this);
            // The rulebase is written to XML, %%key%% tokens are replaced in the text, and a fresh
            // Rulebase is parsed from the result. This rulebase is left unchanged.
            String rbString = rbXML.getXMLString();

            // See if there are variables to apply
            rbString = substituteValues(rbString, variables);
            // getBytes and InputStreamReader both use the platform default charset, so the round
            // trip keeps the same encoding.
            InputStreamReader isr = new InputStreamReader(
                    new ByteArrayInputStream(rbString.getBytes()));
            result = new Rulebase(isr);

            return result;
        } catch (Exception e) {
            // Any failure, including a parse or name-uniqueness error in the substituted text,
            // surfaces as an IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The superclass compares name and schedule. Rules must be non-null on both sides and match in
     * the same order. Include and command lists may both be null.
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof Rulebase)) {
            return false;
        }
        Rulebase rb = (Rulebase) obj;

        if (!equals(author, rb.author)) {
            return false;
        }

        if (!equals(lastModification, rb.lastModification)) {
            return false;
        }

        if (!equals(comment, rb.comment)) {
            return false;
        }
        if (!equals(rules, rb.rules, true)) {
            return false;
        }

        if (!equals(includeList, rb.includeList, false)) {
            return false;
        }

        if (!equals(commandList, rb.commandList, false)) {
            return false;
        }
        return true;
    }

    /**
     * Get a computed checksum value for this configuration
     */
    public long getChecksum() {
        // CRC32 over checksumXML, which leaves out author, lastModification, comment and version
        // and orders rules by name. Reordering rules keeps the checksum but breaks equals.
        return super.getChecksum();
    }

    /**
     * Create a clone of this rulebase
     */
    public Object clone() {
        // The constructor clones the rules through setRules, so this throws
        // IllegalArgumentException if rules is empty. converted is not copied and stays false.
        Rulebase rb = new Rulebase(getName(), rules);

        rb.setName(getName());
        rb.setSchedule(getSchedule());
        rb.setIncludedRulebases(getIncludedRulebases());
        rb.setCommands(getCommands());
        rb.setAuthor(author);
        rb.setLastModification(lastModification);
        rb.setComment(comment);
        return rb;
    }

    /**
     * Create a default RuleBase
     */
    Rulebase() {
        // Package-private. The name is left unset, so getName returns null until one is assigned.
        includeList = null;
        commandList = null;
        author = "";
        lastModification = "";
        comment = "";
        setSchedule("");
        converted = false;
    }

    /**
     * Protected copy constructor (shallow copy)
     */
    protected Rulebase(Rulebase rb) {
        // Shallow: the rules, include and command arrays are shared with rb.
        rules = rb.rules;
        includeList = rb.includeList;
        commandList = rb.commandList;
        author = rb.author;
        lastModification = rb.lastModification;
        comment = rb.comment;
        converted = rb.converted;
        // setName validates, so a name read from XML with a space or other disallowed character
        // makes this throw.
        setName(rb.getName());
        setSchedule(rb.getSchedule());
    }

    /**
     * Skips the default constructor. Fields not present in the XML keep Java defaults (null or
     * false).
     */
    protected Rulebase(XmlElementNode xmlNode)
        throws RulebaseException {
        fromXML(xmlNode);
    }

//**************************************************************
//
// Globals and associated methods
//
//**************************************************************
    static Rulebase loadFromFile(String fileName)
        throws RulebaseException {
        FileReader fis = null;

        try {
            fis = new FileReader(fileName);

            XmlElementNode xmlElementNode = XmlReader.getXmlElement(
                    fis);

            if (xmlElementNode == null) {
                // No parsed element gives null rather than an exception.
                return null;
            }

            Rulebase rulebase = new Rulebase(xmlElementNode);

            fis.close();

            return rulebase;
        }
        catch (Exception ioe) {
            // Every failure, including parse and duplicate-name errors, is rethrown as a
            // RulebaseException carrying only the message.
            throw new RulebaseException(ioe.getMessage());
        }
    }

    static void saveToFile(String fileName, Rulebase rb)
        throws RulebaseException {
        // ".hrb" is appended when missing, so "rb1" is written as "rb1.hrb".
        if (!fileName.endsWith(rb.getFileExtension())) {
            fileName += rb.getFileExtension();
        }

        try {
            // FileWriter replaces any existing file and uses the platform default charset.
            FileWriter fos = new FileWriter(fileName);
            rb.toXML(fos);
            fos.flush();
            fos.close();
        }
        catch (Exception ioe) {
            throw new RulebaseException(ioe.getMessage());
        }
    }

    protected synchronized boolean saveNewVersion(
            String fileName) {
        if (!converted) {
            return false;
        }

        // Find a free backup name, reusing ".bak" once all slots are taken
        int i = 1;
        // Slots tried are .bak, then .bak.1 up to .bak.8. If all of those exist, i reaches 10 and
        // the existing .bak is deleted and reused.
        File renameTo = new File(fileName + ".bak");

        while ((i < 10) && renameTo.exists()) {
            renameTo = new File(fileName + ".bak." + i);
            i++;
        }

        if (i == 10) {
            renameTo = new File(fileName + ".bak");
            renameTo.delete();
        }

        File rbFile = new File(fileName);
        // The rename result is not checked. Success is judged by whether the backup file exists
        // afterwards.
        rbFile.renameTo(renameTo);

        if (!renameTo.exists()) {
            // Without a backup the original file is left in place and nothing is written.
            return false;
        }
        try {
            Rulebase.saveToFile(fileName, this);
            converted = true;
            Log.info(
                CNAME,
                MsgId.MSG_ID_02,
                " Rulebase '" + getName() + "' is converted to 4.0 XML format...");
        } catch (RulebaseException e) {
            Log.error(
                CNAME,
                MsgId.MSG_ID_01,
                " Failed to convert rulebase '" + getName() + "'...");
            // Removes the partial output and moves the backup back to the original name.
            rbFile.delete();
            renameTo.renameTo(rbFile);
        }
        return converted;
    }

    /**
     * Compare checksum with another checksum
     */
    boolean compareChecksum(long cs) {
        if (getChecksum() == cs) {
            return true;
        }
        return false;
    }

    /**
     * Compare checksum with another checksum
     */
    boolean compareChecksum(Rulebase rb) {
        if (getChecksum() == rb.getChecksum()) {
            return true;
        }
        return false;
    }

//**************************************************************
//
// Overrides, Implements and Local Methods
//
//**************************************************************
    String getDefaultName() {
        // No default name, so a Rulebase without a name reports null from getName.
        return null;
    }

    /**
     *  Add all of the tags and values for this rule to the XML output.  Used so
     *  that change stamps are not tagged when determining the checksum.
     */
    void checksumXML(XmlWriter out)
        throws IOException, RulebaseException {
        // Writes name and schedule only. Version, author, lastModification and comment are left
        // out of the checksum.
        super.toXML(out);
        if ((includeList != null) && (includeList.length > 0)) {
            for (int j = 0; j < includeList.length; j++) {
                out.writeNodeValue("include", includeList[j], false);
            }
        }

        if ((commandList != null) && (commandList.length > 0)) {
            for (int j = 0; j < commandList.length; j++) {
                out.writeNodeValue("command", commandList[j], false);
            }
        }

        // Name order makes the checksum independent of the order rules were given in.
        Rule[] sorted = getSortedRules();

        for (int i = 0; i < sorted.length; i++) {
            sorted[i].toXML(out);
        }
        out.writeEndTag("ruleBase");
    }

    /**
     * Write out child XML
     * @param out the place to write the stream
     * @exception IOException if the xml cannot be written.
     */
    protected void writeExtra(XmlWriter out)
        throws IOException, RulebaseException {
    }

    /** Write the XML for this data block  to the stream provided */
    protected void toXML(XmlWriter out)
        throws IOException, RulebaseException {
        // Keeps the text before 'V' and also drops the one character just before it. With 'V' at
        // index 6, characters 0–4 are kept. getVersion must contain 'V' at index 1 or later, or
        // substring throws.
        ComponentVersion componentVersion = new ComponentVersion();

        // keep only the part of the version string before the 'V'
        String version = componentVersion.getVersion().substring(0,
                componentVersion.getVersion().indexOf('V') - 1);

        out.writeStartTag("ruleBase");

        out.writeNodeValue("version", version, false);
        super.toXML(out);

        out.writeNodeValue("author", author, false);
        out.writeNodeValue("lastModification", lastModification, false);
        out.writeNodeValue("comment", comment, true);


        if ((includeList != null) && (includeList.length > 0)) {
            for (int j = 0; j < includeList.length; j++) {
                out.writeNodeValue("include", includeList[j], false);
            }
        }

        if ((commandList != null) && (commandList.length > 0)) {
            for (int j = 0; j < commandList.length; j++) {
                out.writeNodeValue("command", commandList[j], false);
            }
        }

        // Rules are written in stored order, not the sorted order used for the checksum.
        for (int i = 0; i < rules.length; i++) {
            rules[i].toXML(out);
        }

        // Hook for subclasses to add content before the closing tag. readExtra is its reading
        // counterpart.
        writeExtra(out);
        out.writeEndTag("ruleBase");
        out.flush();
    }

    /**
     * Load values from the extra XML section
     * @param documentNode the parsed parent document node
     */
    protected void readExtra(XmlElementNode documentNode) {
    }

    /** Parse information in the provided XML into this object */
    protected void fromXML(XmlElementNode documentNode)
        throws RulebaseException {
        // The name is assigned straight from the XML, so the character rules in setName are not
        // applied.
        super.fromXML(documentNode);

        // getName falls back to getDefaultName, which is null here, so a missing or empty name tag
        // is rejected.
        if (getName() == null) {
            throw new RulebaseException("rulebase name not found");
        }

        author = documentNode.getStringByTagName("author");
        lastModification = documentNode.getStringByTagName("lastModification");

        comment = documentNode.getStringByTagName("comment");

        //
        // Version
        //
        String version = documentNode.getStringByTagName("versionNo");

        //
        // Includes
        //
        NodeList includeNodes = documentNode.getElementsByTagName(
                "include");

        if (includeNodes.getLength() > 0) {
            // The array length counts every include node. A node with no value leaves its slot
            // null.
            includeList = new String[includeNodes.getLength()];

            for (int i = 0; i < includeNodes.getLength(); i++) {
                XmlElementNode includeNode = (XmlElementNode) includeNodes.item(
                        i);
                String v = includeNode.getElementValue();

                if (v != null) {
                    includeList[i] = v;
                }
            }
        }

        //
        // Commands
        //
        NodeList commandNodes = documentNode.getElementsByTagName(
                "command");

        if (commandNodes.getLength() > 0) {
            commandList = new String[commandNodes.getLength()];

            for (int i = 0; i < commandNodes.getLength(); i++) {
                XmlElementNode commandNode = (XmlElementNode) commandNodes.item(
                        i);
                String v = commandNode.getElementValue();

                if (v != null) {
                    commandList[i] = v;
                }
            }
        }

        //
        // Rules
        //
        NodeList ruleNodes = documentNode.getElementsByTagName(
                "rule");
        // No rule elements give an empty array, not null.
        rules = new Rule[ruleNodes.getLength()];

        for (int i = 0; i < ruleNodes.getLength(); i++) {
            rules[i] = new Rule((XmlElementNode) ruleNodes.item(i));
            // One converted rule marks the whole rulebase as converted.
            if (rules[i].isConverted()) {
                converted = true;
            }
        }
        if (rules == null) {
            throw new RulebaseException("no rule found in input");
        }

        if (!hasUniqueName(rules)) {
            // Thrown as IllegalArgumentException. Through fromXML(Reader) it is caught and
            // rewrapped as RulebaseException.
            throw new IllegalArgumentException(
                "the rules do not have unique names");
        }

        //
        // Version
        //
        if ((version != null) && (version.startsWith("30")
            || version.startsWith("3"))) {
            converted = true;
        }

        readExtra(documentNode);
    }

    /**
     * Deep copy: source and each element must be non-null. Each Rule is cloned individually.
     */
    protected Rule[] clone(Rule[] source) {
        Rule[] result = new Rule[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = (Rule) source[i].clone();
        }
        return result;
    }

//**************************************************************
//
// Private Methods, Member Variables, and Nested Classes
//
//**************************************************************
    private transient Rule[] sortedRules = null;

    /**
     * The cache is built once and cleared only by setRules. It holds the same Rule objects as
     * rules.
     */
    Rule[] getSortedRules() {
        if (sortedRules != null) {
            return sortedRules;
        }

        sortedRules = new Rule[rules.length];
        System.arraycopy(rules, 0, sortedRules, 0, rules.length);

        sort(sortedRules);

        return sortedRules;
    }

    /**
     * Stable in-place insertion sort by name in String.compareTo order, where uppercase sorts
     * before lowercase. ["b","a","c"] becomes ["a","b","c"]. Names must be non-null.
     */
    static void sort(Rule[] rules) {
        for (int out = 1; out < rules.length; out++) {
            Rule temp = rules[out];

            int in = out;

            while ((in > 0) &&
                    rules[in - 1].getName().compareTo(temp.getName()) > 0) {
                rules[in] = rules[in - 1];
                in--;
            }

            rules[in] = temp;
        }
    }

    /**
     * Replace every %%key%% in the source with the matching
     * {@link Properties} value.
     * @param source the text to substitute into
     * @param prop the values for substitution
     * @return the substituted values.
     */
    public static String substituteValues(String source,
            Properties prop)
        throws Exception {
        String key;

        // Keys come in Hashtable order, and values are inserted as is. A value containing another
        // %%key%% may or may not be replaced, depending on that order. Keys must be Strings or the
        // cast throws.
        for (Enumeration e = prop.keys(); e.hasMoreElements(); ) {
            key = (String) e.nextElement();

            // A non-String value gives null here, and the text "null" is then inserted.
            String val = prop.getProperty(key);
            key = "%%" + key + "%%";
            source = replaceAll(source, key, val);
        }
        return source;
    }

    /**
     * Non-overlapping, left to right: replaceAll("a%%x%%b%%x%%", "%%x%%", "1") gives "a1b1". find
     * must be non-empty or the loop never advances.
     */
    static String replaceAll(String source, String find,
            String replaceWith) {
        if (source.indexOf(find) < 0) {
            return source;
        }

        int pos = 0;
        StringBuffer sb = new StringBuffer();
        while (true) {
            int newPos = source.indexOf(find, pos);

            if (newPos == -1) {
                sb.append(source.substring(pos));
                break;
            }

            sb.append(source.substring(pos, newPos) +
                    replaceWith);

            // The scan resumes after the match, so inserted text is never searched again.
            pos = newPos + find.length();
        }

        return sb.toString();
    }

}
