package COM.TIBCO.hawk.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.io.Writer;

/**
 * 
 * <P>
 * Writes an XML document with tab indentation, providing helpers for start
 * tags, end tags, attributes and node values.
 * 
 */
public class XmlWriter extends PrintWriter
{

    /*
     *     Output string token definitions.
     */
    private static String tab = "\t";

    /*
     * Number of indentations in this node. Used only with the writing of the xml
     * file to increase readability by humans.
     */
    private int indent;

    /**
     * Creates a writer and outputs the xml definition line.
     * 
     * @param writer
     *            writer for the XML text.
     */
    public XmlWriter(Writer writer)
    {
        // Writes the declaration through writeln, so it is indented at level 0 and followed by a
        // newline.
        super(writer);
        indent = 0;
        writeln("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    }

    /**
     * Creates a writer and outputs the xml definition line.
     * 
     * @param out
     *            output stream for the XML text.
     */
    public XmlWriter(OutputStream out)
    {
        super(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        indent = 0;
        writeln("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    }

    /**
     * Creates a writer without outputting the xml definition line.
     * 
     * @param baos
     *            output stream for the XML text.
     */
    public XmlWriter(ByteArrayOutputStream baos)
    {
        // The constructor is chosen by the static argument type. An argument declared as
        // ByteArrayOutputStream gets no declaration line, while the same object passed as an
        // OutputStream gets one.
        super(baos);
        indent = 0;
    }

    /**
     * Output string to this XML file.
     * 
     * @param outStr
     *            output string to write to stream.
     */
    public void writeForSure(String outStr)
    {
        super.print(outStr);
    }

    /**
     * Prints a newline character to the output stream.
     */
    public void newLine()
    {
        // Always writes "\n", whatever the platform line separator.
        writeForSure("\n");
    }

    /**
     * Depending on the value of the "indent" attribute, this method will write
     * the tab/indent character into the stream, as many times as needed.
     */
    public void writeIndentation()
    {
        // A negative indent writes nothing.
        for (int i = 0; i < indent; i++)
            writeForSure(tab);
    }

    /**
     * Output trimmed string, preceded by the indentation, to this XML file.
     * 
     * @param outStr
     *            output string to write to stream.
     */
    public void writeString(String outStr)
    {
        // Trimming drops the caller's own spacing, so only indent decides the leading whitespace.
        // outStr must not be null.
        outStr = outStr.trim();
        writeIndentation();
        writeForSure(outStr);
    }

    /**
     * Output string to this XML file.
     * 
     * @param outStr
     *            output string to write to stream.
     */
    public void writeText(String outStr)
    {
        writeForSure(outStr);
    }

    /**
     * Output line to this XML file.
     * 
     * @param outStr
     *            line to write to stream.
     */
    public void writeln(String outStr)
    {
        writeString(outStr);
        newLine();
    }

    /**
     * Output an XML start tag node and update indentation.
     * 
     * @param tag
     *            output string of start tag node.
     */
    public void writeStartTag(String tag)
    {
        writeString("<" + tag + ">");
        incrementIndent();
        newLine();
    }

    /**
     * 
     * Output an empty XML tag node with an attribute.
     * 
     * @param tag
     *            output starting tag node.
     * @param attr
     *            value string of the start tag node.
     * @param value
     *            integer representing the value of the XML Node.
     */
    public void writeStartTagAndAttribute(String tag, String Attr, long value)
    {
        // Self-closing element, so the indent is unchanged and no writeEndTag must follow. At
        // indent 0, tag "a", Attr "n" and value 5 write <a n="5" /> and a newline. writeString
        // trims the space after "<a", and the attribute supplies its own spaces.
        writeString("<" + tag + " ");
        writeNodeAttribute(Attr, value);
        writeText("/>\n");
    }

    /**
     * Output an XML start tag node with an attribute and update indentation.
     * 
     * @param tag
     *            output starting tag node.
     * @param attr
     *            value string of the start tag node.
     * @param value
     *            integer representing the value of the XML Node.
     */
    public void writeStartTagWithAttribute(String tag, String Attr, long value)
    {
        // Leaves the element open and increments the indent, so it must be paired with
        // writeEndTag(tag).
        writeString("<" + tag + " ");
        writeNodeAttribute(Attr, value);
        writeText(">");
        incrementIndent();
        newLine();
    }

    /**
     * Output an empty XML tag node with an attribute.
     * 
     * @param tag
     *            output starting tag node.
     * @param attr
     *            value string of the start tag node.
     * @param value
     *            string representing the value of the XML Node.
     */
    public void writeStartTagAndAttribute(String tag, String Attr, String value)
    {
        writeString("<" + tag + " ");
        writeNodeAttribute(Attr, value);
        writeText("/>\n");
    }

    /**
     * Output an XML start tag node with an attribute and update indentation.
     * 
     * @param tag
     *            output starting tag node.
     * @param attr
     *            value string of the start tag node.
     * @param value
     *            string representing the value of the XML Node.
     */
    public void writeStartTagWithAttribute(String tag, String Attr, String value)
    {
        writeString("<" + tag + " ");
        writeNodeAttribute(Attr, value);
        writeText(">");
        incrementIndent();
        newLine();
    }

    /**
     * Output an XML end tag node and update indentation.
     * 
     * @param tag
     *            output string for the end tag node.
     */
    public void writeEndTag(String tag)
    {
        // Decrement before writing so the end tag lines up with its start tag, which was written
        // before the increment.
        decrementIndent();
        writeString("</" + tag + ">");
        newLine();
    }

    /**
     * Writes a complete one-line element whose value is always wrapped in CDATA, with the indent
     * unchanged. A null nodeValue is written as the text "null".
     */
    public void writeTagAttributeAndValue(String tag, String attr, String attrValue,
            String nodeValue)
    {
        writeString("<" + tag + " ");
        writeNodeAttribute(attr, attrValue);
        writeText(">");
        writeForSure("<![CDATA[" + String.valueOf(nodeValue).replace("]]>", "]]]]><![CDATA[>") + "]]>");
        writeText("</" + tag + ">\n");
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag node.
     * @param value
     *            object representing value of the node.
     */
    public void writeNodeValue(String tag, Object value, boolean isCData)
    {
        writeNodeValue(tag, value.toString(), isCData);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag node.
     * @param value
     *            a class representing the value of the Node.
     */
    public void writeNodeValue(String tag, Class value)
    {
        // A Class is written with its kind prefix, such as "class java.lang.String".
        writeNodeValue(tag, value + "", false);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag node.
     * @param value
     *            boolean representing the value of the XML Node.
     */
    public void writeNodeValue(String tag, boolean value)
    {
        writeNodeValue(tag, value + "", false);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag node.
     * @param value
     *            boolean representing the value of the XML Node.
     */
    public void writeNodeValue(String tag, boolean value, boolean isCData)
    {
        writeNodeValue(tag, value + "", isCData);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag Node.
     * @param value
     *            integer representing the value.
     */
    public void writeNodeValue(String tag, int value)
    {
        writeNodeValue(tag, value + "", false);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag Node.
     * @param value
     *            integer representing the value.
     */
    public void writeNodeValue(String tag, int value, boolean isCData)
    {
        writeNodeValue(tag, value + "", isCData);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag Node.
     * @param value
     *            integer representing the value of the node.
     */
    public void writeNodeValue(String tag, long value, boolean isCData)
    {
        writeNodeValue(tag, value + "", isCData);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag Node.
     * @param value
     *            integer representing the value of the node.
     */
    public void writeNodeValue(String tag, long value)
    {
        writeNodeValue(tag, value + "", false);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the XML tag Node.
     * @param value
     *            represents the binary values.
     */
    public void writeNodeValue(String tag, byte[] value)
    {
        writeString("<" + tag + ">");
        // toReadableString returns lowercase hex in quotes, and substring strips the quotes. For
        // {0x0A, (byte)0xFF}, "\"0aff\"" is written as 0aff. An empty array gives an empty
        // element. value must not be null.
        String outStr = new String(toReadableString(value));
        writeForSure(outStr.substring(1, outStr.length() - 1));
        writeForSure("</" + tag + ">\n");
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the Node tag.
     * @param value
     *            value string for the node.
     */
    public void writeNodeValue(String tag, String value)
    {
        writeNodeValue(tag, value, false);
    }

    /**
     * Output an XML node and its value.
     * 
     * @param tag
     *            output string for the Node tag.
     * @param value
     *            value string for the node.
     */
    public void writeNodeValue(String tag, String value, boolean isCData)
    {
        String outValue = null;
        writeString("<" + tag + ">");
        // Null and empty both produce an empty element; for tag "a" this gives "<a></a>".
        if (value != null && value.length() == 0)
            outValue = "";
        else
            outValue = value == null ? "" : value;
        // Without isCData the value is written escaped, on the same line as both tags.
        if (!isCData)
            writeForSure(escapeXml(outValue));
        else
            writeForSure("<![CDATA[" + outValue.replace("]]>", "]]]]><![CDATA[>") + "]]>");
        writeForSure("</" + tag + ">\n");
    }

    /**
     * Output an XML node and its attribute.
     * 
     * @param tag
     *            output string for the Start tag.
     * @param value
     *            value string for the node's attribute.
     */
    public void writeNodeAttribute(String tag, String value)
    {
        // Writes a space on both sides of the name="value" pair. The value is written escaped,
        // and a null String writes "null".
        writeForSure(" " + tag + "=\"" + escapeXml(String.valueOf(value)) + "\" ");
    }

    /**
     * Output an XML node and its attribute.
     * 
     * @param tag
     *            output string for the Start tag.
     * @param value
     *            value string for the node's attribute.
     */
    public void writeNodeAttribute(String tag, long value)
    {
        writeForSure(" " + tag + "=\"" + value + "\" ");
    }

    /**
     * Increment the value of the indent attribute by 1.
     */
    public void incrementIndent()
    {
        indent++;
    }

    /**
     * Decrement the value of the indent attribute by 1.
     */
    public void decrementIndent()
    {
        indent--;
    }

    public static String escapeXml(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The FileOutputStream is passed as an OutputStream, so the declaration line is written first.
     */
    public static XmlWriter createOutputWritter(String filename) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(filename);
        return new XmlWriter(fos);
    }

    public void closeOutputWritter()
    {
        flush();
        // close also closes the underlying stream or file.
        close();
    }

    /**
     * Lowercase hex digits, indexed by nibble value 0..15.
     */
    final static char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f' };

    public static void toReadableString(byte byteToConvert, char[] buffer, int charPos)
    {
        // The byte is sign-extended, but only its low 8 bits reach the digits, so (byte)0xFF gives
        // "ff" and 0x0A gives "0a". Writes buffer[charPos] and buffer[charPos+1].
        int i = byteToConvert;
        buffer[charPos + 1] = digits[i & 0xF];
        i >>>= 4;
        buffer[charPos + 0] = digits[i & 0xF];
    }

    public static String toReadableString(byte[] bytes)
    {
        // Two characters per byte plus the opening and closing quotes, so 3 bytes need 8
        // characters.
        char[] chars = new char[bytes.length * 2 + 2];
        chars[0] = '"';
        int charPos =1;
        for (int i = 0; i < bytes.length; i++) {
            toReadableString(bytes[i], chars, charPos);
            charPos+=2;
        }
        chars[charPos] = '"';
        return new String(chars);
    }
}
