/*
 * Converts between plain text and entity-escaped text. htmlEncode escapes the characters that
 * break markup or double-quoted attributes. htmlDecode turns the entities matched by ENTITY back
 * into characters. Both return null for null input.
 */
package com.tibco.tibrv.config.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes text for HTML pages and XML attributes, and decodes the entities found in pages.
 */
public final class HtmlCodec
{
  /**
   * Only these named entities and decimal or hex numeric references are recognized; any other
   * entity is left as written.
   */
  private static final Pattern ENTITY = Pattern.compile( "&(#x[0-9a-fA-F]+|#\\d+|amp|lt|gt|quot|apos|nbsp);" ) ;

  public static String htmlEncode( String in )
  {
    if( in == null )
    {
      return null ;
    }
    StringBuffer          buf = new StringBuffer( in.length() ) ;
    for( int i = 0 ; i < in.length() ; i ++ )
    {
      char                c = in.charAt( i ) ;
      switch( c )
      {
        case '&' : buf.append( "&amp;" ) ; break ;
        case '<' : buf.append( "&lt;" ) ; break ;
        case '>' : buf.append( "&gt;" ) ; break ;
        case '"' : buf.append( "&quot;" ) ; break ;
        // A newline becomes a numeric reference so it survives inside attribute values; the
        // apostrophe is not escaped, so the output is meant for double-quoted attributes.
        case '\n' : buf.append( "&#10;" ) ; break ;
        default : buf.append( c ) ;
      }
    }
    return buf.toString() ;
  }

  public static String htmlDecode( String in )
  {
    if( in == null )
    {
      return null ;
    }
    Matcher               m = ENTITY.matcher( in ) ;
    StringBuffer          buf = new StringBuffer( in.length() ) ;
    while( m.find() )
    {
      String              e = m.group( 1 ) ;
      String              r ;
      // A numeric reference becomes a single char; for example "&#x41;" and "&#65;" both decode to
      // "A".
      if( e.startsWith( "#x" ) ) r = String.valueOf( ( char )Integer.parseInt( e.substring( 2 ), 16 ) ) ;
      else if( e.startsWith( "#" ) ) r = String.valueOf( ( char )Integer.parseInt( e.substring( 1 ) ) ) ;
      else if( e.equals( "amp" ) ) r = "&" ;
      else if( e.equals( "lt" ) ) r = "<" ;
      else if( e.equals( "gt" ) ) r = ">" ;
      else if( e.equals( "quot" ) ) r = "\"" ;
      else if( e.equals( "apos" ) ) r = "'" ;
      else r = " " ;
      // quoteReplacement stops a decoded "$" or backslash from being read as a group reference by
      // appendReplacement.
      m.appendReplacement( buf, Matcher.quoteReplacement( r ) ) ;
    }
    m.appendTail( buf ) ;
    return buf.toString() ;
  }
}
