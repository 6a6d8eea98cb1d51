/*
 * Serializes a micro agent descriptor to XML as a string, as a stream or as a ".hmd" file in a
 * folder. The constructor copies the given descriptor's name, display name, description and method
 * descriptors into the superclass, so the getters used while writing return them. Each entry point
 * opens a MicroAgentDescriptor element and calls toXML(XmlWriter). That call walks each method,
 * then its argument and return descriptors, and picks the composite, tabular or plain data writer
 * for each one. Defaults, choices and column arrays end up as text elements.
 */
package COM.TIBCO.hawk.config.rbengine.util;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class MicroAgentDescriptorWriter extends MicroAgentDescriptor {

    public static String CNAME = MicroAgentDescriptorWriter.class.getName();

    /**
     * Kept only for saveToPath, which reads the display name from it; every toXML method reads
     * through the inherited getters instead.
     */
    MicroAgentDescriptor mad;

    public MicroAgentDescriptorWriter(MicroAgentDescriptor mad) {
        // The descriptor must be non-null, because its getters run inside the super call before
        // the field is set.
        super(mad.getName(), mad.getDisplayName(), mad.getDescription(), mad.getMethodDescriptors());
        this.mad = mad;
    }

    /**
     * Creates a file with this descriptor 
     * @param path - the path of the folder of the stored descriptor
     */
    public void saveToPath(String path) throws IOException, ClassNotFoundException {
        /**
         * Get the file name from the display name
         */
        try {
            // These three replacements turn ':', '/' and '\' into '_' so the display name becomes
            // one file name component. For example, "Self:Agent/x" gives path + separator +
            // "Self_Agent_x.hmd". All other characters are left as they are.
            String displayName = mad.getDisplayName().replace(':', '_');
            displayName = displayName.replace('/', '_');
            displayName = displayName.replace('\\', '_');
            String fileName = path + File.separator + displayName + ".hmd";

            // An existing file with the same name is truncated and overwritten.
            FileOutputStream fos = new FileOutputStream(fileName);
            XmlWriter xmlWriter = new XmlWriter(fos);
            xmlWriter.writeStartTag("MicroAgentDescriptor");
            toXML(xmlWriter);
            xmlWriter.writeEndTag("MicroAgentDescriptor");
            // The XmlWriter is closed before the underlying file stream.
            xmlWriter.closeOutputWritter();
            fos.close();
        } catch (IOException e) {
            // Both catch blocks rethrow the same exception unchanged, so callers see exactly what
            // the body threw.
            throw e;
        } catch (ClassNotFoundException cnfe) {
            throw cnfe;
        }
    }

    /**
     * Returns the whole document as text; on an IOException it returns that exception's message in
     * place of the XML.
     */
    protected String toXML() throws IOException {
        byte[] dataXML;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            toXML(baos);
            baos.flush();
            dataXML = baos.toByteArray();
            baos.close();
            baos = null;

		} catch (IOException ioe) {
            return ioe.getMessage();
        }
		// The bytes are decoded with the platform default charset.
		return new String (dataXML);
    }

    /**
     * Any failure, including ClassNotFoundException, is rethrown as an IOException that carries
     * only the original message.
     */
    protected void toXML(OutputStream outStream) throws IOException {
        try {
            XmlWriter xmlWriter = new XmlWriter(outStream);
            xmlWriter.writeStartTag("MicroAgentDescriptor");
            toXML(xmlWriter);
            xmlWriter.writeEndTag("MicroAgentDescriptor");
            xmlWriter.closeOutputWritter();
		} catch (Exception ioe) {
            throw new IOException(ioe.getMessage());
        }
    }

    /**
     * @param out the writer to save the MAD in XML format
     */
    public void toXML(XmlWriter out) throws ClassNotFoundException, IOException {
        out.writeNodeValue("name", getName(), true);
        out.writeNodeValue("displayName", getDisplayName(), false);
        out.writeNodeValue("description", getDescription());
        // A null method array writes no methodDescriptor elements, and null entries are skipped.
        MethodDescriptor[] methods = getMethodDescriptors();
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                MethodDescriptor md = methods[i];
                if (md != null) {
                    toXML(out, md);
                }
            }
        }
    }

    /**
     * @param out the writer to save the method in XML format
     */
    public void toXML(XmlWriter out, MethodDescriptor md) throws ClassNotFoundException, IOException {
        out.writeStartTag("methodDescriptor");
        out.writeNodeValue("name", md.getName(), true);
        out.writeNodeValue("description", md.getDescription(), false);
        out.writeNodeValue("isAsync", md.isAsync());
        out.writeNodeValue("impact", md.getImpact());
        out.writeNodeValue("maxResponseTime", md.getMaxResponseTime());
        DataDescriptor[] arguments = md.getArgumentDescriptors();
        if (arguments != null) {
            // The count is the full array length, null entries included; for example, three slots
            // with one null give count 3 but only two child elements.
            out.writeStartTagWithAttribute("arguments", "count", arguments.length);
            for (int i = 0; i < arguments.length; i++) {
                DataDescriptor dd = arguments[i];
                if (dd != null) {
                    // Subtypes are tested before the plain DataDescriptor fallback, so each
                    // argument goes to its most specific writer.
                    if (dd instanceof CompositeDataDescriptor) {
                        toXML(out, (CompositeDataDescriptor)dd);
                    } else if (dd instanceof TabularDataDescriptor) {
                        toXML(out, (TabularDataDescriptor)dd);
                    } else {
                        toXML(out, dd);
                    }
                }
            }
            out.writeEndTag("arguments");
        } else {
            // With no argument array, an arguments element with count 0 is written and no end tag
            // follows here.
            out.writeStartTagAndAttribute("arguments", "count", 0L);
        }
        DataDescriptor rd = md.getReturnDescriptor();
        if (rd != null) {
            out.writeStartTag("returns");
            String type = rd.getType();
            // The return value is dispatched on its type string, not with instanceof. A descriptor
            // whose type names CompositeData or TabularData must really be of the matching
            // descriptor class, or the cast throws ClassCastException.
            if (type.equals(CompositeData.class.getName())) {
            	toXML(out, (CompositeDataDescriptor)rd);
            } else {
            	if (type.equals(TabularData.class.getName())) {
            		toXML(out, (TabularDataDescriptor)rd);
            	} else {
            		toXML(out, rd);
            	}
            }
            out.writeEndTag("returns");
        }
        out.writeEndTag("methodDescriptor");
    }

    /**
     * Writes the runtime class name as an attribute and toString() as text; for example, Integer 5
     * gives class "java.lang.Integer" and value "5". The object must be non-null.
     */
    public void toXML(XmlWriter out, String tag, Object o) throws ClassNotFoundException, IOException {
        out.writeTagAttributeAndValue(tag, "class", o.getClass().getName(), o.toString());
    }

    /**
     * @param out the writer to save the data in XML format
     */
    public void toXML(XmlWriter out, DataDescriptor dd) throws ClassNotFoundException, IOException {
        // Composite and tabular writers call this too, so their output nests a full dataDescriptor
        // element inside their own element.
        out.writeStartTag("dataDescriptor");
        out.writeNodeValue("name", dd.getName(), true);
        out.writeNodeValue("type", dd.getType(), true);
        out.writeNodeValue("description", dd.getDescription(), false);
        out.writeNodeValue("isOpenData", dd.isOpenData(), false);
        Object defaultValue = dd.getDefault();
        if (defaultValue != null) {
            toXML(out, "default", defaultValue);
        }
        // Legal value choices and value choices follow the same pattern as arguments: the count
        // includes null slots, and a null array writes a count of 0.
        Object[] lvcs = dd.getLegalValueChoices();
        if (lvcs != null) {
            out.writeStartTagWithAttribute("legalValueChoices", "count", lvcs.length);
            for (int i = 0; i < lvcs.length; i++) {
                if (lvcs[i] != null) {
                    toXML(out, "element", lvcs[i]);
                }
            }
            out.writeEndTag("legalValueChoices");
        } else {
            out.writeStartTagAndAttribute("legalValueChoices", "count", 0L);
        }
        Object[] vcs = dd.getValueChoices();
        if (vcs != null) {
            out.writeStartTagWithAttribute("valueChoices", "count", vcs.length);
            for (int i = 0; i < vcs.length; i++) {
                if (vcs[i] != null) {
                    toXML(out, "element", vcs[i]);
                }
            }
            out.writeEndTag("valueChoices");
        } else {
            out.writeStartTagAndAttribute("valueChoices", "count", 0L);
        }
        out.writeEndTag("dataDescriptor");
    }

    /**
     * @param out the writer to save the compositeData in XML format
     */
    public void toXML(XmlWriter out, CompositeDataDescriptor cdd) throws ClassNotFoundException, IOException {
        out.writeStartTag("compositeDataDescriptor");
        // The cast selects the plain DataDescriptor overload; without it the call would resolve to
        // this same method and recurse without end.
        toXML(out, (DataDescriptor)cdd);
        out.writeStartTag("elements");
        DataDescriptor[] elementDescriptors = cdd.getElementDescriptors();
        // The element array must be non-null. Each element is written with the plain overload
        // because its static type is DataDescriptor, so nested composite or tabular details are
        // not written.
        for (int j = 0; j < elementDescriptors.length; j++) {
            toXML(out, elementDescriptors[j]);
        }
        out.writeEndTag("elements");
        out.writeEndTag("compositeDataDescriptor");
    }

    /**
     * @param out the writer to save the tabularData in XML format
     */
    public void toXML(XmlWriter out, TabularDataDescriptor tdd) throws ClassNotFoundException, IOException {
        out.writeStartTag("tabularDataDescriptor");
        // The cast selects the plain overload here as well, avoiding recursion into this method.
        toXML(out, (DataDescriptor)tdd);
        out.writeStartTag("elements");
        DataDescriptor[] elementDescriptors = tdd.getElementDescriptors();
        for (int j = 0; j < elementDescriptors.length; j++) {
            toXML(out, elementDescriptors[j]);
        }
        out.writeEndTag("elements");
        // Each column array is written as one bracketed text value through the String[] overload.
        toXML(out, "columnNames", tdd.getColumnNames());
        toXML(out, "columnTypes", tdd.getColumnTypes());
        toXML(out, "columnIndexes", tdd.getIndexNames());
        out.writeEndTag("tabularDataDescriptor");
    }

    /**
     * @param out the writer to save the String[] in XML format
     */
    public void toXML(XmlWriter out, String tag, String[] values) {
        // For example, {"a","b"} gives "[a, b]". An empty array gives just "[", because the
        // closing bracket is only added inside the loop. A null array throws NullPointerException.
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (int j = 0; j < values.length; j++) {
            buf.append(values[j] + (j == values.length - 1? "]":", "));
        }
        out.writeNodeValue(tag, buf.toString(), false);
    }

}
