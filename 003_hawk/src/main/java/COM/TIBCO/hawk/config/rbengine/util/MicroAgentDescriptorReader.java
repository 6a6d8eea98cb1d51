/*
 * Builds talon descriptor objects from XML. Input can come from a directory of files, one file, a
 * string, a stream or a reader; each is parsed into an XmlElementNode tree. The tree is then
 * walked top-down: the microagent's methods are read first, then each method's arguments and
 * return type, then each data descriptor's default and choice values. Every successful fromXML
 * call stores its result in the mad field, so the no-argument getter returns whatever was parsed
 * last.
 */
package COM.TIBCO.hawk.config.rbengine.util;

import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MicroAgentDescriptorReader reads MicroAgentDescriptor details from the XML
 * definition.
 *
 */

class MicroAgentDescriptorReader {

    // Class name used as the log source
    public static String CNAME = MicroAgentDescriptorReader.class.getName();

    /**
     * Overwritten by each fromXML(Reader) or fromXML(InputStream) call, including those made per
     * file by loadFromFile. It stays null until one of them succeeds.
     */
    MicroAgentDescriptor mad;

    /**
     * Constructor for MicroAgentDescriptorReader.
     */
    public MicroAgentDescriptorReader() {
    }

    /**
     * Returns the most recently read MicroAgentDescriptor.
     */
    public MicroAgentDescriptor getMicroAgentDescriptor() {
        return (mad);
    }
    /**
     * Lists the directory and keeps only names ending in ".hmd". The check is case-sensitive, so
     * "x.HMD" is skipped. Each kept file is parsed in the order File.list returned it, which the
     * platform does not guarantee to be sorted. The first file that fails to parse aborts the
     * whole call, and no partial array is returned.
     */
    public MicroAgentDescriptor[] loadFromPath(String path)
    throws FileNotFoundException, IOException {
        File pathOfMad = new File(path);
        String files[] = pathOfMad.list();

        // Strip out all non .hmd file names from the
        // list of files...
        Vector v = new Vector();
        for (int i=0;i<files.length;i++)
            if (files[i].endsWith(".hmd"))
                v.addElement(files[i]);

        // Copy the resulting names back into the "files"
        // array...
        files = new String[v.size()];
        // Two passes are needed because the number of matching names is only known after
        // filtering. For example, 5 listed entries with 2 ".hmd" files produce a 2-element array.
        v.copyInto (files);

        MicroAgentDescriptor mads[] = new MicroAgentDescriptor[files.length];

        // Loop through all the files which remain in the list of
        // files (now filtered) and load them each from a file
        for (int i=0;i<files.length;i++) {
            // The directory path is joined to the bare name from File.list, so a relative path
            // stays relative to the working directory.
            String fileName = path + File.separator + files[i];
            mads[i] = loadFromFile (fileName);
        }

        return (mads);
    }

    public MicroAgentDescriptor loadFromFile(String fileName)
    throws FileNotFoundException, IOException {
        // Parsing delegates to the InputStream overload, which also updates the mad field.
        FileInputStream fis = new FileInputStream (fileName);
        MicroAgentDescriptor mad = fromXML (fis);
        fis.close ();

        return (mad);
    }


    //////////////
    // XML parsing

    /**
     * Converts the XMLized notation back into this object.
     */
    protected void fromXML (String xmlBuffer) throws IOException {
        try {
            // The string is turned into bytes with the platform default charset before parsing.
            // Characters outside that charset may therefore not survive the round trip.
            ByteArrayInputStream bais = new ByteArrayInputStream (
            xmlBuffer.getBytes ());
            fromXML (bais);
            try { bais.close (); } catch (IOException ios) {}
        } catch (IOException ioe) {
            throw (ioe);
        }
    }

    /**
     * This is the other of the overloaded fromXML routine.  This takes
     * the xml to read as a Reader.
     *
     * @see #fromXML(String)
     */
    protected MicroAgentDescriptor fromXML (Reader reader)
    throws IOException {
        try {
            // Every exception inside the try, including the IOException thrown for a null
            // document, reaches the catch below. It is rethrown as a new IOException whose message
            // is the original exception's toString().
            XmlElementNode xmlElementNode = XmlReader.getXmlElement (reader);
            if (xmlElementNode == null)
            throw new IOException ("xmlDocument is null ");

            mad = getMicroAgentDescriptor (xmlElementNode);
            return (mad);
        }
        catch (Exception e) {
            // Wrap all exceptions from the parser into an IO Exception
            // this is as close to IOException as we can get...
            throw new IOException (e.toString ());
        }
    }

    /**
     * This is the other of the overloaded fromXML routine.  This takes
     * the xml to read as an InputStream.
     *
     * @see #fromXML(String)
     */
    protected MicroAgentDescriptor fromXML (InputStream inStream)
    throws IOException {
        try {
            // Same flow as the Reader overload; only the XmlReader entry point differs.
            XmlElementNode xmlElementNode = XmlReader.getXmlElement (inStream);
            if (xmlElementNode == null)
            throw new IOException ("xmlDocument is null ");

            mad = getMicroAgentDescriptor (xmlElementNode);
            return (mad);
        }
        catch (Exception e) {
            // Wrap all exceptions from the parser into an IO Exception
            // this is as close to IOException as we can get...
            throw new IOException (e.toString ());
        }
    }

    public MicroAgentID getMicroAgentID (XmlElementNode node) {
        String name = node.getStringByTagName ("name");
        String displayName = node.getStringByTagName ("displayName");
        // The instance string is the name followed by ":<XML>". For a name "Foo" this gives
        // "Foo:<XML>".
        String instance = name + ":" + "<XML>";
        long checksum = node.getLongByTagName ("checksum");
        boolean isService = node.getBooleanByTagName ("isService");
        Agent a = new Agent ("<XML>","<XML>","<XML>",0L);

        return (new MicroAgentID (name, displayName, instance, checksum, isService, a));
    }

    public MicroAgentDescriptor getMicroAgentDescriptor (XmlElementNode node) {
        String name = node.getStringByTagName ("name");
        String displayName = node.getStringByTagName ("displayName");
        String description = node.getStringByTagName ("description");
        NodeList mdNodes = node.getElementsByTagName ("methodDescriptor");
        // The array is sized from the node list before filling, so its order matches the order of
        // the methodDescriptor elements that getElementsByTagName returns.
        MethodDescriptor methods[] = new MethodDescriptor[mdNodes.getLength ()];
        for (int i=0;i<mdNodes.getLength ();i++) {
            methods[i] = getMethodDescriptor ((XmlElementNode)mdNodes.item (i));
        }

        return (new MicroAgentDescriptor (name, displayName, description, methods));
    }

    public MethodDescriptor getMethodDescriptor (XmlElementNode node) {
        String name = node.getStringByTagName ("name");
        String description = node.getStringByTagName ("description");
        boolean isAsync = node.getBooleanByTagName ("isAsync");
        int impact = node.getIntByTagName ("impact");
        int maxResponseTime = node.getIntByTagName ("maxResponseTime");

        DataDescriptor returns = null;
        DataDescriptor arguments[] = null;
        // The arguments array stays null, not empty, when there is no "arguments" element. With an
        // "arguments" element holding no dataDescriptor children, it becomes a zero-length array.
        XmlElementNode argumentNodes = node.getElementByTagName ("arguments");
        if (argumentNodes != null) {
            NodeList ddNodes = argumentNodes.getElementsByTagName ("dataDescriptor");
            if (ddNodes != null) {
                arguments = new DataDescriptor [ddNodes.getLength ()];
                for (int i=0;i<ddNodes.getLength ();i++)
                    arguments[i] = getDataDescriptor ((XmlElementNode)ddNodes.item (i));
            }
        }

        XmlElementNode returnNode = node.getElementByTagName ("returns");
        if (returnNode != null) {
            // Return types are tried in a fixed order: composite, then tabular, then plain
            // dataDescriptor. If "returns" holds none of these, getDataDescriptor receives null
            // and returns null.
            XmlElementNode cdd = returnNode.getElementByTagName ("compositeDataDescriptor");
            if (cdd != null)
                returns = getCompositeDataDescriptor (cdd);
            else {
                XmlElementNode tdd = returnNode.getElementByTagName ("tabularDataDescriptor");
                if (tdd != null)
                    returns = getTabularDataDescriptor (tdd);
                else {

                    XmlElementNode dd = returnNode.getElementByTagName ("dataDescriptor");
                    returns = getDataDescriptor (dd);
                }
            }
        }

        return (new MethodDescriptor (name, description, returns, arguments, isAsync, impact, maxResponseTime));
    }

    public Object getObject (XmlElementNode node) {
        NamedNodeMap nnm = node.getAttributes ();
        // The "class" attribute names the type that getValueAsObject should convert the element's
        // value to. Without that attribute the value is returned as null instead of being guessed.
        Node classNode = nnm.getNamedItem ("class");
        if (classNode == null)
            return (null);

        return (node.getValueAsObject (classNode.getNodeValue ()));
    }

    public DataDescriptor getDataDescriptor (XmlElementNode node) {
        if (node == null)
            return (null);

        String name = node.getStringByTagName ("name");
        String type = node.getStringByTagName ("type");
        String description = node.getStringByTagName ("description");

        Object defaultValue = null;
        Object lvcs[] = null;
        Object vcs[] = null;

        // A missing "default", "legalValueChoices" or "valueChoices" element leaves the matching
        // value null. That is different from an empty array, which only results when the element
        // exists but has no "element" children.
        XmlElementNode defaultNode = node.getElementByTagName ("default");
        if (defaultNode != null)
            defaultValue = getObject (defaultNode);

        XmlElementNode legalValueChoices = node.getElementByTagName ("legalValueChoices");
        if (legalValueChoices != null) {
            NodeList elements = legalValueChoices.getElementsByTagName ("element");
            lvcs = new Object[elements.getLength ()];
            for (int i=0;i<elements.getLength ();i++) {
                XmlElementNode n = (XmlElementNode)elements.item (i);
                Object o = getObject (n);
		lvcs[i] = o;
	    }
        }

        XmlElementNode valueChoices = node.getElementByTagName ("valueChoices");
        if (valueChoices != null) {
            NodeList elements = valueChoices.getElementsByTagName ("element");
            vcs = new Object[elements.getLength ()];
            for (int i=0;i<elements.getLength ();i++) {
                XmlElementNode n = (XmlElementNode) elements.item (i);
                vcs[i] = getObject (n);
            }
        }

        // getClassFor reports an unloadable type as IllegalArgumentException. That exception, and
        // any error thrown by the DataDescriptor constructor, is caught here, logged, and turned
        // into a null result.
        try {
            return (new DataDescriptor (name, getClassFor (type), description, defaultValue, lvcs, vcs));
        }
        catch (Exception e) {
            Log.error (CNAME, MsgId.MSG_ID_01, "MicroAgentDescriptorReader - Unable to read DataDescriptor.\n Exception: " + e);
        }
        return (null);
    }

    public CompositeDataDescriptor getCompositeDataDescriptor (XmlElementNode node) {
        XmlElementNode dd = node.getElementByTagName ("dataDescriptor");
        DataDescriptor dataDescriptor = getDataDescriptor (dd);
        DataDescriptor vcs[] = null;

        XmlElementNode elements = node.getElementByTagName ("elements");
        if (elements != null) {
            NodeList ddNodes = elements.getElementsByTagName ("dataDescriptor");
            if (ddNodes != null) {
                vcs = new DataDescriptor [ddNodes.getLength ()];
                for (int i=0;i<ddNodes.getLength ();i++) {
                    XmlElementNode n = (XmlElementNode)ddNodes.item (i);
                    vcs[i] = getDataDescriptor (n);
                }
            }
        }
        // The composite takes its name and description from its own nested dataDescriptor. Its
        // member descriptors come from the "elements" list.
        return (new CompositeDataDescriptor (dataDescriptor.getName (), dataDescriptor.getDescription (), vcs));
    }

    public TabularDataDescriptor getTabularDataDescriptor (XmlElementNode node) {
        XmlElementNode dd = node.getElementByTagName ("dataDescriptor");
        DataDescriptor dataDescriptor = getDataDescriptor (dd);
        DataDescriptor vcs[] = null;

        XmlElementNode elements = node.getElementByTagName ("elements");
        if (elements != null) {
            NodeList ddNodes = elements.getElementsByTagName ("dataDescriptor");
            if (ddNodes != null) {
                vcs = new DataDescriptor [ddNodes.getLength ()];
                for (int i=0;i<ddNodes.getLength ();i++) {
                    XmlElementNode n = (XmlElementNode)ddNodes.item (i);
                    vcs[i] = getDataDescriptor (n);
                }
            }
        }

        String indexNames = node.getStringByTagName ("columnIndexes");
        // The index list is split on every '[', ',' and ']' character. For example, "[a,b]" yields
        // {"a","b"}, and a missing columnIndexes element yields an empty array.
        String indexes[] = tokenize (indexNames, "[,]");
        return (new TabularDataDescriptor (dataDescriptor.getName (), dataDescriptor.getDescription (), vcs, indexes));
    }

    private Class getClassFor (String className) {
        Class c = null;
        try {
            // Array notation is reduced to its element type. For example, "java.lang.String[]"
            // loads java.lang.String, so the returned Class never represents an array type.
            int array = className.indexOf ("[]");
            if (array == -1)
                c = Class.forName (className);
            else {
                String name = className.substring (0, array);
                c = Class.forName (name);
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException (e.toString ());
        }

        return (c);
    }

    /**
     * The delim argument is a set of single delimiter characters, not a pattern. Empty tokens
     * between adjacent delimiters are dropped, so "a,,b" with delimiter "," gives {"a","b"}.
     */
    protected String[] tokenize (String input, String delim) {
        if (input == null)
            return (new String [] {});

        Vector v = new Vector ();
        StringTokenizer t = new StringTokenizer (input, delim);
        String cmd[] = null;

        try {
            while (t.hasMoreTokens ())
                v.addElement (t.nextToken ());

            cmd = new String[v.size ()];
            for (int i=0;i<cmd.length;i++)
                cmd[i] = (String)v.elementAt (i);
        }
        catch (Exception e) {}

        return (cmd);
    }
}
