package com.tibco.tibrv.config.internal;

import com.tibco.tibrv.config.FatalConfigurationException;
import com.tibco.tibrv.config.ParameterBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class prints a document using indentation.  It handles
 * elements, content, comments, processing instructions inside
 * the document element and the document type declaration.
 */
public class SaxWriter
  extends DefaultHandler
  implements LexicalHandler
{
  /**
   * The writer receiving the output, set by setOutput()
   */
  protected PrintWriter fOut ;

  /**
   * The current element depth, used for the indentation.
   */
  protected int fElementDepth ;

  /**
   * The indent size, default is 2
   */
  protected int spacesIndent = 2 ;

  /**
   * The whitespace for indentation
   */
  protected String tabs ;

  /**
   * Did receive a startElement() event
   */
  protected boolean terminateStart ;

  /**
   * Currently inside characters
   */
  protected boolean inCharacters ;

  /**
   * Constructs an indentation document handler.  The output
   * has to be set with setOutput() before use.
   */
  public SaxWriter()
  {
    // we initialize tabs with 1024 spaces of indentation
    StringBuffer        temp = new StringBuffer( 1024 ) ;
    // 128 blocks of 8 spaces make 1024. Indentation is a substring of this, so depth times
    // spacesIndent must stay at or below 1024 or substring throws. At the default of 2 that allows
    // 512 levels.
    for( int i = 0 ; i < 128 ; i ++ )
    {
      temp.append( "        " ) ;
    }
    tabs = temp.toString() ;
  }

  /**
   * Sets the number of spaces for an indentation
   */
  public void setSpacesIndent( int spacesIndent )
  {
    this.spacesIndent = spacesIndent ;
  }

  /**
   * Sets an output stream on which the indented content will be stored
   * using the specified encoding
   */
  public void setOutput( OutputStream out, String encoding )
  throws UnsupportedEncodingException
  {
    // A null encoding means UTF-8, matching the declaration written by startDocument.
    encoding = ( encoding == null ) ? "UTF-8" : encoding ;
    Writer                writer = new OutputStreamWriter( out, encoding ) ;
    fOut = new PrintWriter( writer ) ;
  }

  /**
   * Sets a writer on which the indented content will be stored
   */
  public void setOutput( Writer writer )
  {
    // An existing PrintWriter is used as is rather than wrapped again.
    fOut = ( writer instanceof PrintWriter )
      ? ( PrintWriter )writer
      : new PrintWriter( writer ) ;
  }

  /** Start document. */
  public void startDocument( )
  throws SAXException
  {
    fElementDepth = 0 ;
    terminateStart = false ;
    fOut.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" ) ;
    fOut.flush( ) ;
  }

  /** Resolves the rv DTD from the local package. */
  public InputSource resolveEntity( String publicId, String systemId )
  throws SAXException
  {
    // Only these two system ids map to the packaged rv.dtd. Returning null for any other id lets
    // the parser resolve it the default way.
    if( "http://www.tibco.com/dtd/rv".equals( systemId )
      || "http://www.rv.tibco.com/dtd/rv".equals( systemId ) )
    {
      try
      {
        InputStream       is = ParameterBase.locatePropertiesFile( "rv.dtd" ) ;
        if( is == null )
        {
          throw new FatalConfigurationException( "This software package is corrupted, files are missing or not valid." ) ;
        }
        return new InputSource( is ) ;
      }
      catch( FatalConfigurationException e )
      {
        new SAXException( e ) ;
        return null ;
      }
    }
    return null ;
  }

  /**
   * Processing instruction.
   *
   * @param target The processing instruction target.
   * @param data The processing instruction data, or null if
   *             none was supplied.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void processingInstruction( String target, String data )
  throws SAXException
  {
    // only print out the processing instruction
    // inside of the document element
    if( fElementDepth > 0 )
    {
      fOut.print( "<?" ) ;
      fOut.print( target ) ;
      if( data != null && data.length() > 0 )
      {
        fOut.print( ' ' ) ;
        fOut.print( data ) ;
      }
      fOut.print( "?>" ) ;
      fOut.flush( ) ;
    }
  }

  /**
   * Start element; the attributes are printed sorted by name.
   **/
  public void startElement( String namespaceURI,
    String localName,
    String qName,
    Attributes attributes )
    throws SAXException
  {
    // terminateStart means the previous start tag is still open ("<name attrs" without ">"). It is
    // closed here before the child is written.
    if( terminateStart )
    {
      fOut.print( ">\n" ) ;
    }
    fElementDepth ++ ;
    // Depth is raised first, so a start tag at depth d is indented by (d - 1) * spacesIndent
    // spaces, the same as its end tag.
    fOut.print( tabs.substring( 0,
      ( fElementDepth - 1 ) * spacesIndent ) ) ;
    fOut.print( '<' ) ;
    fOut.print( qName ) ;
    if( attributes != null )
    {
      Attributes          sortedAttributes = sortAttributes( attributes ) ;
      int nAttrs = sortedAttributes.getLength() ;
      for( int i = 0 ; i < nAttrs ; i ++ )
      {
        fOut.print( ' ' ) ;
        fOut.print( sortedAttributes.getQName( i ) ) ;
        fOut.print( "=\"" ) ;
        normalizeAndPrint( sortedAttributes.getValue( i ) ) ;
        fOut.print( '"' ) ;
      }
    }
    // The tag is left open so endElement can still turn an empty element into "<name ... />".
    terminateStart = true ;
    fOut.flush( ) ; // perhaps not that efficient
  }

  /** Characters. */
  public void characters( char ch[], int start, int length )
  throws SAXException
  {
    inCharacters = true ;
    // Text goes on its own line, indented one level deeper than its element.
    if( terminateStart )
    {
      fOut.print( ">\n" ) ;
      fOut.print( tabs.substring( 0,
        fElementDepth * spacesIndent ) ) ;
      terminateStart = false ;
    }
    String                s = new String( ch, start, length ) ;
    // get rid of the whitespace around line breaks
    s = RegexpWrapper.replaceAll( s, "\\s*(\r?\n)\\s*", "$1" ) ;
    // collapse consecutive line breaks into one
    s = RegexpWrapper.replaceAll( s, "(\r?\n)+", "$1" ) ;
    // indent the whole string
    if( s.length() != 0 )
    {
      // Example at depth 1 with indent 2: "  x\n   y  " becomes "  x\ny  " after the first step
      // and "  x\n  y  " here. Whitespace with no line break is kept.
      s = RegexpWrapper.replaceAll( s, "(\r?\n)+",
        "$1" + tabs.substring( 0, fElementDepth * spacesIndent ) ) ;
      normalizeAndPrint( s.toCharArray( ), 0, s.length() ) ;
      fOut.flush( ) ; // perhaps not that efficient
    }
  }

  /** Ignorable whitespace. */
  public void ignorableWhitespace( char ch[], int start, int length )
  throws SAXException
  {
    // Handled as text so the same trimming and indentation apply.
    characters( ch, start, length ) ;
  }

  /** End element. */
  public void endElement( String uri,
    String localName,
    String qName )
    throws SAXException
  {
    // Decremented first so the end tag lines up with its start tag.
    fElementDepth -- ;
    // After text, the end tag starts on a new line.
    if( inCharacters )
    {
      fOut.print( '\n' ) ;
      inCharacters = false ;
    }
    if( terminateStart )
    {
      fOut.print( " />" ) ;
      terminateStart = false ;
    }
    else
    {
      fOut.print( tabs.substring( 0, fElementDepth *
        spacesIndent ) ) ;
      fOut.print( "</" ) ;
      fOut.print( qName ) ;
      fOut.print( '>' ) ;
    }
    fOut.print( '\n' ) ;
    fOut.flush( ) ; // perhaps not that efficient
  }

  /** Prints a warning. */
  public void warning( SAXParseException e )
  throws SAXException
  {
    printError( "Warning", e ) ;
  }

  /** Prints an error. */
  public void error( SAXParseException e )
  throws SAXException
  {
    printError( "Error", e ) ;
  }

  /** Prints an fatalError. */
  public void fatalError( SAXParseException e )
  throws SAXException
  {
    printError( "Fatal Error", e ) ;
    // Only fatal errors stop the parse. Warnings and errors are printed and parsing goes on.
    throw e ;
  }

  /**
   * Prints the document type declaration
   */
  public void startDTD( String name, String publicId, String systemId )
  throws SAXException
  {
    // Only the name and system id are written; publicId is not printed.
    fOut.print( "<!DOCTYPE " ) ;
    fOut.print( name ) ;
    if( systemId != null )
    {
      fOut.print( " SYSTEM \"" ) ;
      fOut.print( systemId ) ;
      /* doctype is closed below this if */
    }
    fOut.print( "\">" ) ;
    fOut.print( '\n' ) ;
    fOut.flush( ) ; // perhaps not that efficient

  } // startDTD

  public void endDTD( ) throws SAXException
  {}

  public void startEntity( String name ) throws SAXException
  {}

  public void endEntity( String name ) throws SAXException
  {}

  public void startCDATA( ) throws SAXException
  {}

  public void endCDATA( ) throws SAXException
  {}

  public void comment( char[] ch, int start, int length )
  throws SAXException
  {
    // Closes a pending start tag even when the comment itself is dropped below.
    if( terminateStart )
    {
      fOut.print( ">\n" ) ;
      terminateStart = false ;
    }
    // only print out the comment
    // inside of the document element
    if( fElementDepth > 0 )
    {
      fOut.print( tabs.substring( 0,
        fElementDepth * spacesIndent ) ) ;
      fOut.print( "<!--" ) ;
      normalizeAndPrint( ch, start, length ) ;
      fOut.print( "-->" ) ;
      fOut.print( '\n' ) ;
      fOut.flush( ) ; // perhaps not that efficient
    }
  } // comment(char[],int,int)

  /**
   * Returns the attributes sorted by qualified name.
   **/
  protected Attributes sortAttributes( Attributes attrs )
  {
    // Names are sorted in String order of the qualified name, so upper case sorts before lower
    // case, e.g. "B" before "a". Type and value are looked up again by that name. Namespace URI
    // and local name are not kept.
    int len = ( attrs != null ) ? attrs.getLength() : 0 ;
    String                array[] = new String[len] ;
    for( int i = 0 ; i < len ; i ++ )
    {
      array[i] = attrs.getQName( i ) ;
    }
    Arrays.sort( array ) ;
    AttributesImpl        newAttrs = new AttributesImpl() ;
    for( int i = 0 ; i < array.length ; i ++ )
    {
      String              name = array[i] ;
      String              type = attrs.getType( name ) ;
      String              value = attrs.getValue( name ) ;
      newAttrs.addAttribute( null, null, name, type, value ) ;
    }
    return newAttrs ;
  } // sortAttributes(Attributes):Attributes

  /**
   * This method changes foo< into foo&lt;
   **/
  protected void normalizeAndPrint( String s )
  {
    // A null string prints nothing.
    int len = ( s != null ) ? s.length() : 0 ;
    for( int i = 0 ; i < len ; i ++ )
    {
      char              c = s.charAt( i ) ;
      normalizeAndPrint( c ) ;
    }
  } // normalizeAndPrint(String)

  /**
   * This method changes foo< into foo&lt;
   **/
  protected void normalizeAndPrint( char[] ch,
    int offset,
    int length )
  {
    for( int i = 0 ; i < length ; i ++ )
    {
      normalizeAndPrint( ch[offset + i] ) ;
    }
  } // normalizeAndPrint(char[],int,int)

  /**
   * Normalizes and print the given character.
   */
  protected void normalizeAndPrint( char c )
  {
    // Escapes <, >, & and the double quote, so the same routine serves attribute values. The
    // apostrophe is printed unchanged.
    switch( c )
    {
      case '<':
        {
          fOut.print( "&lt;" ) ;
          break ;
        }
      case '>':
        {
          fOut.print( "&gt;" ) ;
          break ;
        }
      case '&':
        {
          fOut.print( "&amp;" ) ;
          break ;
        }
      case '"':
        {
          fOut.print( "&quot;" ) ;
          break ;
        }
      default:
        {
          fOut.print( c ) ;
          break ;
        }
    }
  } // normalizeAndPrint(char)

  /** Prints the error message. */
  protected void printError( String type, SAXParseException ex )
  {
    System.err.print( "[" ) ;
    System.err.print( type ) ;
    System.err.print( "] " ) ;
    String                systemId = ex.getSystemId() ;
    if( systemId != null )
    {
      int                 index = systemId.lastIndexOf( '/' ) ;
      if( index != -1 )
      {
        // Only the last path segment of the system id is shown.
        systemId = systemId.substring( index + 1 ) ;
      }
      System.err.print( systemId ) ;
    }
    System.err.print( ':' ) ;
    System.err.print( ex.getLineNumber() ) ;
    System.err.print( ':' ) ;
    System.err.print( ex.getColumnNumber() ) ;
    System.err.print( ": " ) ;
    System.err.print( ex.getMessage() ) ;
    System.err.println( ) ;
    System.err.flush( ) ;
  } // printError(String,SAXParseException)

  /**
   * This method reads an XML document from the input stream and
   * writes it indented to the output stream passed
   * @param inStream the input parameter
   * @param outStream the output stream to write the content
   */
  public static void layoutStream( InputStream inStream, OutputStream outStream )
  {
    // Read the XML file using the validating SAX parser
    SAXParserFactory      factory = SAXParserFactory.newInstance( ) ;
    // Validation is on, so the input needs a DTD. rv documents get theirs from resolveEntity.
    factory.setValidating( true ) ;
    SaxWriter             handler = new SaxWriter( ) ;
    int                   spaces = 2 ;
    handler.setSpacesIndent( spaces ) ;
    // A null encoding means UTF-8, which every Java platform supports, so this catch is not
    // reached.
    try { handler.setOutput( outStream, null ) ; }
    catch( UnsupportedEncodingException ignore ) {}
    try
    {
      // create parser
      SAXParser           parser = factory.newSAXParser( ) ;
      XMLReader           reader = parser.getXMLReader( ) ;
      // Registers the handler for comment and DTD events, which a SAX content handler alone does
      // not receive.
      reader.setProperty(
        "http://xml.org/sax/properties/lexical-handler", handler ) ;
      // No exception reaches the caller; parse and I/O problems are reported on standard error.
      parser.parse( inStream, handler ) ;
    }
    catch( SAXException e )
    {
      System.err.println( "Error parsing document: " + e.getMessage() ) ;
    }
    catch( IOException e )
    {
      System.err.println( "Error displaying the result: " + e.getMessage() ) ;
    }
    catch( ParserConfigurationException e ) {}
    catch( Throwable e )
    {
      System.err.println( "Fatal error: " + e.getMessage() ) ;
    }
  }
}
