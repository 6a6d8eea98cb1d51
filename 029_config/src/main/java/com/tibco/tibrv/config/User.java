package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.HtmlCodec;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a user defined in a secure daemon.
 */
public class User
{
  /**
   * The reference to the SecureDaemonFacade for which this object was created.
   */
  SecureDaemonFacade      parent ;
  private String          username ;

  /**
   * Returns the name of the user
   */
  public String getUsername()
  {
    return this.username ;
  }

  /**
   * Returns the list of certificates for this user.
   */
  public UserCertificate[] getCertificates( )
  throws ConfigurationException
  {
    // Each call sends a fresh "User Certificates" request and nothing is cached. toXml and each
    // add method therefore cost a round trip here.
    List                  list = new LinkedList() ;
    Map                   parameters = new HashMap() ;
    parameters.put( "USERNAME", this.username ) ;
    PageParser            pr = parent.parent.requestHandler.submitRequest( "User Certificates", parameters ) ;

    pr.nextPattern( ) ;
    Map                   map ;
    // Reads one token map per certificate until the parser returns null. No rows gives an empty
    // array.
    while( ( map = pr.retrieveNextTokens() ) != null )
    {
      int                 id ;
      try
      {
        // A missing id also lands in the catch, because parseInt(null) throws
        // NumberFormatException. Both cases end as a fatal error.
        id = Integer.parseInt( (String)map.get( "id" ) ) ;
      }
      catch( NumberFormatException e )
      {
        throw new FatalConfigurationException( "The answer from the component is not valid." ) ;
      }
      list.add( new UserCertificate( this, id ) ) ;
    }
    return (UserCertificate[])list.toArray( new UserCertificate[0] ) ;
  }

  /**
   * Adds a certificate to the user from the text
   */
  public UserCertificate addCertificateFromText( String text )
  throws ConfigurationException
  {
    Map                   parameters = new HashMap() ;
    parameters.put( "hidden_name", getUsername() ) ;
    parameters.put( "certificate_text", text ) ;
    parameters.put( "Add_From_Text_button", "Add from Text" ) ;
    try
    {
      // Errors go to the parent's debug output and are then rethrown unchanged.
      DaemonFacade.checkForErrors( parent.parent.requestHandler.submitRequest( "Add User Certificate", parameters ) ) ;
    }
    catch( ConfigurationException e )
    {
      parent.debug( e ) ;
      throw e ;
    }
    // The new certificate is found by listing again. It is taken to be the one with the highest
    // id.
    return getCertificateWithMaximumId() ;
  }

  /**
   * Adds a certificate to the user from the pathname
   */
  public UserCertificate addCertificateFromFile( String pathname )
  throws ConfigurationException
  {
    Map                   parameters = new HashMap() ;
    parameters.put( "hidden_name", getUsername() ) ;
    parameters.put( "certificate_pathname", pathname ) ;
    parameters.put( "Add_From_File_button", "Add from File" ) ;
    try
    {
      DaemonFacade.checkForErrors( parent.parent.requestHandler.submitRequest( "Add User Certificate", parameters ) ) ;
    }
    catch( ConfigurationException e )
    {
      parent.debug( e ) ;
      throw e ;
    }
    return getCertificateWithMaximumId() ;
  }

  /**
   * Adds a certificate to the user from the pathname, using PKCS12 format, and with a pass key
   */
  public UserCertificate addCertificateFromPKCS12File( String pathname, String passkey )
  throws ConfigurationException
  {
    Map                   parameters = new HashMap() ;
    parameters.put( "hidden_name", getUsername() ) ;
    parameters.put( "certificate_pathname", pathname ) ;
    parameters.put( "certificate_passphrase", passkey ) ;
    parameters.put( "Add_From_File_button", "Add from File" ) ;
    try
    {
      DaemonFacade.checkForErrors( parent.parent.requestHandler.submitRequest( "Add User Certificate", parameters ) ) ;
    }
    catch( ConfigurationException e )
    {
      parent.debug( e ) ;
      throw e ;
    }
    return getCertificateWithMaximumId() ;
  }

  /**
   * Remove the certificate with the given id from the user
   */
  public User removeCertificate( int certificateId )
  throws ConfigurationException
  {
    int[]                 ids = new int[] { certificateId } ;
    return removeCertificates( ids ) ;
  }

  /**
   * Remove all the certificates with the given ids from the user
   */
  public User removeCertificates( int[] certificateIds )
  throws ConfigurationException
  {
    Map                   parameters = new HashMap() ;
    // Ids are sent as decimal strings, one array entry each, under the single "certificates" key.
    // An empty array still sends the request.
    String[]              tokens = new String[ certificateIds.length ] ;
    parameters.put( "hidden_name", getUsername() ) ;
    parameters.put( "Remove_button", "Remove Selected Certificates" ) ;
    for( int i = 0 ; i < certificateIds.length ; i ++ )
    {
      tokens[i] = String.valueOf( certificateIds[i] ) ;
    }
    parameters.put( "certificates", tokens ) ;
    try
    {
      DaemonFacade.checkForErrors( parent.parent.requestHandler.submitRequest( "Remove User Certificates", parameters ) ) ;
    }
    catch( ConfigurationException e )
    {
      parent.debug( e ) ;
      throw e ;
    }
    return this ;
  }

  /**
   * Sets the password of the user.  A null password is sent as an empty one.
   */
  public User setPassword( String password )
  throws ConfigurationException
  {
    Map                   parameters = new HashMap() ;
    // null becomes "". The same value fills the confirmation field, so the two always match.
    password = ( password == null ) ? "" : password ;
    parameters.put( "hidden_name", username ) ;
    parameters.put( "password", password ) ;
    parameters.put( "confirmed_password", password ) ;
    parameters.put( "Set_button", " Set " ) ;
    try
    {
      DaemonFacade.checkForErrors( parent.parent.requestHandler.submitRequest( "Set User Password", parameters ) ) ;
    }
    catch( ConfigurationException e )
    {
      parent.debug( e ) ;
      throw e ;
    }
    return this ;
  }

  /**
   * Clears the password of the user.
   */
  public User clearPassword( )
  throws ConfigurationException
  {
    // Sends the same request as setPassword with an empty password.
    setPassword( ( String )null ) ;
    return this ;
  }

  /**
   * Constructs an object representing this user. Only to be used by classes in the same package.
   */
  User( SecureDaemonFacade parent, String username )
  {
    this.parent = parent ;
    this.username = username ;
  }

  /**
   * Returns an XML dump of the object
   */
  public String toXml() throws ConfigurationException
  {
    StringBuffer          ret = new StringBuffer( ) ;
    UserCertificate[]     array ;
    int                   length = 0 ;
    // The username is HTML-encoded because it sits inside an attribute value.
    ret.append( "<user username=\"" ).append( HtmlCodec.htmlEncode( getUsername() ) ).append( "\" >" ) ;
    length = ( ( array = this.getCertificates() ) != null ) ? array.length : 0 ;
    for( int i = 0 ; i < length ; i ++ )
    {
      ret.append( array[i].toXml() ) ;
    }
    ret.append( "</user>" ) ;
    return ret.toString() ;
  }

  /**
   * Returns the certificate with the maximum identifier
   */
  private UserCertificate getCertificateWithMaximumId()
  throws ConfigurationException
  {
    UserCertificate[]     certificates = getCertificates() ;
    // Starting from 0 means only positive ids count. Example: ids 3, 7, 5 give the certificate
    // with id 7. No certificates, or only ids of 0 or less, give null.
    int                   id = 0, index = 0 ;
    for( int i = 0 ; i < certificates.length ; i ++ )
    {
      if( id < certificates[i].getId() )
      {
        id = certificates[i].getId() ;
        index = i ;
      }
    }
    return ( id == 0 ) ? null : certificates[index] ;
  }
}
