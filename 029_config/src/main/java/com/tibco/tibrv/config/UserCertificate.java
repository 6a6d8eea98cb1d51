package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.HtmlCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * A certificate granted to a user of a secure daemon, known by its id.
 */
public class UserCertificate
{
  User                    parent ;
  private int             id ;

  /**
   * The id is the daemon's numeric id, matched below as its decimal string.
   */
  UserCertificate( User parent, int id )
  {
    this.parent = parent ;
    this.id = id ;
  }

  public int getId()
  {
    return this.id ;
  }

  /**
   * Fetches the PEM text of this certificate; null when the daemon no longer lists it.
   */
  public String getText( )
  throws ConfigurationException
  {
    // The daemon is asked again on every call, so repeated calls cost one request each.
    Map                   parameters = new HashMap() ;
    parameters.put( "USERNAME", parent.getUsername() ) ;
    PageParser            pr = parent.parent.parent.requestHandler.submitRequest( "User Certificates", parameters ) ;
    pr.nextPattern( ) ;
    Map                   map ;
    while( ( map = pr.retrieveNextTokens() ) != null )
    {
      if( String.valueOf( id ).equals( map.get( "id" ) ) )
      {
        return (String)map.get( "text" ) ;
      }
    }
    return null ;
  }

  public String toXml() throws ConfigurationException
  {
    StringBuffer          ret = new StringBuffer( ) ;
    // A certificate the daemon no longer lists gives an empty PEM-data element, not an error.
    String                text = getText() ;
    ret.append( "<certificate><PEM-data>" ) ;
    if( text != null )
    {
      ret.append( HtmlCodec.htmlEncode( text ) ) ;
    }
    ret.append( "</PEM-data></certificate>" ) ;
    return ret.toString() ;
  }
}
