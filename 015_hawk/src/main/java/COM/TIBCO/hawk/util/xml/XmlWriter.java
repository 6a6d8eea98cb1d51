/*
 * Writes indented XML through PrintWriter. Start-tag methods print the tag on a tab-indented line
 * and raise the indent level, writeEndTag lowers the level before printing the closing tag, and
 * the leaf methods print a whole <tag>value</tag> line, with the value escaped or wrapped in
 * CDATA. The indent counter is the only state, so start and end tags must be called in matching
 * pairs for the layout to line up. The Writer and OutputStream constructors emit the XML
 * declaration first; the ByteArrayOutputStream constructor does not.
 */
package COM.TIBCO.hawk.util.xml;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes indented XML output.
 */

public class XmlWriter extends PrintWriter
{

  private static String tab = "\t";
  private int indent=0;

  public XmlWriter(Writer writer)
  {
    super(writer);
    writeln("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
  }

  public XmlWriter(OutputStream out)
  {
    // The text is encoded as UTF-8 whatever the platform default is, which matches the declaration
    // written next.
    super(new BufferedWriter(new OutputStreamWriter(out, Charset.forName("UTF-8"))));
    writeln("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
  }

  public XmlWriter(ByteArrayOutputStream baos)
  {
    // Java picks this constructor for any ByteArrayOutputStream argument, so output to a byte
    // array starts without an XML declaration and uses the platform default charset.
    super(baos);
  }
  public void writeForSure(String outText)
  {
    super.print(outText);
  }
  public void newLine()
  {
    writeForSure("\n");
  }

  public void writeIndentation()
  {
    // A negative indent, which extra writeEndTag calls produce, writes no tabs.
    for (int i=0; i < indent; i++)
    {
      writeForSure(XmlWriter.tab);
    }
  }

  public void writeString(String outText)
  {
    //Prunes beginning and ending whitespace before printing
    outText = outText.trim();
    writeIndentation();
    writeForSure(outText);
  }

  public void writeText(String outText)
  {
    writeForSure(outText);
  }

  public void writeln(String outText)
  {
    writeString(outText);
    newLine();
  }

  public void writeStartTag(String tag)
  {
    writeString("<"+tag+">");
    incrementIndent();
    newLine();
  }

  public void writeStartTagAndAttribute(String tag, String attr, long value)
  {
    writeString("<"+tag+" ");
    writeNodeAttribute(attr, value);
    writeText("/>\n");
  }

  public void writeStartTagWithAttribute(String tag, String attr, long value)
  {
    writeString("<"+tag+" ");
    writeNodeAttribute(attr, value);
    writeText(">");
    incrementIndent();
    newLine();
  }


  public void writeStartTagAndAttribute(String tag, String attr, String value)
  {
    writeString("<"+tag+" ");
    writeNodeAttribute(attr, value);
    writeText("/>\n");
  }

  public void writeStartTagWithAttribute(String tag, String attr, String value)
  {
    writeString("<"+tag+" ");
    writeNodeAttribute(attr, value);
    writeText(">");
    incrementIndent();
    newLine();
  }


  public void writeEndTag(String tag)
  {
    decrementIndent();
    writeString("</"+tag+">");
    newLine();
  }

  public void writeTagAttributeAndValue(String tag, String attr, String attrValue, String nodeValue)
  {
    writeString("<"+tag+" ");
    writeNodeAttribute(attr, attrValue);
    writeText(">");
    // Splitting "]]>" across two CDATA sections keeps the output well formed: "a]]>b" becomes
    // <![CDATA[a]]]]><![CDATA[>b]]>. String.valueOf turns a null value into the text null.
    writeForSure("<![CDATA[" + String.valueOf(nodeValue).replace("]]>", "]]]]><![CDATA[>") + "]]>");
    writeText("</"+tag+">\n");
  }

  public void writeNodeValue(String tag, Object value, boolean isCData)
  {
    writeNodeValue(tag, value.toString(), isCData);
  }

  public void writeNodeValue(String tag, Class value)
  {
    writeNodeValue(tag, ""+value, false);
  }

  public void writeNodeValue(String tag, boolean value)
  {
    writeNodeValue(tag, ""+value, false);
  }

  public void writeNodeValue(String tag, boolean value, boolean isCData)
  {
    writeNodeValue(tag, ""+value, isCData);
  }

  public void writeNodeValue(String tag, int value)
  {
    writeNodeValue(tag, ""+value, false);
  }

  public void writeNodeValue(String tag, int value, boolean isCData)
  {
    writeNodeValue(tag, ""+value, isCData);
  }

  public void writeNodeValue(String tag, long value, boolean isCData)
  {
     writeNodeValue(tag, ""+value, isCData);
  }

  public void writeNodeValue(String tag, long value)
  {
    writeNodeValue(tag, ""+value, false);
  }

  public void writeNodeValue(String tag, byte[] value)
  {
    writeString("<"+tag+">");
	  String outString = new String(toReadableString(value));
	  // This strips the quotes that toReadableString adds, so the bytes {0x0a, 0xff} are written
	  // as 0aff. An empty array writes an empty element.
	  writeForSure(outString.substring(1, outString.length()-1));
    writeForSure("</"+tag+">\n");
  }


  public void writeNodeValue(String tag, String value)
  {
      writeNodeValue(tag, value, false);
  }

  public void writeNodeValue(String tag, String value, boolean isCData)
  {
    writeString("<"+tag+">");


    String outValue;
    if (value != null && value.length() == 0)
    {
      outValue = "";
    }
    else if (value == null )
      outValue = "";
    else
      outValue = value;

    // Plain text is escaped, while isCData applies the same "]]>" split as
    // writeTagAttributeAndValue. A null or empty value writes an empty element either way.
    if (!isCData)
	     writeForSure(escapeXml(outValue));
    else
      writeForSure("<![CDATA[" + outValue.replace("]]>", "]]]]><![CDATA[>") + "]]>");

    writeForSure("</"+tag+">\n");
  }

  public void writeNodeAttribute(String tag, String value)
  {
    // String.valueOf writes a null value as the text null. The padding spaces leave an extra space
    // before the following > or />.
    writeForSure(" "+tag+"=\""+escapeXml(String.valueOf(value))+"\" ");
  }

  public void writeNodeAttribute(String tag, long value)
  {
    writeForSure(" "+tag+"=\""+value+"\" ");
  }

  public void incrementIndent()
  {
    indent++;
  }

  public  void decrementIndent()
  {
    indent--;
  }

  private static String escapeXml(String s)
  {
    // Ampersands are replaced first so that the & in the entities added afterwards is not escaped
    // a second time. Apostrophes are left unchanged.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static XmlWriter createOutputWritter(String filename) throws IOException
  {
    FileOutputStream fos = new FileOutputStream(filename);
    // This goes through the OutputStream constructor, so the file gets the UTF-8 declaration and
    // encoding.
    return new XmlWriter(fos);
  }

  public void closeOutputWritter()
  {
    flush();
    close();
  }

  //Hex digits used to convert each byte to a two character string.
  static final char[] digits = {
    '0' , '1' , '2' , '3' , '4' , '5' ,
    '6' , '7' , '8' , '9' , 'a' , 'b' ,
    'c' , 'd' , 'e' , 'f'
    };
  public static void toReadableString(byte byteToConvert, char[] buffer,
				      int charPos)
  {
    // The byte is sign-extended to an int, but only its low eight bits reach the output. The low
    // nibble is written second, then the value is shifted and the next nibble is written first, so
    // 0xAB (-85) gives "ab".
    int     i = byteToConvert;
    buffer[charPos + 1] = digits[i & 0xF];
    i >>>= 4;
    buffer[charPos + 0] = digits[i & 0xF];
  }

  //Returns the bytes as hex digits enclosed in double quotes.
  public static String toReadableString(byte[] bytes)
  {
    // Each byte takes two hex characters, plus one opening and one closing quote, so 3 bytes need
    // 8 chars.
    char[] chars = new char[bytes.length*2+2];
    chars[0] = '"';
    int charPos = 1;
    for (int i=0; i<bytes.length; i++)
    {
      toReadableString(bytes[i], chars, charPos);
      charPos+=2;
    }
    chars[charPos] = '"';
    String readableString = new String(chars);
    return readableString;
  }

}
