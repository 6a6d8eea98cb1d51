package COM.TIBCO.hawk.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a compact tag stream into a byte array, not readable XML. End tags and value terminators
 * are a single U+0000 character, and nothing is indented or separated by newlines.
 */
public class ChecksumWriter extends PrintWriter
{
    /*
     *   Output string token definitions.
     */
    private  static String tab = "\t";
    /*
     *   External output stream containing the XML document. 
     */
    private ByteArrayOutputStream  _baos;                 

    /**
     *   Creates a writer on the given byte array stream.
     *
     *   @param  out output stream for the XML text.
     */
    public ChecksumWriter(ByteArrayOutputStream  out)
    {
        // PrintWriter buffers characters and encodes them with the platform default charset, so
        // bytes reach _baos only after a flush.
        super(out);
        _baos = out; 
    }  
    /**
     *   Output string to this XML file.
     *
     *   @param outStr  output string to write to stream.
     */
    @Override
      public void write(String outStr)
    {               
        super.write(outStr);
    }
    /**
     *   Output string to this XML file.
     * 
     *   @param outStr  output string to write to stream.
     */
    public void writeText(String outStr)
    {               
        super.write(outStr);
    }
    /**
     *   Output line to this XML file.
     * 
     *   @param outStr line to write to stream.
     */
    public void writeln(String outStr)
    {               
        super.write(outStr);
    }

    /**
     *   Output an XML start tag node.
     * 
     *   @param tag  output string of start tag node.
     */
    public void writeStartTag(String tag)
    {   
        super.write("<");        
        super.write(tag);  
        super.write(">");            
    }    
     /**
     *   Output an XML start tag node with an attribute.
     * 
     *   @param tag    output starting tag node.
     *   @param value  attibute of the start tag node.
     */
    public void writeStartTagWithAttribute(String tag, String Attr, String value)
    {   
        super.write("<");        
        super.write(tag);     
        writeNodeAttribute(Attr, value);    
        super.write( ">");            
    }    
       /**
     *   Output an XML end tag node as a single zero character.
     * 
     *   @param tag output string for the end tag node.
     */
    public void writeEndTag(String tag)
    {   
        // The tag argument is ignored. Every end tag produces the same one-character marker, so
        // only the start tag carries the name.
        super.write(0);                  
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag   output string for the XML tag node.
     *   @param value object representing value of the node.
     */ 
    public void writeNodeValue(String tag, Object value, boolean isCData)
    {
        // value must not be null, because toString is called on it directly.
        writeNodeValue(tag, value.toString(), isCData);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag   output string for the XML tag node.
     *   @param value a class representing the value of the Node.
     */
    public void writeNodeValue(String tag, Class value)
    {
        // Class.toString adds a kind prefix, so String.class gives "class java.lang.String". A
        // null Class gives "null".
        writeNodeValue(tag, value + "", false);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag   output string for the XML tag node.
     *   @param value boolean representing the value of the XML Node.
     */
    public void writeNodeValue(String tag, boolean value)
    {
        writeNodeValue(tag, value + "", false);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag   output string for the XML tag node.
     *   @param value boolean representing the value of the XML Node.
     */
    public void writeNodeValue(String tag, boolean value, boolean isCData)
    {
        writeNodeValue(tag, value + "", isCData);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the XML tag Node.
     *   @param value   integer representing the value.
     */
    public void writeNodeValue(String tag, int value)
    {
        writeNodeValue(tag, value + "", false);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the XML tag Node.
     *   @param value   integer representing the value.
     */
    public void writeNodeValue(String tag, int value, boolean isCData)
    {
        writeNodeValue(tag, value + "", isCData);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the XML tag Node.
     *   @param value   integer representing the value of the node.
     */
    public void writeNodeValue(String tag, long value)
    {
        writeNodeValue(tag, value + "", false);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the XML tag Node.
     *   @param value   represents the binary values.
     */
    public void writeNodeValue(String tag, byte[] value)
    {
        super.write("<");        
        super.write(tag);            
        super.write(">");            
        // The bytes are decoded with the platform default charset, not written as hex.
        String outStr = new String(value);
        super.write(outStr);                         
        super.write(0);   
    }

    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the Node tag.
     *   @param value   value string for the node.
     */
    public void writeNodeValue(String tag, String value)
    {
        writeNodeValue(tag, value, false);
    }
    /**
     *   Output an XML node and its value.
     * 
     *   @param tag     output string for the Node tag.
     *   @param value   value string for the node.
     */
    public void writeNodeValue(String tag, String value, boolean isCData)
    {
        super.write("<");        
        super.write(tag);                        
        super.write(">"); 
        // A null value writes a zero character in place of text, so null and empty produce
        // different bytes. For tag "a", null gives "<a>" plus two U+0000, and "" gives "<a>" plus
        // one. The isCData flag has no effect here.
        if (value != null) 
            super.write(value);   
        else
            super.write(0);
        super.write(0); 
    }
    /**
     *   Output an XML node and its attribute.
     * 
     *   @param tag     output string for the Start tag.
     *   @param value   value string for the node's attribute.
     */
    public void writeNodeAttribute(String tag, String value)
    {
        // Written as a "<tag>" marker directly followed by the value, with no closing marker.
        super.write("<");        
        super.write(tag);                        
        super.write(">");              
        super.write(value); 
    }


    /**
     * Each call gets its own empty buffer.
     */
    public static  ChecksumWriter createOutputWritter()
    {
        ByteArrayOutputStream  baos = new ByteArrayOutputStream ();
        return new ChecksumWriter(baos);
    }
    public  byte[] toByteArray()
    {
        // Flush first so that characters still held in the PrintWriter buffer are encoded into
        // _baos before it is copied.
        flush();
        return _baos.toByteArray();
    }
    public  void closeOutputWritter()
    {
        try
        {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // bytes after this call.
            flush();
            _baos.flush();
            _baos.close();
        } catch (IOException e)
        {                        
        }
    }
}
