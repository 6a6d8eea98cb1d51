/*
 * Serializes tags and values into an in-memory byte buffer. Each start tag is written as <name>,
 * and a NUL character marks the end of a value or element, so the output has no closing tags.
 * Create it with createOutputWritter or over a caller's ByteArrayOutputStream, make the write
 * calls, then read the bytes with toByteArray.
 */
package COM.TIBCO.hawk.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writer that collects its output in a ByteArrayOutputStream.
 * End of a value or tag is marked with a NUL character.
 */

public class ChecksumWriter extends PrintWriter
{

  private static String tab = "\t";
  private ByteArrayOutputStream _baos;  

  public ChecksumWriter(ByteArrayOutputStream out)
  {
    super(out);
    // The same stream is kept so toByteArray can read everything the PrintWriter has passed down
    // to it.
    _baos = out;
  }

  @Override
  public void write(String outText)
  {
    super.write(outText);
    
  }
  
  public void writeText(String outText)
  {
    super.write(outText);
  }

  public void writeln(String outText)
  {
    super.write(outText);
  }

  public void writeStartTag(String tag)
  {
    super.write("<");
    super.write(tag);
    super.write(">"); 
  }

  public void writeStartTagWithAttribute(String tag, String attr, String value)
  {
    super.write("<");
    super.write(tag);
    writeNodeAttribute(attr, value);
    super.write(">"); 
  }

  public void writeEndTag(String tag)
  {
    // The tag name is not written, and one NUL closes the innermost element, so each start tag
    // takes one call here.
    super.write(Character.MIN_VALUE); 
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

  public void writeNodeValue(String tag, long value)
  {
    writeNodeValue(tag, ""+value, false);
  }

  public void writeNodeValue(String tag, byte[] value)
  {
    super.write("<");
    super.write(tag);
    super.write(">"); 
    // The bytes are decoded with the platform default charset and written as characters, not as
    // hex pairs.
    super.write(new String(value));
    super.write(Character.MIN_VALUE); 
  }

  public void writeNodeValue(String tag, String value)
  {
    writeNodeValue(tag, value, false);
  }

  public void writeNodeValue(String tag, String value, boolean isCData)
  {
    super.write("<");
    super.write(tag);
    super.write(">"); 
    // A null value yields <tag>, NUL, NUL, which differs from an empty string's <tag>, NUL.
    if (value != null)
	     super.write(value); 
    else
	     super.write((Character.MIN_VALUE));  
    super.write(Character.MIN_VALUE); 
  }
  
  public void writeNodeAttribute(String tag, String value)
  {
    // The attribute is written like a start tag followed by its raw value, with no NUL after it.
    // As a result, writeStartTagWithAttribute("a", "b", "c") produces <a<b>c>.
    super.write("<");
    super.write(tag);
    super.write(">"); 
    super.write(value);
  }
  
  public static ChecksumWriter createOutputWritter()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
    return new ChecksumWriter(baos);
  }

  public byte[] toByteArray()
  {
    // Flushing first pushes buffered characters into the stream; without it the returned array
    // could lack the most recent writes.
    flush();
    byte[] bs = _baos.toByteArray();
    return bs;
  }
  
  public void closeOutputWritter()
  {
    
    // Any IOException is ignored, so this method never throws one.
    try {
	     flush();
    	_baos.flush();
	     _baos.close();
    }
    catch (IOException ioe)
	   {
    }
  }
}
